/*
 * Stand-in for the ZBar barcode library's settings (net.sourceforge.zbar.Config), whose Java part needs
 * ZBar's native library. Only the scan densities: 0 turns that scan direction off, any other value on.
 */
package net.sourceforge.zbar;

public class Config {

	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
