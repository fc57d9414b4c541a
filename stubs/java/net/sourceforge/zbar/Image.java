/*
 * Stand-in for the ZBar barcode library's frame (net.sourceforge.zbar.Image), whose Java part needs ZBar's
 * native library. Holds a grey frame ("Y800": width * height bytes of luma, as the first plane of a camera
 * preview frame) for ImageScanner.
 */
package net.sourceforge.zbar;

public class Image {

	final int width;
	final int height;
	final String format;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
