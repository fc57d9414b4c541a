/*
 * Stand-in for the ZBar barcode library's scanner (net.sourceforge.zbar.ImageScanner), whose Java part
 * needs ZBar's native library. The decoding is handed to ZXing (com.google.zxing:core): the frame is read
 * as it is (X_DENSITY) and turned a quarter (Y_DENSITY), so bars upright or lying are both found. Like
 * ZBar's default set-up, a UPC-A code is given as its 13-digit EAN form.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {

	private final MultiFormatReader reader = new MultiFormatReader();
	private int xDensity = 1;
	private int yDensity = 1;
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/**
	 * symbology 0 stands for every barcode kind; only the densities are read.
	 */
	public void setConfig(int symbology, int config, int value) {
		if (config == Config.X_DENSITY) {
			xDensity = value;
		} else if (config == Config.Y_DENSITY) {
			yDensity = value;
		}
	}

	/**
	 * Returns the number of barcodes found (0 or 1 here); they are then in getResults().
	 */
	public int scanImage(Image image) {
		if (!"Y800".equals(image.format) && !"GREY".equals(image.format)) {
			throw new IllegalArgumentException("unsupported image format " + image.format);
		}
		List<Symbol> symbols = new ArrayList<Symbol>();
		Result result = null;
		if (xDensity > 0) {
			result = decode(image.data, image.width, image.height);
		}
		if (result == null && yDensity > 0) {
			result = decode(rotate(image.data, image.width, image.height), image.height, image.width);
		}
		if (result != null) {
			String text = result.getText();
			if (result.getBarcodeFormat() == BarcodeFormat.UPC_A) {
				text = "0" + text;
			}
			symbols.add(new Symbol(text));
		}
		results = new SymbolSet(symbols);
		return symbols.size();
	}

	public SymbolSet getResults() {
		return results;
	}

	private Result decode(byte[] luma, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luma, width, height, 0, 0, width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	// the first width * height bytes turned a quarter clockwise: height columns wide, width rows high
	private static byte[] rotate(byte[] luma, int width, int height) {
		byte[] turned = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				turned[x * height + (height - 1 - y)] = luma[y * width + x];
			}
		}
		return turned;
	}
}
