// Stand-in for com.abhi.barcode.frag.libv2.BarcodeFragment (the BarcodeFragLibV2 barcode-scanner
// fragment library): a support Fragment, declared with a <fragment> tag, whose plain view stands
// for the camera preview. Frames come in through decodeFrame(Bitmap) and are decoded with zxing
// core, limited to the formats given to setDecodeFor.
package com.abhi.barcode.frag.libv2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeFragment extends Fragment {

	private IScanResultHandler handler;
	private Collection<BarcodeFormat> formatos;
	private boolean escaneando = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public void setScanResultHandler(IScanResultHandler handler) {
		this.handler = handler;
	}

	public void setDecodeFor(Collection<BarcodeFormat> formats) {
		this.formatos = formats;
	}

	/**
	 * Scanning stops after each result until restart().
	 */
	public void restart() {
		escaneando = true;
	}

	/**
	 * Stands for the camera: one preview frame. A barcode of the set formats found in it goes to
	 * the handler; a frame without one is dropped.
	 */
	public void decodeFrame(Bitmap frame) {
		if (!escaneando) {
			return;
		}
		int ancho = frame.getWidth(), alto = frame.getHeight();
		int[] pixeles = new int[ancho * alto];
		frame.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
		BinaryBitmap imagen = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(ancho, alto, pixeles)));
		Map<DecodeHintType, Object> pistas = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (formatos != null) {
			pistas.put(DecodeHintType.POSSIBLE_FORMATS, formatos);
		}
		Result resultado;
		try {
			resultado = new MultiFormatReader().decode(imagen, pistas);
		} catch (NotFoundException e) {
			return;
		}
		escaneando = false;
		handler.scanResult(new ScanResult(resultado));
	}
}
