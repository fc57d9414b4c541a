/*
 * Stands in for libiconv, the native library bundled with ZBar's Android build, which the nutrition scan
 * screen loads with System.loadLibrary("iconv"). The barcode decoding is done in Java (stubs/java,
 * net.sourceforge.zbar over ZXing), so the library only has to load; it exports nothing the app calls.
 */
int iconv_stub_loaded(void)
{
	return 1;
}
