/*
 * Lets the user pick an establishment and a service time for the current order, then send it.
 * Every change of the time picker queries the establishments open at that time and rebuilds the
 * spinner. Picking a row writes its id into the shared InfoApp.pedido and into the database.
 * onResume sets the picker from the temporary order, and that in turn rebuilds the spinner. The
 * send menu saves the date and checks it against the establishment's minimum service time. It then
 * opens the summary screen, or shows an alert whose positive answer comes back through onClick.
 * The flags cargando, dropDown and noDesplegar coordinate the picker listener and the adapter.
 */
package com.galdadex.akitubike;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.akitubike.db.DatosEstablecimientoDB;
import com.galdadex.akitubike.db.DatosPedidoDB;

import java.util.ArrayList;
import java.util.List;

public class PedidoTienda extends SherlockActivity implements 
AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	private Spinner spEstablecimientos;
	private TextView tvTextoenPedidos;
	private TimePicker tpHoraPedido;
	
	/**
	 * Static, so it is shared by every instance. It is read twice per rebuild: once to fill the
	 * list, then rewound to find the position of the saved establishment.
	 */
	private static Cursor cEstablecimientos;
	Cursor cPedidoTemp;
	
	// Datos para el spinner
	private List<DatosEstablecimientoDB> list;
	/**
	 * Replaced by a new adapter on every spinner rebuild, never reused.
	 */
	private static ArrayAdapter<DatosEstablecimientoDB> dataAdapter = null;
	private ActionBar ab;

	/**
	 * Set only by getDropDownView just before filling a row, and cleared at the end of every
	 * rellenarView call, so it marks only the row being built.
	 */
	private boolean dropDown = false;
	/**
	 * While true, the picker listener ignores changes. It wraps only setCurrentHour, so the later
	 * setCurrentMinute call can still fire the listener, now with both hour and minute set.
	 */
	private Boolean cargando = false;
	/**
	 * True when no establishment is open at the chosen time. The spinner is then made unclickable
	 * and its single message row stays visible.
	 */
	private boolean noDesplegar = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedido_tienda_seleccion);
		setupUI();
		
	}
	
	@Override
	protected void onResume() {
		// Recoger datos y meter en campos
		Utilidades.inicializaEntorno(this);
		// Runs before super.onResume; setting the picker here triggers the spinner rebuild through
		// the time listener.
		cargarDatos();
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		InfoApp.andMediaTracker.trackStop(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		InfoApp.andMediaTracker.trackStart(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menuseltienda, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			i = new Intent(this, Pedidos.class);
			startActivity(i);
			finish();
			break;		
		
		case R.id.menuMap:
				// Shared flag set before opening the map screen, which receives the current
				// establishment id to centre on.
				InfoApp.dePedidoAMapa = true;

				InfoApp.andMediaTracker.trackView("/MapaEstablecimientos");
				i = new Intent(this, DondeEstamos.class);
				i.putExtra("tipo", 7);  								// Indicando que se muestran establecimientos
				i.putExtra("centrarPosicion", true);
				i.putExtra("idEstablecimiento", InfoApp.pedido.getEstablecimiento());					
				startActivity(i);
			break;
		case R.id.menuEnviarPedidoTienda:
			// The date in memory is written to the database before validation; comprobarPedido
			// then overwrites the in-memory date with the picker's value.
			fechaServicio();
			boolean pedidoOK = comprobarPedido();
			// On failure an alert is shown and the activity stays open; it finishes only after a
			// successful send.
			if (pedidoOK) {
				enviarPedido();
				finish();
			}
			break;		
		}
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent i;
		// Back always returns explicitly to Pedidos and finishes, and the event is still passed to
		// the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			i = new Intent(this, Pedidos.class);
			startActivity(i);
			finish();
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	// Respuestas a los posibles clicks de los dialogos de si o no
	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Receives button clicks from the alerts created with this as listener. The positive
		// button adds a day, sends without validating again and finishes this activity, as a
		// direct send does; neutral does nothing.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			sumarUnDia();
			enviarPedido();
			finish();
			break;
		case DialogInterface.BUTTON_NEUTRAL:

			break;
		}
	}
	
	/////////////////////////////////////////////////////////////////////

	/* Configura el acceso a los objetos de la interfaz */
	private void setupUI() {
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(getString(R.string.pedidoTienda));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		
		spEstablecimientos = (Spinner) findViewById(R.id.spEstablecimientos);
		tvTextoenPedidos = (TextView) findViewById(R.id.tvTextoenPedidos);
		tpHoraPedido = (TimePicker) findViewById(R.id.tpHoraPedido);
		tpHoraPedido.setIs24HourView(true);
		// Keeps the picker's child fields from taking focus, so values change through the picker's
		// own controls.
		tpHoraPedido.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		tpHoraPedido.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hora,
                int minutos) {
            	String fecha;
            	if (!cargando){
            		// The listener can run before any order exists, so one is created on demand.
            		if (InfoApp.pedido == null) {
            			InfoApp.pedido = new DatosPedidoDB();
        			}
            		fecha = Utilidades.fechaMashora(hora, minutos, "dd/MM/yyyy H:mm");
            		InfoApp.pedido.setFechaServicio(fecha);
            		
            		// Zero-pads both parts into HH:mm:00 for the open-establishments query; for
            		// example, hour 9 and minute 5 give "09:05:00".
            		String horaStr = Integer.toString(hora);
            		if (hora < 10) {
            			horaStr = "0" + hora;
            		}
            		String minutosStr = Integer.toString(minutos);
            		if (minutos < 10) {
            			minutosStr = "0" + minutos;
            		}
            		preparaSpinnerEstablecimientos(horaStr + ":" + minutosStr + ":00");
            	}
            }
        });

	}
	
	// Cargar los datos del pedido temporal
	public void cargarDatos() {
		
		// The temporary order's cursor is read at its current row; when it is null, the picker is
		// left untouched.
		if (cPedidoTemp != null)
			cPedidoTemp.close();
		cPedidoTemp = InfoApp.miBDA.getPedidoTemp();
		String fechaServicio;
		int idEstablecimiento;
		if (cPedidoTemp != null) {
			fechaServicio = cPedidoTemp.getString(cPedidoTemp.getColumnIndex("fechaServicio"));
			
			idEstablecimiento= cPedidoTemp.getInt(cPedidoTemp.getColumnIndex("idEstablecimiento"));
			// A saved date restores the picker's time. Without one, the default is now plus the
			// minimum service time: that establishment's minimum when an id is stored, otherwise
			// the general minimum.
			if (fechaServicio != null) {
				int hour = Utilidades.getHora(fechaServicio, "yyyy-MM-dd HH:mm:ss");
				int min = Utilidades.getMin(fechaServicio, "yyyy-MM-dd HH:mm:ss");
				cargando = true;
				tpHoraPedido.setCurrentHour(hour); 	
				cargando = false;
				tpHoraPedido.setCurrentMinute(min);
			} else {
				if (idEstablecimiento <= 0) {
					sumaTiempoMinServicio(InfoApp.miBDA.getMinTiempoServicio());
				} else {
					sumaTiempoMinServicio(InfoApp.miBDA.getMinTiempoServicio(idEstablecimiento));
				}
			}
		}		
	}
	
	// Establecer los datos en las listas desplegables
	private void preparaSpinnerEstablecimientos(String hora) {
		// Re-reads the stored establishment id, which stays 0 when there is no temporary order; it
		// is used below to restore the selection.
		if (cPedidoTemp != null)
			cPedidoTemp.close();
		cPedidoTemp = InfoApp.miBDA.getPedidoTemp();
		int idEstablecimiento = 0;
		if (cPedidoTemp != null){
			idEstablecimiento = cPedidoTemp.getInt(cPedidoTemp.getColumnIndex("idEstablecimiento"));
		}
		
		noDesplegar = false;
		
		// Cargar combo de establecimientos activos
		if (cEstablecimientos != null)
			cEstablecimientos.close();
		cEstablecimientos = InfoApp.miBDA.getEstablecimientosAbiertos(hora);

		// Position 0 is always a hint row with id and coordinates -1, so list position n holds
		// cursor row n-1. The loop reads from the cursor's current row to its end.
		if (cEstablecimientos != null){			
			if (list != null) {
				list.clear();
			}
			list = new ArrayList<DatosEstablecimientoDB>();
			
			DatosEstablecimientoDB hint = new DatosEstablecimientoDB(getResources().getString(R.string.selEstablecimiento), -1, -1, -1);
			list.add(hint);
			
			String nombre;
			double latitud;

			double longitud;
			int idEst;
			while (!cEstablecimientos.isAfterLast()){
				nombre = cEstablecimientos.getString(cEstablecimientos.getColumnIndex("nombre"));
				latitud = cEstablecimientos.getDouble(cEstablecimientos.getColumnIndex("latitud"));
				longitud = cEstablecimientos.getDouble(cEstablecimientos.getColumnIndex("longitud"));
				idEst = cEstablecimientos.getInt(cEstablecimientos.getColumnIndex("_id"));
				
				DatosEstablecimientoDB establecimiento = new DatosEstablecimientoDB(nombre, latitud, longitud, idEst);
				list.add(establecimiento);
				cEstablecimientos.moveToNext();
			}
		} else {
			if (list != null) {
				list.clear();
			}
			list = new ArrayList<DatosEstablecimientoDB>();
			DatosEstablecimientoDB hint = new DatosEstablecimientoDB(getResources().getString(R.string.noHayEstablAbiertos), -1, -1, -1);
			list.add(hint);
			spEstablecimientos.setSelection(0);
			noDesplegar = true;
		}
		
		dataAdapter = new EstablecimientosAdapter(this, R.layout.pedido_tienda_linea, R.id.tvIdEstablecimiento, list);
		dataAdapter.setDropDownViewResource(R.layout.pedido_tienda_linea);
		dataAdapter.notifyDataSetChanged();

		// Dar el Adapter personalizado al control
		spEstablecimientos.setAdapter(dataAdapter);
		
		if (noDesplegar) {
			spEstablecimientos.setClickable(false);
		} else {
			spEstablecimientos.setClickable(true);
		}
		
		// pos indexes the same list the adapter shows. An id of -1 marks the hint or message row,
		// which selects nothing and hides the notice text.
		spEstablecimientos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				DatosEstablecimientoDB estab = list.get(pos);
				int idEst = estab.getIdEstablecimiento();
				
				if (idEst != -1) {
					actualizaEstablecimiento(estab.getIdEstablecimiento());	
					// Mostrar el texto de avisos del establecimiento
					String textoPedidos = InfoApp.miBDA.getTextoenPedidosEstablecimiento(idEst);
					// A non-empty notice is rendered as HTML, and its links are made clickable.
					if (!textoPedidos.equals("")){
						tvTextoenPedidos.setVisibility(View.VISIBLE);
						tvTextoenPedidos.setText(Html.fromHtml(textoPedidos));
						tvTextoenPedidos.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						tvTextoenPedidos.setVisibility(View.GONE);
					}
				} else {
					tvTextoenPedidos.setVisibility(View.GONE);
				}

	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });		
		
		if (cPedidoTemp != null) {
			idEstablecimiento= cPedidoTemp.getInt(cPedidoTemp.getColumnIndex("idEstablecimiento"));
			// The count i starts at 1 to skip the hint row. For example, a saved id matching the
			// third cursor row gives i = 3 and selects list position 3. If nothing matches, selPos
			// stays 0 and the order's establishment is cleared to -1.
			if ((idEstablecimiento != 0) && (cEstablecimientos != null)) {
				cEstablecimientos.moveToFirst();
				int i = 0;
				int selPos = 0;
				int idEst;
				while (!cEstablecimientos.isAfterLast()){
					i++;
					idEst = cEstablecimientos.getInt(cEstablecimientos.getColumnIndex("_id"));
					if (idEst == idEstablecimiento){
						selPos = i;
						break;
					} else {
						cEstablecimientos.moveToNext();
					}
				}
				
				spEstablecimientos.setSelection(selPos);
				if (selPos == 0) {
					spEstablecimientos.setSelection(0);
					idEstablecimiento = -1;
					actualizaEstablecimiento(idEstablecimiento);
				}
			} else {
				// With no saved establishment, or no open ones, the hint row is selected and the
				// establishment is cleared to -1 in memory and in the database.
				spEstablecimientos.setSelection(0);
				idEstablecimiento = -1;
				actualizaEstablecimiento(idEstablecimiento);
			}
		} else {
			spEstablecimientos.setSelection(0);
			idEstablecimiento = -1;
			actualizaEstablecimiento(idEstablecimiento);
		}
	}
	
	// Guarda la fecha seleccionada en SQLite
	private boolean fechaServicio() {
		// Writes nothing and returns false when the order has no date; the caller ignores the
		// result.
		boolean resp = false;
		if (InfoApp.pedido.getFechaServicio() != null) {
			resp = InfoApp.miBDA.updateFechaServicio(InfoApp.pedido.getFechaServicio());
		}
		return resp;
	}
	
	// Comprueba que el formulario está correcto
	private boolean comprobarPedido() {
		boolean enviar;
		if (InfoApp.pedido == null) {
			InfoApp.pedido = new DatosPedidoDB();
		}
		// Both the hint id -1 and the unset value 0 count as no establishment chosen.
		if (InfoApp.pedido.getEstablecimiento() <= 0) {
			Utilidades.mostrarAlert(this, this, R.string.errorEst, R.string.errorSelEstablecimiento, R.string.positiveButton, 0, false);
			enviar = false;
		} else {
			// Si hay tienda seleccionada 
			// Coger hora seleccionada y colocarla en la orden
			enviar = true;
			InfoApp.pedido.getFechaServicio();
			// The time sent is always the one shown on the picker, turned into the dd/MM/yyyy H:mm
			// form used for all the comparisons below.
			String fechaPedido = Utilidades.fechaMashora(tpHoraPedido.getCurrentHour(), 
					tpHoraPedido.getCurrentMinute(), "dd/MM/yyyy H:mm");

			InfoApp.pedido.setFechaServicio(fechaPedido);
			// Si la fecha de servicio no es nula ni vacia
			if (InfoApp.pedido.getFechaServicio() != null && !InfoApp.pedido.getFechaServicio().equals("")) {
				// Recojo la hora del establecimiento seleccionado
				Cursor datosPedido = InfoApp.miBDA.getEstablecimiento(InfoApp.pedido.getEstablecimiento());
				// Only the minimum service time is needed, so the cursor is closed right after
				// reading it.
				int tiempoMinimo = datosPedido.getInt(datosPedido.getColumnIndex("tiempoMinServicio"));
				datosPedido.close();
				// Paso esa int a una fecha que aun no tiene los segundos
				String fechaMasMin = Utilidades.fechaActualMas("dd/MM/yyyy H:mm", tiempoMinimo);
				// Comparar si esta hora es mayor que la actual + minServicio 
				int comparaHora = Utilidades.comparaFechas(InfoApp.pedido.getFechaServicio(), fechaMasMin, "dd/MM/yyyy H:mm");
				// Si es mayor
				// Permitir el envio
				if (comparaHora >= 0) {
					enviar = true;
				} else {
					// Si es menor
					// Si la hora es mayor que la actual
					if (Utilidades.comparaFechas(InfoApp.pedido.getFechaServicio(), Utilidades.fechaHoy("dd/MM/yyyy H:mm"), "dd/MM/yyyy H:mm") >= 0) {				
						// Mostrar alert con que tiene que respetar el tiempo minimo de servicio
						Utilidades.mostrarAlertDatosCalc(this, this, R.string.errorHoraRIncorrecta, 
								getString(R.string.errorServicioMinimo) + tiempoMinimo + getString(R.string.errorServicioMinimo2), 
								R.string.positiveButton, 0, false);
						enviar = false;
					} else {
						// Si es menor ofrecer enviar para mañana
						Utilidades.mostrarAlert(this, this, R.string.errorHoraRIncorrecta, R.string.errorEntregaManana, 
								R.string.acceptButton, R.string.negativeButton, true);
						enviar = false;	
					}
				}
			}
		}
		return enviar;
	}
	
	// Enviar el pedido final. Guarda el estado y pasa a la pantalla siguiente
	private void enviarPedido() {
		// Stores mode value 1 in the database and opens the summary screen; this method never
		// finishes the activity itself.
		InfoApp.miBDA.setEntregarRecoger(1);
		InfoApp.miBDA.getPedidoEnviar();
		Intent i = new Intent(this, PedidoResumen.class);
		startActivity(i);
	}
	
	// Si se quiere hacer un pedido para mañana
	// Se suma un dia a la hora seleccionada
	private void sumarUnDia() {
		// Uses the picker's time on the following day. Only the in-memory order changes here; the
		// database date is not updated.
		String fechaPedido = Utilidades.fechaMasUnDia(tpHoraPedido.getCurrentHour(),
				tpHoraPedido.getCurrentMinute(), "dd/MM/yyyy H:mm");
		InfoApp.pedido.setFechaServicio(fechaPedido);
	}
	
    private void sumaTiempoMinServicio(int minutos) {
    	// One minute is added on top of the minimum; for example, now 10:00 with a 20-minute
    	// minimum sets the picker to 10:21.
    	String fecha = Utilidades.fechaMas(Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"), 
    			"yyyy-MM-dd HH:mm:ss", minutos + 1); // Sumar un minuto mas al tiempo minimo
    	int hora = Utilidades.getHora(fecha, "yyyy-MM-dd HH:mm:ss");
		int min = Utilidades.getMin(fecha, "yyyy-MM-dd HH:mm:ss");
		String fechaServicio = Utilidades.fechaMashora(hora, min, "dd/MM/yyyy H:mm");
		InfoApp.pedido.setFechaServicio(fechaServicio);
		// Same guard as cargarDatos: the hour change is ignored by the listener, and the minute
		// change rebuilds the spinner.
		cargando = true;
		tpHoraPedido.setCurrentHour(hora); 	
		cargando = false;
		tpHoraPedido.setCurrentMinute(min);
	}
	
	private void actualizaEstablecimiento(int idEstablecimiento) {
		// Keeps the in-memory order and the stored temporary order pointing at the same
		// establishment.
		InfoApp.pedido.setEstablecimiento(idEstablecimiento);
		InfoApp.miBDA.updateEstablecimiento(idEstablecimiento);
	}
	
	
	
	//////////////////////////////////////////////////////////////////
	
	// Adapter personalizado para el spinner
	class EstablecimientosAdapter extends ArrayAdapter<DatosEstablecimientoDB> {
		/**
		 * Obtained once in the constructor and used to inflate every row that cannot be recycled.
		 */
		private LayoutInflater inflater = null;

        public EstablecimientosAdapter(Context context, int resource,
				int textViewResourceId, List<DatosEstablecimientoDB> objects) {
			super(context, resource, textViewResourceId, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}	
        
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return this.rellenarView(position, convertView, parent);
		}
		
        /**
         * The flag tells rellenarView that this row is for the open list, where the hint row is
         * hidden.
         */
        @Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
        	dropDown = true;
			View vi = this.rellenarView(position, convertView, parent);
			return vi;
		}

        
		/**
		 * Builds both the closed spinner view and the dropdown rows from the same layout. Recycled
		 * views bring their holder through the view's tag.
		 */
		private View rellenarView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			ViewHolder holder = new ViewHolder();
			String distanciaStr = "";
			
			if(convertView==null){
				// Si no se esta volviendo a renderizar
				vi = inflater.inflate(R.layout.pedido_tienda_linea, parent, false);

				// Cogemos cada control para asignarle sus valores
				holder.tvNombre=(TextView)vi.findViewById(R.id.tvNombre);
				holder.tvMetros=(TextView)vi.findViewById(R.id.tvMetros);
				vi.setTag(holder);
			} else // Sino reaprovechamos el ya usado
				holder=(ViewHolder)vi.getTag();
			
			// Rellenamos cada posicion
			if(list != null) {
			if (list.size() > 0) {
				try {
					DatosEstablecimientoDB infoEstablecimiento = list.get(position);
					
			        // Calcular distancia al establecimiento para mostrarla en el Adapter personalizado
					if(InfoApp.myProfile.getLatitud() != null) {
						if (infoEstablecimiento.getLatitud() != -1 && infoEstablecimiento.getLongitud() != -1) {
							double distancia = Utilidades.calculoDistancia(infoEstablecimiento.getLatitud(), 
									infoEstablecimiento.getLongitud());
							
							// Convertir en kilometros si procede
							Boolean km = false;
							// Values over 1000 are divided by 1000 and flagged as km; for example,
							// 2500 becomes 2.5 with km set.
							if(distancia > 1000){
								distancia = distancia / 1000;
								km = true;
							}
							distanciaStr = Utilidades.distanciaToString(distancia, km);
						} else {
							distanciaStr = "";
						}
				    } 
					holder.tvNombre.setText(infoEstablecimiento.getNombre());
					holder.tvMetros.setText(distanciaStr);
					
				} catch (IndexOutOfBoundsException e) {
					// An index outside the list is reported as a toast instead of ending the view
					// build.
					Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
				}
			}
			}
			
			// The message row shown when nothing is open stays visible even in the dropdown.
			// Otherwise row 0 is hidden only in the open list, so the closed spinner still shows
			// the hint.
			if (noDesplegar) {
				holder.tvNombre.setVisibility(View.VISIBLE);
				holder.tvMetros.setVisibility(View.VISIBLE);
			} else if ((dropDown) && (position == 0)){
				holder.tvNombre.setVisibility(View.GONE);
				holder.tvMetros.setVisibility(View.GONE);				
			} else {
				holder.tvNombre.setVisibility(View.VISIBLE);
				holder.tvMetros.setVisibility(View.VISIBLE);
			}
			dropDown = false;
			return vi;
		}
				
	}
	
	/**
	 * Caches a row's two text views in the view's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		 TextView tvNombre;
		 TextView tvMetros;
	}

}
