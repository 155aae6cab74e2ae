/*
 * A fragment that shows one game's draws as swipeable pages, with a header giving the visible
 * draw's weekday and date and the dates of the draws on either side. The pages come from a
 * JuegosFragmentsProvider. The adapter reads that provider's fragment list on every call and
 * always reports POSITION_NONE, so re-attaching the adapter rebuilds every page. Landing on the
 * first or last page asks the provider for more draws in that direction. The provider's callback,
 * resetViewPager, then re-attaches the adapter and selects the page beside the edge. The calendar
 * dialog checks a chosen date with a web request before swapping in a provider built around that
 * date.
 */
package com.garnodor.misLoterias.juegos;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnodor.misLoterias.R;
import com.garnodor.misLoterias.persistencia.JSONParser;
import com.garnodor.misLoterias.utilidad.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class JuegosPager extends Fragment {
	
	private static final String TAG = "JuegosPager";
	/**
	 * Static, so every instance shares it. setInformacion writes the dd/MM/yyyy text of the last
	 * draw it showed that had a date.
	 */
	public static String fechaVisible;
	private JuegosFragmentsProvider provider;
	
	private ImageView logoView;
	private ImageView imgCalendario;
	private TextView juegoView;	
	private TextView diaSemanaView;
	private TextView fechaView;
	private TextView anteriorView;
	private TextView siguienteView;
	private LinearLayout anterior;
	private LinearLayout posterior;
	
	/**
	 * Directions passed to the provider's load calls and handed back through onFragmentLoaded to
	 * resetViewPager.
	 */
	public final static int IZQUIERDA = -1;
	public final static int DERECHA = 1;
	
	private int currentItem;
	
	/**
	 * Gate that lets landing on an edge page call updatePager once. It is cleared when used and
	 * re-armed when the provider is not loading or after resetViewPager.
	 */
	private boolean cargarFragment;
	
	private String codigoJuego;
	private ViewPager viewPager;
	private FragmentStatePagerAdapter pagerAdapter;
	
	private DatePicker datePicker;
	
	private LinearLayout fondo;
	
	private Date fechaBusqueda;
	
	protected boolean transicionCorrecta;
	protected float startDragX;
	/**
	 * Picks which provider constructor setViewPager uses: true only through the constructor that
	 * takes a search date.
	 */
	private boolean buscarSorteos;
	
	public JuegosPager(Date fecha) {
		buscarSorteos = true;
		this.fechaBusqueda = fecha;
	}
	
	public JuegosPager() {
		buscarSorteos = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_juegos, container, false);
        
        fondo = (LinearLayout) v.findViewById(R.id.fondo);
        
        logoView = (ImageView)v.findViewById(R.id.img_logo);
        juegoView = (TextView)v.findViewById(R.id.txt_juego);
        diaSemanaView = (TextView)v.findViewById(R.id.txt_dia_semana);
        fechaView = (TextView)v.findViewById(R.id.txt_fecha);
        
        anterior = (LinearLayout) v.findViewById(R.id.txt_sorteo_anterior);
		anterior.setVisibility(View.GONE);

		posterior = (LinearLayout) v.findViewById(R.id.txt_sorteo_posterior);
		posterior.setVisibility(View.GONE);
					
		anteriorView = (TextView) v.findViewById(R.id.txt_anterior);
		siguienteView = (TextView) v.findViewById(R.id.txt_siguiente);
		imgCalendario = (ImageView) v.findViewById(R.id.img_cal);

		// Must be set before setViewPager and mostrarJuego, which both read it; mostrarJuego calls
		// equals on it, so a missing argument fails there.
		codigoJuego = getArguments().getString("codigoJuego");
	    
	    viewPager = (ViewPager) v.findViewById(R.id.viewPager);
	    // Needs viewPager assigned on the line above; the later calls only fill the header and
	    // listeners.
	    setViewPager();
	    mostrarJuego();
	    checkAccesibilidad();
	    setAntPostListeners();
	    setCalendarioListener();
	    
		return v;
	}

	private void setViewPager() {
		cargarFragment = false;
		
		if(buscarSorteos) {
			try {
				provider = new JuegosFragmentsProvider(fechaBusqueda, codigoJuego, getActivity(), new FragmentLoadedInterface() {
					@Override
					public void onFragmentLoaded(int direccionBusqueda, boolean transicion) {
						resetViewPager(direccionBusqueda, transicion);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			provider = new JuegosFragmentsProvider(codigoJuego, getActivity(), new FragmentLoadedInterface() {
				@Override
				public void onFragmentLoaded(int direccionBusqueda, boolean transicion) {
					resetViewPager(direccionBusqueda, transicion);
				}
			});	
		}
        
        // The anonymous adapter reads the provider field on each call rather than keeping its own
        // copy. Replacing the provider, as the calendar dialog does, therefore changes what the
        // pager shows the next time it queries the adapter.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return provider.getFragments().size();
            }
 
            @Override
            public Fragment getItem(int pos) {
                return provider.getFragments().get(pos);
            }
            
            @Override
            public int getItemPosition(Object object) {
               // Marks every page as changed, so each setAdapter call in resetViewPager
               // re-requests all pages and picks up fragments the provider has added or shifted.
               return POSITION_NONE;
            }
        };
        
        viewPager.setAdapter(pagerAdapter);
        
        // Opens one page in, because position 0 is the left edge and selecting it triggers a load
        // of earlier draws.
        currentItem = 1;
        viewPager.setCurrentItem(currentItem);
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				Log.i(TAG, "Posicion "+pos);
				// Only inner pages fill the header; the edges are load triggers. With 5 fragments,
				// positions 1 to 3 update the header, while 0 and 4 do not.
				if(pos>0 && pos<pagerAdapter.getCount()-1) {
					Log.i(TAG, "setting info");
					setInformacion(pos);
				}
				
				// When the provider is not loading, this arms the gate so the block below calls
				// updatePager for an edge. When it is loading, reaching an edge calls cargarOtro
				// instead. The gate may still be armed from resetViewPager, so both calls can run
				// on the same selection.
				if(!provider.estaCargando()){					
					cargarFragment = true;
				} else {
					if(pos==pagerAdapter.getCount()-1) {
						cleanInfo();
						Log.i(TAG, "Ultima derecha");
						provider.cargarOtro(DERECHA);
					}
					else if (pos==0) {
						cleanInfo();
						Log.i(TAG, "Ultima izquierda");
						provider.cargarOtro(IZQUIERDA);				
					}
				}
				
				if(cargarFragment) {
					// Cleared before the call, so selecting an edge again does nothing until
					// resetViewPager or an idle provider re-arms it.
					cargarFragment = false;
					if(pos==pagerAdapter.getCount()-1) {
						cleanInfo();
						Log.i(TAG, "Ultima derecha");
						provider.updatePager(DERECHA);
					}
					else if (pos==0) {
						cleanInfo();
						Log.i(TAG, "Ultima izquierda");
						provider.updatePager(IZQUIERDA);
					}
					
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        
	}
	
	private void resetViewPager(int direccionBusqueda, boolean transicion) {
		// A load that ends after the screen was left has no pager to show it in.
		if(getView()==null) {
			return;
		}
		viewPager.setAdapter(pagerAdapter);
		if(direccionBusqueda==DERECHA) {
			// After loading to the right, the page just before the new right edge is selected.
			// With 6 fragments that is item 4. After loading to the left, item 1 sits just right
			// of the new left edge.
			viewPager.setCurrentItem(pagerAdapter.getCount()-2, transicion);
			setInformacion(pagerAdapter.getCount()-2);
		}
		else if (direccionBusqueda==IZQUIERDA) {
			viewPager.setCurrentItem(1, transicion);
			setInformacion(1);
		}
		
		// Re-arms the edge gate so the next edge reached can trigger updatePager.
		cargarFragment = true;
	}
	
	/**
	 * Any code not listed here leaves the title and logo as the layout defines them.
	 */
	private void mostrarJuego() {
		if(codigoJuego.equals("BONO")) {
			juegoView.setText(R.string.bonoloto);
			logoView.setImageResource(R.drawable.selector_bonoloto);
		} else if (codigoJuego.equals("LNAC")) {
			juegoView.setText(R.string.loteria_nacional);
			logoView.setImageResource(R.drawable.selector_loteria_nacional);
		} else if (codigoJuego.equals("LAPR")) {
			juegoView.setText(R.string.primitiva);
			logoView.setImageResource(R.drawable.selector_primitiva);
		} else if (codigoJuego.equals("ELGR")) {
			juegoView.setText(R.string.gordo);
			logoView.setImageResource(R.drawable.selector_gordo);
		}else if (codigoJuego.equals("EMIL")) {
			juegoView.setText(R.string.euromillones);
			logoView.setImageResource(R.drawable.selector_euromillon);
		}else if (codigoJuego.equals("LAQU")) {
			juegoView.setText(R.string.quiniela);
			logoView.setImageResource(R.drawable.selector_quiniela);
		}else if (codigoJuego.equals("LOTU")) {
			juegoView.setText(R.string.lototurf);
			logoView.setImageResource(R.drawable.selector_lototurf_quintuple);
		}else if (codigoJuego.equals("QUPL")) {
			juegoView.setText(R.string.quintuple_plus);
			logoView.setImageResource(R.drawable.selector_lototurf_quintuple);
		}else if (codigoJuego.equals("QGOL")) {
			juegoView.setText(R.string.quinigol);
			logoView.setImageResource(R.drawable.selector_quinigol);
		}
	}
	
	/**
	 * Fills the header for the page at position and the neighbour dates as dd/MM. Provider
	 * fragments are cast to Juego. A failure on the page itself is only printed, which can leave
	 * the header partly filled.
	 */
	private void setInformacion(int position) {
		Log.i(TAG, "Info position " + position);
		try {
			Juego fragment = (Juego) provider.getFragments().get(position);
			diaSemanaView.setText(fragment.getDiaSemana());
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			if(fragment.getFecha()!=null) {
				fechaView.setText(dateFormat.format(fragment.getFecha()));
				// fechaVisible changes only when the draw has a date; otherwise it keeps the
				// previous value.
				fechaVisible = fechaView.getText().toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
		
		anterior.setVisibility(View.VISIBLE);
		try {
			// At position 0 there is no position-1, so the label falls back to "ANT". A missing
			// neighbour on the right falls back to "SIG" the same way.
			Juego fragment = (Juego) provider.getFragments().get(position-1);
			anteriorView.setText(dateFormat.format(fragment.getFecha()));
		} catch (Exception e) {
			anteriorView.setText("ANT");
		}
		
		posterior.setVisibility(View.VISIBLE);
		try {
			Juego fragment = (Juego) provider.getFragments().get(position+1);
			siguienteView.setText(dateFormat.format(fragment.getFecha()));
		} catch (Exception e) {
			siguienteView.setText("SIG");
		}
	}
	
	private void setAntPostListeners() {
		siguienteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Moves one page and stays within 0 to count-1. Stepping onto an edge fires
					// onPageSelected and therefore a load.
					if(viewPager.getCurrentItem()<pagerAdapter.getCount()-1) {
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
					}
			}
		});
		
		anteriorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if(viewPager.getCurrentItem()>0) {
						viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
					}					
			}
		});
	}
	
	private void setCalendarioListener() {
		imgCalendario.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog buscarFecha = new Dialog( getActivity(), R.style.CustomAlert);
				buscarFecha.setContentView(R.layout.dialog_datepicker);
				buscarFecha.show();

				datePicker = (DatePicker) buscarFecha.findViewById(R.id.datePicker);
				// The picker starts on today's date and has no change listener, so the date is
				// read only when the accept button is pressed.
				inicializarDatePicker();
				
				buscarFecha.findViewById(R.id.boton_aceptar).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Date fecha = Util.getDateFromDatePicket(datePicker);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(fecha);
						// Builds yyyyMMdd from the picked date. Calendar.MONTH is zero-based, so
						// it is raised by one and padded, which turns 2 into "03".
						final String fechaSorteo = new StringBuilder().append(calendar.get(Calendar.YEAR))
								.append(String.format("%02d", (calendar.get(Calendar.MONTH)+1)))
								.append(String.format("%02d", (calendar.get(Calendar.DAY_OF_MONTH)))).toString();
						
						new AsyncTask<Void, Void, Void>() {
							JSONArray jsonArrayFecha = null;

							@Override
							protected Void doInBackground(Void... params) {

								JSONParser jParser = new JSONParser(getActivity());
								String url = "";
								
								// LAPR queries the fechav3 endpoint and every other game uses
								// fechav2. Both take game_id and fecha_sorteo as query parameters.
								if(codigoJuego.equalsIgnoreCase("LAPR"))
									url = getString(R.url.fechav3)+"?game_id=";
								else
									url = getString(R.url.fechav2)+"?game_id=";
								
								// Runs off the main thread. A null result is what onPostExecute
								// treats as a wrong date.
								jsonArrayFecha = jParser.getJSONFromUrl(url+codigoJuego+"&fecha_sorteo="+fechaSorteo);

								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// A check that ends after the screen was left has nothing to show.
								if(getView()==null) {
									return;
								}
								if(jsonArrayFecha!=null) {
									// The new provider replaces the field the adapter reads. Its
									// pages reach the pager through resetViewPager, which this
									// callback invokes.
									provider = new JuegosFragmentsProvider(fecha, codigoJuego, getActivity(), new FragmentLoadedInterface() {
										@Override
										public void onFragmentLoaded(int direccionBusqueda, boolean transicion) {
											resetViewPager(direccionBusqueda, transicion);
										}
									});
									
									// The dialog closes only on success; otherwise it stays open
									// behind the warning so another date can be picked.
									buscarFecha.dismiss();
								} else {
									Util.alertaAcept(getActivity(), "Aviso:", getString(R.alertas.msg_fecha_sorteo_erronea));
								}
							}
						}.execute();
						
						
					}
				});
				
				buscarFecha.findViewById(R.id.boton_cancelar).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						buscarFecha.dismiss();
					}
				});
				
			}
		});
	}
	
	/**
	 * Called when landing on an edge, so the header of the previous draw is not shown while the
	 * next batch loads.
	 */
	private void cleanInfo() {
		diaSemanaView.setText("");
		fechaView.setText("");
		anterior.setVisibility(View.GONE);
		anteriorView.setText("");
		posterior.setVisibility(View.GONE);
		siguienteView.setText("");
	}
	private void checkAccesibilidad() {
		
		// Missing preferences fall back to these defaults. Text sizes change only when
		// accessibility is on, and colours need both flags.
		SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		boolean accesibilidadActivada = settings.getBoolean("accesibilidadActivada", false);
		boolean contrasteAlternativo = settings.getBoolean("contrasteAlternativo", false);
		String colorTexto = settings.getString("colorTexto", "#797979");
		String background = settings.getString("background", "#505050");
		
		if (accesibilidadActivada) {
			juegoView.setTextSize(28);
			diaSemanaView.setTextSize(24);
			fechaView.setTextSize(24);
			anteriorView.setTextSize(21);
			siguienteView.setTextSize(21);
			if (contrasteAlternativo) {
				juegoView.setTextColor(Color.parseColor(colorTexto));
				diaSemanaView.setTextColor(Color.parseColor(colorTexto));
				fechaView.setTextColor(Color.parseColor(colorTexto));
				anteriorView.setTextColor(Color.parseColor(colorTexto));
				siguienteView.setTextColor(Color.parseColor(colorTexto));
				fondo.setBackgroundColor(Color.parseColor(background));
			}
		}
	}
	
	
	private void inicializarDatePicker() {
		Calendar calendar = Calendar.getInstance();
		int dia = calendar.get(Calendar.DAY_OF_MONTH);
		int mes = calendar.get(Calendar.MONTH);
		int anio = calendar.get(Calendar.YEAR);
		datePicker.init(anio, mes, dia, null);
	}
}
