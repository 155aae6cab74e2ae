/*
 * Hosts a barcode-scanning fragment that is told to decode only CODE_128 and returns ticket fields
 * cut from the scanned text, keeping the screen on meanwhile. The fragment reports each decode to
 * scanResult. A long enough code is split into number, serie and fracción, put in the result
 * intent with RESULT_OK, and the activity finishes. Shorter or null results leave it open, and
 * scanAgain restarts the fragment's scanning.
 */
package com.garnodor.misLoterias.juegos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.abhi.barcode.frag.libv2.BarcodeFragment;
import com.abhi.barcode.frag.libv2.IScanResultHandler;
import com.abhi.barcode.frag.libv2.ScanResult;
import com.google.zxing.BarcodeFormat;
import com.garnodor.misLoterias.R;

import java.util.EnumSet;

public class EscanerCodigoBarras extends FragmentActivity implements IScanResultHandler {
    Button btn;
    BarcodeFragment fragment;

    private String numeroDecimo = "";
    private String fraccion = "";
    private String serie = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_loteria_nacional_barcode);
        fragment = (BarcodeFragment) getSupportFragmentManager().findFragmentById(R.id.sample);
        fragment.setScanResultHandler(this);

        btn = (Button) findViewById(R.id.scan);
        // The button stays disabled until the first scanResult call, which enables it whether or
        // not that code was accepted.
        btn.setEnabled(false);

        fragment.setDecodeFor(EnumSet.of(BarcodeFormat.CODE_128));
    }

    @Override
    public void scanResult(ScanResult result) {
        btn.setEnabled(true);

        // A null result, or a code too short for a ticket, leaves the activity open with nothing
        // returned.
        if (result!=null && result.getRawResult().getText().length()>=16){
            String codigo = result.getRawResult().getText();

            // Fixed positions: characters 5-6 are the fracción, 7-9 the serie and 11-15 the
            // number. Character 10 is skipped.
            fraccion = codigo.substring(5, 7);
            serie = codigo.substring(7, 10);
            numeroDecimo = codigo.substring(11, 16);

            Intent data = new Intent();
            data.putExtra("numeroDecimo", numeroDecimo);
            data.putExtra("serie", serie);
            data.putExtra("fraccion", fraccion);
            // The caller reads these three extras by the keys "numeroDecimo", "serie" and
            // "fraccion".
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void scanAgain(View view) {
        fragment.restart();
    }
}
