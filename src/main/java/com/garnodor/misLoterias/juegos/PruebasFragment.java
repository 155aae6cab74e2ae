/*
 * Test fragment that shows only its date as day/month/year text; the date given to the constructor
 * is also stored in the fragment arguments and read back from them when the view is built.
 */
package com.garnodor.misLoterias.juegos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnodor.misLoterias.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PruebasFragment extends Fragment {
    private Date fecha;
    public PruebasFragment(){
    }
    public PruebasFragment(Date fecha){
        this.fecha = fecha;
        // Kept in the arguments as well, for the fragment the system re-creates.
        Bundle argumentos = new Bundle();
        argumentos.putSerializable("fecha", fecha);
        setArguments(argumentos);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_juego_pruebas, container, false);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        TextView fragmentNumber= v.findViewById(R.id.fragment_number);
        // Reads from the arguments rather than the field, so a fragment re-created through the
        // no-argument constructor still gets its date; the arguments must have been set by the
        // Date constructor.
        fecha = (Date) getArguments().getSerializable("fecha");
        fragmentNumber.setText(dateFormat.format(fecha));
        return v;
    }

    /**
     * Null until the Date constructor or onCreateView has set it.
     */
    public Date getFecha() {
        return fecha;
    }
}
