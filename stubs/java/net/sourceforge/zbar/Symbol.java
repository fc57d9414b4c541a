/*
 * Stand-in for the ZBar barcode library's decoded barcode (net.sourceforge.zbar.Symbol), whose Java part
 * needs ZBar's native library. Made by ImageScanner.
 */
package net.sourceforge.zbar;

public class Symbol {

	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
