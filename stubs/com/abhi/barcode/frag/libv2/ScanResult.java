// Stand-in for com.abhi.barcode.frag.libv2.ScanResult (the BarcodeFragLibV2 barcode-scanner
// fragment library): one decoded barcode.
package com.abhi.barcode.frag.libv2;

import com.google.zxing.Result;

public class ScanResult {

	private final Result rawResult;

	public ScanResult(Result rawResult) {
		this.rawResult = rawResult;
	}

	public Result getRawResult() {
		return rawResult;
	}
}
