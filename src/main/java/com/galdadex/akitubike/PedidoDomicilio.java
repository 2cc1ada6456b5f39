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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class PedidoDomicilio extends SherlockActivity implements
		View.OnClickListener, DialogInterface.OnClickListener {

	private RadioGroup rgDirecciones;

	private RadioButton rbDireccion;
	private RadioButton rbDireccionNueva;
	private EditText etDir;
	private TimePicker tpHoraPedido;
	private Spinner spEstablecimientos;
	private TextView tvTextoenPedidos;
	private static ArrayAdapter<DatosEstablecimientoDB> dataAdapter;
	private List<DatosEstablecimientoDB> list;

	private Button btProvincia;
	private Button btPoblacion;

	private static Cursor cEstablecimientos;

	private int selectedProvincia = 0;
	private int selectedPoblacion = 0;
	private int poblacionUsuario = 0;
	private String cpUsuario = "";
	private boolean vuelvoPoblacion = false;
	private int idPoblacion = 0;
	private String postal = "";

	private ActionBar ab;
	private boolean dropDown = false;
	private Cursor cPedidoTemp;
	private Boolean cargando = false;

	private boolean noDesplegar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedido_domicilio);
	}

	// Cuando volvemos a esta Activity se inicializa el entorno
	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(PedidoDomicilio.this);
		// idPoblacion is taken from the profile only when no town has been picked from the list,
		// so a town chosen in the list is kept.
		if ((InfoApp.myProfile != null) && (vuelvoPoblacion == false)) {
			this.idPoblacion = InfoApp.myProfile.getIdPoblacion();
		}
		setupUI();
		cargarDatos();
	}

	// Inflamos el menú
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menuseltienda, menu);
		return true;
	}
	

	@Override
	protected void onPause() {
		super.onPause();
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
	protected void onDestroy() {
		// cEstablecimientos is static, so it can outlive this instance; it is closed and cleared
		// here and also in the address radio listener.
		if (cEstablecimientos != null) {
			cEstablecimientos.close();
			cEstablecimientos = null;
		}
		super.onDestroy();
	}

	// Método que se llama al pulsar entre otros la tecla "back", paso al
	// Activity Pedidos
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes to Pedidos and closes this screen, and the event is still
		// passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(PedidoDomicilio.this, Pedidos.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Método que se llama al seleccionar un item del menú
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resp = true;
		switch (item.getItemId()) {
		case android.R.id.home:// boton home
			Intent iHome = new Intent(PedidoDomicilio.this, Pedidos.class);
			startActivity(iHome);
			finish();
			break;
		case R.id.menuMap: // Lanzo el mapa
			InfoApp.dePedidoAMapa = true;
			InfoApp.andMediaTracker.trackView("/MapaEstablecimientos");
			Intent i = new Intent(PedidoDomicilio.this, DondeEstamos.class);
			// The map is opened with type 7, centred on the order's establishment; dePedidoAMapa
			// records that it was opened from an order.
			i.putExtra("tipo", 7);
			i.putExtra("centrarPosicion", true);
			i.putExtra("idEstablecimiento", InfoApp.pedido.getEstablecimiento());
			startActivity(i);
			break;
		case R.id.menuEnviarPedidoTienda:
			fechaServicio();
			boolean pedidoOK = comprobarPedido();
			// Only a successful check sends the order and closes the screen; the next-day path
			// sends and closes from the dialog callback.
			if (pedidoOK == true) {
				enviarPedido();
				finish();
			}
			break;
		default: // Defecto ninguno
			resp = super.onOptionsItemSelected(item);
			break;
		}
		return resp;

	}

	// Método que se llama al pulsar uno de los botones de provincia o poblacion
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btProvincia: // Lanzamos la actividad de provincias
			lanzaProvincias();
			break;
		case R.id.btPoblacion: // Lanzamos la actividad de población
			lanzaPoblaciones();
			break;
		default:
			break;
		}
	}

	// Metodo que comprueba el Dialog de pedir confirmación de pedir un pedido
	// para el día siguiente
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts, sending the order and closing the screen; any other
		// button leaves the order as it is and the screen stays open.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			sumarUnDia();
			enviarPedido();
			finish();
			break;

		default:
			break;
		}

	}

	// Método que se llama al volver de una actividad hija
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Compruebo el resultado de la actividad hija
		if (resultCode == RESULT_OK) {
			Bundle extras = null;
			if (data != null)
				extras = data.getExtras();
			switch (requestCode) {
			case InfoApp.PROVINCIAS: // Vuelta de la lista de provincias
				// Picking a new province clears the selected town, because the old town may not
				// belong to it.
				if (extras != null) {
					// Nos quedamos la opción elegida
					this.selectedProvincia = extras.getInt("idProvincia");
					InfoApp.provinciaSel = this.selectedProvincia;// Guardamos
																	// nuestra
																	// elección

					// Cargamos el texto de la BBDD para actualizar el botón
					Cursor cursorProvincia = InfoApp.miBDA
							.getProvincia(this.selectedProvincia);
					btProvincia.setText(cursorProvincia.getString(cursorProvincia
							.getColumnIndex("provincia")));
					cursorProvincia.close();

					this.selectedPoblacion = 0;
					this.poblacionUsuario = 0;
					this.cpUsuario = "";
					btPoblacion.setText("");
				}
				break;
			case InfoApp.POBLACIONES: // Vuelta de la lista de poblaciones
				// This flag stops onResume from putting the profile's town back in idPoblacion
				// when the screen comes back from the town list.
				this.vuelvoPoblacion = true;
				if (extras != null) {
					// Nos quedamos la opción elegida
					this.selectedPoblacion = extras.getInt("idPoblacion");

					// Cargamos el texto de la BBDD para actualizar el botón
					Cursor cursorPoblacion = InfoApp.miBDA
							.getPoblacion(this.selectedPoblacion);
					this.poblacionUsuario = this.selectedPoblacion;// Guardamos
																	// el cambio
																	// en la
																	// población
					this.idPoblacion = this.poblacionUsuario;
					this.cpUsuario = cursorPoblacion.getString(cursorPoblacion
							.getColumnIndex("postal"));
					btPoblacion.setText(cursorPoblacion.getString(cursorPoblacion
							.getColumnIndex("poblacion")));// Actualizamos el
															// botón
					cursorPoblacion.close();
					// Actualizamos la lista desplegable con la nueva población
					preparaSpinnerEstablecimientos(tomaHora());
				}
				break;
			default:
				break;
			}
		}
	}

	// Preparamos la UI de la actividad
	private void setupUI() {

		this.ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(getString(R.string.pedidoDomicilio));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);

		tpHoraPedido = (TimePicker) findViewById(R.id.tpHoraPedido);
		tpHoraPedido.setIs24HourView(true);
		GregorianCalendar gcHoy = new GregorianCalendar();
		int hour = gcHoy.get(Calendar.HOUR_OF_DAY);
		tpHoraPedido.setCurrentHour(hour);

		// Para hacer que el timePicker pierda el foco propio
		tpHoraPedido.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		// Quiero saber si se ha cambiado la hora
		tpHoraPedido.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hora, int minutos) {
				if (cargando == false) {
					// Si está a null lo instanciamos, en el otro caso no hacemos
					// nada
					// porque ya existe y tiene hora indicada
					if (InfoApp.pedido == null) {
						InfoApp.pedido = new DatosPedidoDB();
					}
					String fecha = Utilidades.fechaMashora(hora, minutos,
							"dd/MM/yyyy H:mm");// Cadena de fecha con día correcto y hora
									// seleccionada
					
					InfoApp.pedido.setFechaServicio(fecha);
					// Actualizamos la lista de establecimientos porque la hora ha
					// cambiado
					String horaStr = Integer.toString(hora);
					// Zero padding gives the HH:mm:ss form that getEstablecimientoPostal is
					// queried with, e.g. 9 and 5 become "09:05:00".
					if (hora < 10) {
						horaStr = "0" + hora;
					}
					String minutosStr = Integer.toString(minutos);
					if (minutos < 10) {
						minutosStr = "0" + minutos;
					}
					preparaSpinnerEstablecimientos(horaStr + ":" + minutosStr
							+ ":00");
				}
			}
		});

		spEstablecimientos = (Spinner) findViewById(R.id.spEstablecimientos);
		tvTextoenPedidos = (TextView) findViewById(R.id.tvTextoenPedidos);
		etDir = (EditText) findViewById(R.id.etDir);

		// Botones de Población y Provincia del usuario para la dirección
		btPoblacion = (Button) findViewById(R.id.btPoblacion);
		btPoblacion.setOnClickListener(this);
		btProvincia = (Button) findViewById(R.id.btProvincia);
		btProvincia.setOnClickListener(this);

		// Para saber que dirección quiere utilizar
		rgDirecciones = (RadioGroup) findViewById(R.id.rgDirecciones);
		rbDireccion = (RadioButton) findViewById(R.id.rbDireccion);
		rbDireccionNueva = (RadioButton) findViewById(R.id.rbDireccionNueva);
		rgDirecciones.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Al cambiar el radiogroup de direccion la establezco como no
				// dropDown
				dropDown = false;
				// Ponemos a null el cursor para que nos coja el de la nueva
				// dirección (provincia y poblacion)
				if (cEstablecimientos != null) {
					cEstablecimientos.close();
					cEstablecimientos = null;
				}

				switch (checkedId) {
				case R.id.rbDireccion:
					etDir.setVisibility(View.GONE);
					btPoblacion.setVisibility(View.GONE);
					btProvincia.setVisibility(View.GONE);
					// Going back to the profile address uses the profile's town; a new address
					// starts with town 0, so no establishments are searched until a town is
					// picked.
					idPoblacion = InfoApp.myProfile.getIdPoblacion();
					break;
				case R.id.rbDireccionNueva:
					etDir.setVisibility(View.VISIBLE);
					btPoblacion.setVisibility(View.VISIBLE);
					btProvincia.setVisibility(View.VISIBLE);
					idPoblacion = 0;
					break;

				default:
					break;
				}
				// Actualizamos la lista desplegable con la nueva población
				preparaSpinnerEstablecimientos(tomaHora());
			}
		});
	}

	// Cargamos datos en pantalla
	public void cargarDatos() {// Carga los datos por pantalla

		// Si la fecha de servicio está vacia cogemos el mínimo tiempo de
		// servicio y establecemos una hora en función de la hora actual más
		// dicho tiempo de servicio
		Cursor cPedidoTemp = InfoApp.miBDA.getPedidoTemp();
		if (cPedidoTemp != null) {
			String fechaServicio = cPedidoTemp.getString(cPedidoTemp.getColumnIndex("fechaServicio"));
			int idEstablecimiento = cPedidoTemp.getInt(cPedidoTemp.getColumnIndex("idEstablecimiento"));
			if (fechaServicio != null) {
				// Ya hay hora de servicio, ponemos la que tenemos como valor
				int hour = Utilidades.getHora(fechaServicio, "yyyy-MM-dd HH:mm:ss");
				int min = Utilidades.getMin(fechaServicio, "yyyy-MM-dd HH:mm:ss");
				// cargando is true only while the hour is set, so the listener ignores that
				// change; the minute change that follows runs the listener once, which stores the
				// date and rebuilds the establishment list.
				cargando = true;// lo usamos porque cuando la hora cambia se lanza un método que sin esta variable la cambia a la hora actual
				this.tpHoraPedido.setCurrentHour(hour);
				cargando = false;
				this.tpHoraPedido.setCurrentMinute(min);
			} else if (idEstablecimiento <= 0) {
				// Si la fecha no está ponemos un mínimo de tiempo
				this.sumaTiempoMinServicio(InfoApp.miBDA.getMinTiempoServicio());
			} else { // Si tenemos establecimiento sacamos el tiempo mínimo del
						// establecimiento
				this.sumaTiempoMinServicio(InfoApp.miBDA
						.getMinTiempoServicio(idEstablecimiento));
			}
			cPedidoTemp.close();
		}

		// The profile address can hold the text "null", which is not shown.
		if ((InfoApp.myProfile.getDireccion() != null) && (!InfoApp.myProfile.getDireccion().equals("null"))) {
			rbDireccion.setText(InfoApp.myProfile.getDireccion());
		}
	}

	// Cargamos los establecimientos disponibles en la hora y población que
	// tengamos
	private void preparaSpinnerEstablecimientos(String hora) {

		if (this.cPedidoTemp != null)
			this.cPedidoTemp.close();
		this.cPedidoTemp = InfoApp.miBDA.getPedidoTemp();
		int idEstablecimiento = 0;
		if (cPedidoTemp != null) {
			idEstablecimiento = cPedidoTemp.getInt(cPedidoTemp.getColumnIndex("idEstablecimiento"));
		}

		// The list starts again here; when idPoblacion is 0, cEstablecimientos keeps the cursor
		// it held before, or null once the radio listener or onDestroy has closed it, and that
		// decides which branch below runs.
		noDesplegar = false;
		if (this.idPoblacion != 0) {
			// Tomo el código postal de la población ayudandome de una función
			this.postal = InfoApp.miBDA.getPostal(this.idPoblacion);

			// Ahora saco los establecimientos que tenemos disponibles en esta
			// zona
			if (cEstablecimientos != null)
				cEstablecimientos.close();
			cEstablecimientos = InfoApp.miBDA.getEstablecimientoPostal(postal,
					hora);
		}

		list = new ArrayList<DatosEstablecimientoDB>();
		if (cEstablecimientos != null) {
			// Primer elemento de la lista como indicación para seleccionar
			// establecimiento
			DatosEstablecimientoDB hint = new DatosEstablecimientoDB(getResources()
					.getString(R.string.selEstablecimiento), -1, -1, -1);
			list.add(hint);
			// This loop starts from the cursor's current position and leaves it after the last
			// row; the selection search below has to call moveToFirst before reading it again.
			while (cEstablecimientos.isAfterLast() == false) {
				String nombre = cEstablecimientos.getString(cEstablecimientos.getColumnIndex("nombre"));
				double latitud = cEstablecimientos.getDouble(cEstablecimientos.getColumnIndex("latitud"));
				double longitud = cEstablecimientos.getDouble(cEstablecimientos.getColumnIndex("longitud"));
				int idEst = cEstablecimientos.getInt(cEstablecimientos.getColumnIndex("_id"));
				DatosEstablecimientoDB establecimiento = new DatosEstablecimientoDB(
						nombre, latitud, longitud, idEst);
				list.add(establecimiento);
				cEstablecimientos.moveToNext();
			}

		} else {
			// No hay establecimientos disponibles, se avisa y no se deja
			// desplegar la lista
			DatosEstablecimientoDB hint = new DatosEstablecimientoDB(getResources()
					.getString(R.string.noHayEstablecimiento), -1, -1, -1);
			list.add(hint);
			this.noDesplegar = true;
		}

		// Creo el adapter y asigno
		dataAdapter = new EstablecimientosAdapter(PedidoDomicilio.this,
				R.layout.pedido_tienda_linea, R.id.tvIdEstablecimiento, list);

		dataAdapter
				.setDropDownViewResource(R.layout.pedido_tienda_linea);
		spEstablecimientos.setAdapter(dataAdapter);
		if (this.noDesplegar == true) {
			spEstablecimientos.setClickable(false);
		} else {
			spEstablecimientos.setClickable(true);
		}

		// Quiero saber que establecimiento se ha seleccionado
		spEstablecimientos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {

						DatosEstablecimientoDB estab = list.get(pos);
						int idEst = estab.getIdEstablecimiento();

						if (idEst != -1) {

							// Guardamos en la BBDD el establecimiento si por
							// cualquier error se cierra la APP
							actualizaEstablecimiento(idEst);// Este método es
															// propio de la
															// clase
							String textoPedidos = InfoApp.miBDA
									.getTextoenPedidosEstablecimiento(idEst);
							// Si el establecimiento tiene texto para pedidos lo
							// mostramos, si no se oculta
							if (!textoPedidos.equals("")) {
								tvTextoenPedidos.setVisibility(View.VISIBLE);
								tvTextoenPedidos.setText(Html
										.fromHtml(textoPedidos));
								tvTextoenPedidos
										.setMovementMethod(LinkMovementMethod
												.getInstance());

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

		int establecimientoSelect;
		// Si ya tenemos establecimiento lo ponemos por defecto
		if (cPedidoTemp != null) {
			idEstablecimiento = cPedidoTemp.getInt(cPedidoTemp.getColumnIndex("idEstablecimiento"));
			if ((idEstablecimiento != 0) && (cEstablecimientos != null)) {
				cEstablecimientos.moveToFirst();
				// i counts rows from 1 because the spinner's position 0 is the hint, so j equals
				// the spinner position of the stored establishment; j stays 0 when it is not in
				// the list.
				int i = 0, j = 0;
				while (cEstablecimientos.isAfterLast() == false) {
					i++;
					int idEst = cEstablecimientos.getInt(cEstablecimientos
							.getColumnIndex("_id"));
					if (idEst == idEstablecimiento) {
						j = i;
						break;
					}
					cEstablecimientos.moveToNext();
				}
				spEstablecimientos.setSelection(j);
				establecimientoSelect = j;
				// When the stored establishment is not found, the selection falls back to the hint
				// and -1 is saved as the establishment.
				if (j == 0) { // Lo he puesto así porque si selecciono el texto
								// "Seleccione establecimiento" no se realiza el
								// método de pintar "onItemSelected" y no me
								// guarda la poisción a 0
					spEstablecimientos.setSelection(0);
					establecimientoSelect = -1;
				}
			} else {
				spEstablecimientos.setSelection(0);
				establecimientoSelect = -1;
			}

		} else {
			spEstablecimientos.setSelection(0);
			establecimientoSelect = -1;
		}

		// This runs on every list rebuild, so changing the hour or the address overwrites the
		// saved establishment with the one found in the new list, or -1.
		this.actualizaEstablecimiento(establecimientoSelect);
	}

	// Llama al Activity ListaProvincias
	private void lanzaProvincias() {
		Intent i = new Intent(PedidoDomicilio.this, ListaProvincias.class);

		// Pido el resultado con el código de provincias
		startActivityForResult(i, InfoApp.PROVINCIAS);
	}

	// Llama al Activity ListaPoblaciones
	private void lanzaPoblaciones() {
		Intent i = new Intent(PedidoDomicilio.this, ListaPoblaciones.class);

		// Mando un intent con el código parapoder recojer el idPoblacion
		startActivityForResult(i, InfoApp.POBLACIONES);
	}

	// Metodo que pone el interruptor de entrega a domicilio, prepara el
	// pedido a enviar y pasa al resumen del pedido
	private void enviarPedido() {

		// 0 stores the home delivery option for the order before it is prepared and the summary
		// opens.
		InfoApp.miBDA.setEntregarRecoger(0);// Guarda un 0 en la base de datos
		InfoApp.miBDA.getPedidoEnviar();

		// Paso a la Aactivity PedidoResumen
		Intent i = new Intent(PedidoDomicilio.this, PedidoResumen.class);
		startActivity(i);

	}

	// Si hemos seleccionado la hora el día nuevo tendremos que adelantarlo 1
	// día
	private void sumarUnDia() {
		// Tengo hora y minutos seleccionados, ahora hay que pasar a la db dd/mm/yyyy HH:mm
		String fechaPedido = Utilidades.fechaMasUnDia(
				tpHoraPedido.getCurrentHour(), tpHoraPedido.getCurrentMinute(),
				"dd/MM/yyyy H:mm");
		InfoApp.pedido.setFechaServicio(fechaPedido);
	}

	// Guarda en la base de datos la fecha de servicio del pedido
	private boolean fechaServicio() {
		boolean resp = false;
		// The date is only stored in the database when the order already has one.
		if (InfoApp.pedido.getFechaServicio() != null) {
			resp = InfoApp.miBDA.updateFechaServicio(InfoApp.pedido
					.getFechaServicio());
		}
		return resp;
	}

	// Comprobamos todo lo necesario para el pedido: establecimiento, importe
	// mínimo, dirección y hora de servicio
	private boolean comprobarPedido() {
		boolean enviar = false;

		if (InfoApp.pedido == null) {
			InfoApp.pedido = new DatosPedidoDB();
		}
		// Primero comprobamos que hay un establecimiento
		if (InfoApp.pedido.getEstablecimiento() <= 0) {
			// Sin establecimiento seleccionado
			Utilidades.mostrarAlert(PedidoDomicilio.this, PedidoDomicilio.this,	R.string.errorEst, R.string.errorSelEstablecimiento,
					R.string.positiveButton, 0, false);
			enviar = false;
		} else {

			// Hay establecimiento, comprobamos que la compra supera el importe mínimo
			int est = InfoApp.pedido.getEstablecimiento();
			double pedidoMin;
			Cursor cEstablecimiento = InfoApp.miBDA.getEstablecimiento(est);
			if (cEstablecimiento != null) {
				pedidoMin = cEstablecimiento.getDouble(cEstablecimiento
						.getColumnIndex("pedidoMinimo"));
				InfoApp.pedido.setPedidoMinimo(pedidoMin);
				// An order is accepted when its total is strictly above the minimum or the minimum
				// is 0; a total equal to a non-zero minimum is rejected.
				if ((pedidoMin < InfoApp.pedido.getTotalPedido())
						|| (pedidoMin == 0)) {
					enviar = true;
				} else {

					// No supera el importe mínimo
					String error = getResources().getString(R.string.comprobarPedidoMin) + " "+ pedidoMin + " "+ InfoCliente.moneda;
					Utilidades.mostrarAlertDatosCalc(PedidoDomicilio.this, PedidoDomicilio.this, R.string.errorEst, error,
							R.string.positiveButton, 0, false);
					cEstablecimiento.close();
					return false;
				}

				cEstablecimiento.close();
			}

			// Pedido mínimo superado, continuamos con la comprobación de datos
			if (this.rbDireccionNueva.isChecked()) {
				// Ha marcado la opción de una nueva dirección

				// Revisión de datos dentro del método
				boolean resp = rellenarDirPedido();
				if (resp == false) {
					Utilidades.mostrarAlert(PedidoDomicilio.this, PedidoDomicilio.this,
							R.string.errorDireccion, R.string.errorInsDireccion,
							R.string.positiveButton, 0, false);
					return false;
				} else {
					enviar = true;
				}
			}
			
			//Guardamos la fecha actual del TimePicker seleccionado
			InfoApp.pedido.getFechaServicio();
			String fechaPedido = Utilidades.fechaMashora(
					tpHoraPedido.getCurrentHour(), tpHoraPedido.getCurrentMinute(),
					"dd/MM/yyyy H:mm");
			InfoApp.pedido.setFechaServicio(fechaPedido);
			
			// Vemos la fecha de servicio
			if ((InfoApp.pedido.getFechaServicio() != null)
					&& (!InfoApp.pedido.getFechaServicio().equals(""))) {
				// Si tenemos fecha programada ver si es mayor a hora actual
				// más el tiempo de servicio mínimo
				Cursor datosPedido = InfoApp.miBDA.getEstablecimiento(InfoApp.pedido
						.getEstablecimiento());
				int tiempoMinimo = datosPedido.getInt(datosPedido
						.getColumnIndex("tiempoMinServicio"));
				datosPedido.close();
				String fechaMasMin = Utilidades.fechaActualMas(
						"dd/MM/yyyy H:mm", tiempoMinimo);
				int comparaHora = Utilidades.comparaFechas(InfoApp.pedido.getFechaServicio(),fechaMasMin, "dd/MM/yyyy H:mm");
				// comparaHora >= 0 means the chosen time is at or after now plus tiempoMinimo
				// minutes.
				if (comparaHora >= 0) {
					enviar = true;
				} else {

					// Tener en cuenta si la fecha es mañana
					int comparaFecha = Utilidades.comparaFechas(InfoApp.pedido.getFechaServicio(), Utilidades.fechaHoy("dd/MM/yyyy H:mm"), "dd/MM/yyyy H:mm");
					// When the chosen time is earlier than now, it is taken as a time for the next
					// day; the confirmation dialog's positive button goes to
					// onClick(DialogInterface), which adds one day and sends the order.
					if (comparaFecha >= 0) {
						// No es un pedido para mañana
						Utilidades.mostrarAlertDatosCalc(PedidoDomicilio.this, PedidoDomicilio.this, R.string.errorHoraRIncorrecta,	getString(R.string.errorServicioMinimo)+ tiempoMinimo+ getString(R.string.errorServicioMinimo2),
										R.string.positiveButton, 0, false);
						enviar = false;
					} else {
						// Se avisa con un dialog para pedir confirmación de
						// pedido
						// para el día siguiente
						Utilidades.mostrarAlert(PedidoDomicilio.this, PedidoDomicilio.this,

						R.string.errorHoraRIncorrecta, R.string.errorEntregaManana,
								R.string.acceptButton, R.string.negativeButton, true);
						enviar = false;
					}
				}
			}
		}

		return enviar;
	}

	// Rellena los campos necesarios de la clase Pedido
	private boolean rellenarDirPedido() {
		String dir;
		boolean resp = false;

		// Cogemos la dirección que ha escrito el usuario
		if ((this.rbDireccion.getText() != null) && (this.poblacionUsuario != 0)
				&& (!this.cpUsuario.equals(""))) {
			dir = this.etDir.getText().toString();
			if (dir.equals("")) {
				return false;
			}

			// Guardamos todo en la base de datos pedidoTemp
			resp = InfoApp.miBDA.updateDirPedidoTemp(dir, this.poblacionUsuario,
					this.cpUsuario);
			if (resp == true) {
				InfoApp.cambioDeDireccion = true;
			}

		} else {
			InfoApp.cambioDeDireccion = false;
		}

		return resp;
	}

	// Suma tiempo minimo al de la actualización para posterior mostrarlo
	private void sumaTiempoMinServicio(int minutos) {
		// Obtenemos la fecha con el leguaje de la BBDD para poder modificar
		// horas, minutos y segundos
		String fecha = Utilidades.fechaMas(Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"),
				"yyyy-MM-dd HH:mm:ss", minutos + 1);

		// Cojemos horas y minutos de la nueva fecha
		int hora = Utilidades.getHora(fecha, "yyyy-MM-dd HH:mm:ss");
		int min = Utilidades.getMin(fecha, "yyyy-MM-dd HH:mm:ss");

		// Modifico la fecha para la configuración básica deseada
		String fechaServicio = Utilidades.fechaMashora(hora, min, "dd/MM/yyyy H:mm");

		// Guardamos la hora seleccionada
		InfoApp.pedido.setFechaServicio(fechaServicio);

		// Ponemos la hora en la tpHoraPedido
		this.cargando = true;// lo usamos porque cuando la hora cambia se lanza un método que sin esta variable la cambia a la hora actual
		this.tpHoraPedido.setCurrentHour(hora);
		this.cargando = false;
		this.tpHoraPedido.setCurrentMinute(min);
	}

	// Devuelve la hora completa del TimePicker con formato HH:mm:00 para
	// cargar datos en Spinner de establecimiento
	private String tomaHora() {
		int hora = this.tpHoraPedido.getCurrentHour();
		int minutos = this.tpHoraPedido.getCurrentMinute();
		String horaStr = Integer.toString(hora);
		if (hora < 10) {
			horaStr = "0" + hora;
		}
		String minutosStr = Integer.toString(minutos);
		if (minutos < 10) {
			minutosStr = "0" + minutos;
		}
		return (horaStr + ":" + minutosStr + ":00");
	}

	// Guarda un establecimiento recuperandolo del establecimiento del Spinner
	private void actualizaEstablecimiento(int idEstablecimiento) {

		// The establishment is kept both in memory and in the local database, so the choice
		// survives if the app closes.
		InfoApp.pedido.setEstablecimiento(idEstablecimiento);
		InfoApp.miBDA.updateEstablecimiento(idEstablecimiento); // Es para
																// guardar
																// localmente
																// el cambio

	}

	// Adapter de establecimientos (spEstablecimientos)
	class EstablecimientosAdapter extends ArrayAdapter<DatosEstablecimientoDB> {
		private LayoutInflater inflater = null;

		// Creo el Adaptador para el pedido
		public EstablecimientosAdapter(Context context, int resource,
				int textViewResourceId, List<DatosEstablecimientoDB> objects) {
			super(context, resource, textViewResourceId, objects);
			// Preparo el inflater para usarlo otras veces
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// Devuelve la view rellena con los datos del establecimiento
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return rellenarView(position, convertView, parent);
		}

		// Metodo que se llama al recibir un dropdown
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// getDropDownView sets dropDown just before rellenarView, which reads it and then
			// resets it, so only the dropdown rows hide the hint at position 0.
			dropDown = true;
			View vi = rellenarView(position, convertView, parent);
			return vi;
		}

		// Este método rellena los cmapos con los datos que tenga en ese momento
		// la view
		View rellenarView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// A new holder is always created, but it is replaced by the tag when a view is
			// recycled.
			ViewHolder holder = new ViewHolder();

			// Preparo la distancia
			String distanciaStr = "";

			if (convertView == null) {
				// Instancio la vista, pero relleno los campos abajo
				vi = inflater.inflate(R.layout.pedido_tienda_linea, parent,
						false);

				// Me guardo las Views que luego rellenare con los datos
				holder.tvNombre = ((TextView) vi.findViewById(R.id.tvNombre));
				holder.tvMetros = ((TextView) vi.findViewById(R.id.tvMetros));
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			if ((list != null) && (list.size() > 0)) {
				try {
					DatosEstablecimientoDB infoEstablecimiento = list.get(position);

					// Preparo en caso de tener la localización del usuario la
					// distancia hasta el establecimiento
					if (InfoApp.myProfile.getLatitud() != null) {
						// -1 coordinates mark the hint rows, which have no distance.
						if ((infoEstablecimiento.getLatitud() != -1)
								&& (infoEstablecimiento.getLongitud() != -1)) {
							double distancia = Utilidades.calculoDistancia(
									infoEstablecimiento.getLatitud(),
									infoEstablecimiento.getLongitud());
							Boolean km = false; // Pongo a distancias cortas a
												// no traducir

							// Compruebo si hay que pasar a KM
							if (distancia > 1000) { // 1000 es el número de
													// cambio para convertir en
													// km
								distancia = distancia / 1000;
								km = true; // Paso a traducir
							}

							distanciaStr = Utilidades.distanciaToString(distancia,
									km);
						} else {
							distanciaStr = "";
						}
					}

					holder.tvNombre.setText(infoEstablecimiento.getNombre());
					holder.tvMetros.setText(distanciaStr);
				} catch (IndexOutOfBoundsException e) {
					Utilidades.mensajeToast(InfoApp.miContexto, e.getMessage(), true);
				}
			}

			// Compruebo si desplegable y primero oculto la vista
			if (noDesplegar == true) {
				holder.tvNombre.setVisibility(View.VISIBLE);
				holder.tvMetros.setVisibility(View.VISIBLE);
			} else if ((dropDown == true) && (position == 0)) {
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

	// Clase que almacena las Views de cada línea del adapter de establecimientos
	static class ViewHolder {
		TextView tvNombre;
		TextView tvMetros;
	}

}
