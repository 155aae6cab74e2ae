// Stand-in for com.abhi.barcode.frag.libv2.IScanResultHandler (the BarcodeFragLibV2 barcode-scanner
// fragment library): receives what BarcodeFragment decodes.
package com.abhi.barcode.frag.libv2;

public interface IScanResultHandler {
	void scanResult(ScanResult result);
}
