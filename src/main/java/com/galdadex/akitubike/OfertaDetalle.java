/*
 * Shows the detail screen for one sale offer: title, HTML description, shop name, and a two-page
 * pager holding the offer photo and a QR code. The offer comes from the shared
 * InfoApp.ofertaSeleccionada, or from the id saved through Utilidades when that is null, or from a
 * web-service lookup when the activity is opened with an "idOferta" extra from a push. If the
 * offer has no stored QR content, a new code is generated and the setOfertaUsuario task registers
 * it remotely and locally. onDestroy clears the shared selection, so every new detail screen has
 * to load its offer again.
 */
package com.galdadex.akitubike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.galdadex.akitubike.components.CustomPageAdapter;
import com.galdadex.akitubike.components.DatosPager;
import com.galdadex.akitubike.components.GestionPosicion;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.HilosWS;
import com.galdadex.akitubike.db.RespuestaWS;
import com.google.zxing.client.android.encode.UtilZxing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OfertaDetalle extends SherlockActivity implements DialogInterface.OnClickListener, View.OnClickListener, ViewPager.OnPageChangeListener{
	private RelativeLayout rlTraslucido;
	private ViewPager pager;
	private PagerAdapter pageAdapter;
	private TextView tvTitulo, tvDescripcion, tvTienda; 
	private ImageView ivCodigoQR;
	/**
	 * Content of the QR currently shown; generarQR overwrites it, and the setOfertaUsuario task
	 * reads it on its background thread.
	 */
	private String sDatosQR="";
	private Bitmap imageQR=null; 
	
	private ActionBar ab;
	/**
	 * Set when the activity was opened with extras, so onDestroy knows to start the offer list
	 * again.
	 */
	boolean vengoDePush;
	int idOferta=0;
	int idSale;
	/**
	 * True while AmpliaImagen is open, so the next onResume skips a full reload of the screen.
	 */
	private Boolean amplia=false; 
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    super.onCreate(savedInstanceState);			
	    setContentView(R.layout.saledetail);
	    setSupportProgressBarIndeterminateVisibility(true);
	    	    
	    setupUI();
       // Paired with the unregisterReceiver call in onDestroy.
       registerReceiver(sincroOferta, new IntentFilter("SINCRONIZAR_OFERTA"));
	}
	
	@Override
	protected void onResume(){
		super.onResume();		
		Utilidades.inicializaEntorno(this);
		
		// With no extras the offer is taken from memory or from the saved id; with extras it is
		// treated as a push and fetched by its id.
		if (getIntent().getExtras()==null){
			// After returning from the zoomed image, the screen is rebuilt only if the selection
			// was cleared meanwhile; otherwise it only checks the expiry again.
			if (!amplia){
				datosOferta();
			}
			else{
				amplia=false;
				if (InfoApp.ofertaSeleccionada==null){
					datosOferta();
				}
				else{		
					comprobarOfertaCaducada();
				}
			}
			setSupportProgressBarIndeterminateVisibility(false);	
		}
		else{
			vengoDePush= true;
			
			Bundle extras=getIntent().getExtras();
			
			if (extras.containsKey("idOferta")){
				idOferta=extras.getInt("idOferta");
				if (idOferta!=0){
					// A zero id skips the lookup and just stops the spinner.
					new HilosWS.getIdOferta(this, this, this, true).execute(idOferta);	
				}
				else
					setSupportProgressBarIndeterminateVisibility(false);
			}		
		}
	}
	
	@Override
	protected void onDestroy() {
		// Opened from a push, there may be no list below this screen; CLEAR_TOP|SINGLE_TOP brings
		// back or creates Oferta as the task's top.
		if (vengoDePush){
			Intent i= new Intent(this, Oferta.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}	
		// Clearing both the in-memory offer and the saved id makes the next detail screen load its
		// own offer.
		InfoApp.ofertaSeleccionada=null;		
		Utilidades.setOfertaSelConf(0);
		
		// Exceptions from unregistering are printed and ignored so that super.onDestroy still
		// runs.
		try{
			unregisterReceiver(sincroOferta);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		super.onDestroy();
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
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the next onResume read the new extras, and clearing the selection stops
		// it from showing the old offer.
		setIntent(intent);
		InfoApp.ofertaSeleccionada=null;	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menuofertas, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				finish();	
				break;
			case R.id.menuMap:				
				muestraMapa();
				break;
			case R.id.menuCompartirOferta:
				// Nothing to share until the offer is loaded.
				if (InfoApp.ofertaSeleccionada == null)
					break;
				InfoApp.andMediaTracker.trackView("/OfertaCompartir");
				// The shared text is the offer name followed by InfoCliente.linkCompartir, each
				// after its localized label.
				String textoCompartir= getString(R.string.ofertaDisponible)+" "+InfoApp.ofertaSeleccionada.getNombre()+"\n"+getString(R.string.ofertaDetalle)+" "+InfoCliente.linkCompartir;
				Utilidades.listaCompartir(this, textoCompartir, getString(R.string.menuCompartirOferta));
				break;	
		}
		return true;
	}
	
	/**
	 * Listener for the expired-offer alert, which comprobarOfertaCaducada shows with this activity
	 * as the listener; any button closes the screen.
	 */
	public void onClick(DialogInterface dialog, int which) {
		finish();			
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ivCodigoQR:
				// Page 1 is the QR page, because datosOferta adds the QR bitmap after the photo.
				pager.setCurrentItem(1);
				break;
			default:
				// Taps open the zoom view only on the photo page; tipo 0 sends a drawable resource
				// id, and tipo 1 sends a path under Utilidades.rutaFotos(InfoApp.OFERTA).
				if (pager.getCurrentItem()==0){
					Intent i= new Intent(this, AmpliaImagen.class);
					String fotoOferta=InfoApp.ofertaSeleccionada.getFoto();
					if (fotoOferta==null || fotoOferta.equals("")){
						i.putExtra("tipo", 0);
						i.putExtra("foto", R.drawable.avatar_ofertas);
					}
					else {
						i.putExtra("tipo", 1);
						i.putExtra("foto", Utilidades.rutaFotos(InfoApp.OFERTA)+fotoOferta);	
					}
					amplia=true;
					startActivity(i);	
				}
				break;
		}	
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The translucent layer is shown over the photo on a black background and hidden for the
		// QR page, which uses white.
		switch (position){
			case 0:
				rlTraslucido.setVisibility(View.VISIBLE);
				pager.setBackgroundColor(getResources().getColor(android.R.color.black));
				break;
			case 1:
				rlTraslucido.setVisibility(View.GONE);
				pager.setBackgroundColor(getResources().getColor(android.R.color.white));
				break;
		}
		
	}
	
	/**
	 * A "SINCRONIZAR_OFERTA" broadcast rebuilds the whole screen from the current selection.
	 */
	private final BroadcastReceiver sincroOferta = new BroadcastReceiver() {
	       public void onReceive(Context context, Intent intent) {
	    	    datosOferta();
		   }
	 };
	
	private void setupUI(){		
		ab= getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(getString(R.string.salesDetail));		
		ab.setIcon(R.drawable.ic_action_demogeo);	
		ab.setHomeButtonEnabled(true);
		
		tvTitulo= (TextView)findViewById(R.id.tvTitulo);
		tvDescripcion= (TextView)findViewById(R.id.tvDescripcion);
		tvTienda= (TextView)findViewById(R.id.tvTienda);
		
		ivCodigoQR= (ImageView)findViewById(R.id.ivCodigoQR);
		ivCodigoQR.setOnClickListener(this);		
		
		pager= (ViewPager)findViewById(R.id.vpImagenes);
		pager.setOnPageChangeListener(this);
		
		rlTraslucido= (RelativeLayout)findViewById(R.id.rlTraslucido);
	}

	private void datosOferta(){
		boolean ok=true;
		// When there is no selection in memory, the saved id is looked up in the local database,
		// and a zero id or a failed lookup closes the screen. The steps below read
		// InfoApp.ofertaSeleccionada, so they depend on it being set once ok is true.
		if (InfoApp.ofertaSeleccionada==null){
			idSale= Utilidades.getOfertaSelConf();

			if (idSale!=0)
				ok=InfoApp.miBDA.getOfertaId(idSale);
			else
				ok=false;
			if (!ok)
				finish();
		}
		
		if (ok){
			comprobarOfertaCaducada();
					
			String descripcion, nombre, tienda, codigoVacio="";
			
			idSale=InfoApp.ofertaSeleccionada.getId();
			nombre=InfoApp.ofertaSeleccionada.getNombre();
			descripcion=InfoApp.ofertaSeleccionada.getDescripcion();			
			tienda=InfoApp.ofertaSeleccionada.getNombreEstablecimiento();
			
			tvTitulo.setText(nombre);
			// Html.fromHtml ignores plain newlines, so they become <br>; LinkMovementMethod makes
			// the links in the text clickable.
			descripcion= descripcion.replace("\n","<br>");
			tvDescripcion.setText(Html.fromHtml(descripcion));
			tvDescripcion.setMovementMethod(LinkMovementMethod.getInstance());
			tvTienda.setText(tienda);		
	
			sDatosQR=InfoApp.ofertaSeleccionada.getCodigoQR();
			// A stored QR content is shown as it is; otherwise generarQR builds new content and
			// puts it in sDatosQR, and only if that worked is the code sent to the server.
			if (sDatosQR!=null && !sDatosQR.equals(""))
				imageQR=generarQR(idSale, sDatosQR);	
			else {
				// No stored code: generate a new one (updates sDatosQR) and register it
				imageQR= generarQR(idSale, codigoVacio);
				
				if (sDatosQR!=null && !sDatosQR.equals("")){
					new setOfertaUsuario(this).execute();		
				}
				else
					Utilidades.mensajeToast(this, getString(R.string.errorGenerarQR), true);				
			}		
			
			List<DatosPager> fotos;
			fotos= new ArrayList<DatosPager>();
			
			String fotoOferta=InfoApp.ofertaSeleccionada.getFoto();
			// Photo first, QR second: onClick and onPageSelected rely on this order. If no QR
			// bitmap was made, the pager has only the photo page.
			if (fotoOferta==null || fotoOferta.equals(""))
				fotos.add(new DatosPager(R.drawable.avatar_ofertas));
			else 			
				fotos.add(new DatosPager(Utilidades.rutaFotos(InfoApp.OFERTA)+fotoOferta));		
			
			if (imageQR!=null){	
				fotos.add(new DatosPager(imageQR));
			}		

			pageAdapter = new CustomPageAdapter(this, fotos, this);
			pager.setAdapter(pageAdapter);			
		}
	}
	
	private void comprobarOfertaCaducada(){
		String fechaAhora= Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss");
		int comp= Utilidades.comparaFechas(fechaAhora, InfoApp.ofertaSeleccionada.getFechaFin(), "yyyy-MM-dd HH:mm:ss");	
		
		// Results 0 and 1 show the non-cancelable expired-offer alert; any other result shows
		// nothing.
		switch (comp){
			case 0:	
			case 1:
				Utilidades.mostrarAlert(this, this, R.string.ofertaCaducadaT, R.string.ofertaCaducada, R.string.positiveButton, 0, false);				
				break;
		}
	}

	private Bitmap generarQR(int idSale, String contenidoQR){
		Bitmap qrImage= null;
		Intent i= new Intent();
		
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = manager.getDefaultDisplay();

	    int width = display.getWidth();
	    int height = display.getHeight();
	    // The code is sized to 7/11 of the shorter screen side, using integer math; for example
	    // 480x800 gives 480*7/11 = 305 pixels.
	    int smallerDimension = width < height ? width : height;
	    smallerDimension = smallerDimension * 7 / 11;
		
	    String code;
	    
		// New content is the device id, establishment id and sale id joined with "@".
		if (contenidoQR==null || contenidoQR.equals(""))
			code=InfoApp.myProfile.getIdDispositivo()+"@"+InfoApp.ofertaSeleccionada.getIdEstablecimiento()+"@"+idSale;
		else
			code=contenidoQR;
		
		i.setAction("com.google.zxing.client.android.ENCODE");
		i.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		i.putExtra("ENCODE_DATA", code);
		
		QR datosQR= UtilZxing.generaQR(this, i, smallerDimension);
		
		// A side effect: a non-null result also replaces sDatosQR with the content actually
		// encoded.
		if (datosQR != null){
			sDatosQR = datosQR.getContenido();	
			qrImage= datosQR.getCodigo();
		}

		return qrImage;
	}
	
	private void muestraMapa(){	
		if (InfoApp.ofertaSeleccionada!=null){
			int idEstablecimientoOf= InfoApp.ofertaSeleccionada.getIdEstablecimiento();				
			String telefono=InfoApp.miBDA.getTelefonoEstablecimiento(idEstablecimientoOf);
			// The establishment phone is read from the local database and attached to the single
			// point added to the map; Mapa opens with tipo 0 and without centring on the user's
			// position.
			GestionPosicion.consultaPosicion(this, 1);	
			
			Utilidades.anyadePuntoMapa(InfoApp.ofertaSeleccionada.getLatitud(), InfoApp.ofertaSeleccionada.getLongitud(), InfoApp.ofertaSeleccionada.getNombre(), "", telefono, R.drawable.icono_mapa, null, null, true, -1, 0, false, false , false);
			Intent i= new Intent(this, Mapa.class);
			i.putExtra("tipo", 0);
			i.putExtra("centrarPosicion", false);
			startActivity(i);
		}
	}
	
	/**
	 * Sends the sale id and the new QR content to the server. On success, it stores the returned
	 * "id" with the code in the local database and on the in-memory offer, so a later datosOferta
	 * reuses that code instead of generating another.
	 */
	private class setOfertaUsuario extends AsyncTask<String, Void, RespuestaWS>{
		private Context contexto;
		  
		public setOfertaUsuario(Context contexto){
			this.contexto= contexto;
		}
		
		@Override
		protected RespuestaWS doInBackground(String... params) {
			// The sDatosQR field is read when the task runs, not when it is created.
			return GestionWS.setOfertaUsuario(idSale, sDatosQR);
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			if (respuesta!=null){
				if (respuesta.getExito()){
					if (respuesta.getdatosRespuesta()!=null){
						try {
							Boolean resp=true;
							
							// A successful response with no "id" key is accepted and nothing is
							// shown.
							if (respuesta.getdatosRespuesta().has("id")){
								int idOfertaUsuario= respuesta.getdatosRespuesta().getInt("id");
								
								resp=InfoApp.miBDA.setOfertaUsuario(idOfertaUsuario, sDatosQR);
								
								if (InfoApp.ofertaSeleccionada!=null)
									InfoApp.ofertaSeleccionada.setCodigoQR(sDatosQR);	
								
								if (!resp)
									Utilidades.mensajeToast(contexto, getResources().getString(R.string.errorOfertaSeleccionada), true);	
							}
						} catch (JSONException e) {
							Utilidades.mensajeToast(contexto, e.getMessage(), true);
							e.printStackTrace();
						}
					}
					else 
						Utilidades.mensajeToast(contexto, respuesta.getSms(), true);	
				}	
				else 
					Utilidades.mensajeToast(contexto, respuesta.getSms(), true);					
			}
			else
				Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorRespuestaWS) +" "+ "setOfertaUsuario", true);	
		}
	}

}
