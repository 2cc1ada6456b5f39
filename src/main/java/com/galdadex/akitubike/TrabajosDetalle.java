/*
 * Shows the detail screen for one record chosen elsewhere, whose id is read from the int setting
 * "trabajoSel". onCreate looks up the views once, and onResume reloads the record from the
 * database through cargarDatos every time the screen returns. cargarDatos fills the description,
 * price, photo and action bar title. It reports the view to the tracker only once per activity
 * instance. onStart and onStop bracket the tracker session, and onDestroy clears the selection so
 * a stale id is not reused.
 */
package com.galdadex.akitubike;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.text.Normalizer;

public class TrabajosDetalle  extends SherlockActivity {

	private ActionBar ab;
	private TextView tvDescripcion, tvPrecioValor, tvMoneda;
	private ImageView ivFoto, ivAvatar;
	private RelativeLayout llPrecio;
	/**
	 * Starts true for each new instance and is set false after the first report, so resuming the
	 * screen does not count the view again.
	 */
	private Boolean primera = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trabajos_detalle);
		
		setupUI();
		
	}
	
	
    @Override
    protected void onResume() {
        super.onResume();
        
        Utilidades.inicializaEntorno(this);
        
        // Reloading on every resume makes the screen follow the current "trabajoSel" value and
        // database contents, not only what was there at creation.
        cargarDatos();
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
    	finish();
    	
        super.onDestroy();
        
        // Resetting to 0 means an instance opened later without a new selection finds 0 in
        // cargarDatos and closes at once; a rotation keeps it for the instance created next.
        if (!isChangingConfigurations())
        	Utilidades.setIntConf("trabajoSel", 0);
    }

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
        	break;
		}
		
		// Returns true for every item, so all menu selections count as handled here, although only
		// home has an action.
		return true;
	}
	
	
	/**
	 * Configuramos los elementos de la UI
	 */
	private void setupUI() {
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_HOME_AS_UP);
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		
		tvDescripcion = (TextView)findViewById(R.id.tvDescripcion);
		
		tvPrecioValor = (TextView)findViewById(R.id.tvPrecioValor);
		
		tvMoneda = (TextView)findViewById(R.id.tvMoneda);
		// The currency text is set once at setup from InfoCliente and is not refreshed on resume.
		tvMoneda.setText(InfoCliente.moneda);
		
		ivFoto = (ImageView)findViewById(R.id.ivFoto);
		Utilidades.ajusteFotoAnchoDisp(this, ivFoto, InfoApp.anchoImg, InfoApp.altoImg);
		
		ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
		Utilidades.ajusteFotoAnchoDisp(this, ivAvatar, InfoApp.anchoImg, InfoApp.altoImg);
		
		llPrecio = (RelativeLayout)findViewById(R.id.llPrecio);
	}
	

	/**
	 * Cargamos los datos
	 */
	private void cargarDatos() {
		int trabajoSel = Utilidades.getIntConf("trabajoSel");
		
		// 0 means nothing is selected; the screen finishes instead of showing empty views.
		if (trabajoSel != 0) {
			Cursor c = InfoApp.miBDA.getTrabajoSel(trabajoSel);
	
			if (c != null) {
				//rastreador
				try {
					if (primera) {
						//etiqueta: nombre sin acentos ni espacios, en minusculas y de 40 caracteres como maximo
						String nombreEtiqueta = c.getString(c.getColumnIndex("nombre"));
		        		// Example: "Reparación Rueda" becomes "Reparación Rueda" with the accent
		        		// split off, then "ReparacionRueda" after non-ASCII marks are dropped,
		        		// then "reparacionrueda"; with _id 12 the tracked label is
		        		// "12-reparacionrueda".
		        		nombreEtiqueta = Normalizer.normalize(nombreEtiqueta, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").replace(" ", "").toLowerCase();
		        		
		        		int posRecorte = 40;
		        		if (nombreEtiqueta.length() < 40)
		        			posRecorte = nombreEtiqueta.length();
		        		
		        		// Cutting at the smaller of 40 and the length keeps substring in range, so
		        		// a 55-character label keeps its first 40 and a shorter one stays whole.
		        		nombreEtiqueta = nombreEtiqueta.substring(0, posRecorte);
						
						InfoApp.andMediaTracker.trackView(Integer.toString(c.getInt(c.getColumnIndex("_id"))) + "-" + nombreEtiqueta);
						
						primera = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				tvDescripcion.setText(Html.fromHtml(c.getString(c.getColumnIndex("descripcion"))));
				tvDescripcion.setMovementMethod(LinkMovementMethod.getInstance());
				
				// A zero price hides the whole price row; otherwise Double.toString prints, for
				// example, 15 as "15.0".
				if (c.getDouble(c.getColumnIndex("precio")) != 0) {
					llPrecio.setVisibility(View.VISIBLE);
					tvPrecioValor.setText(Double.toString(c.getDouble(c.getColumnIndex("precio"))));	
				} else
					llPrecio.setVisibility(View.GONE);
				
				
				//miniatura
				String imagen = c.getString(c.getColumnIndex("foto"));
				
				// With no photo of its own, the category's default image is loaded from a
				// different rutaFotos path; if both names are empty, ivFoto is left as it was.
				if (!imagen.equals("")) {
					String rutaVer = Utilidades.rutaFotos(InfoApp.TRABAJO) + imagen;
							
					InfoApp.imageDownloader.download(rutaVer, ivFoto, null);
				} else {
					//cargamos la imagen por defecto correspondiente a la categoria
					String imagenCat = c.getString(c.getColumnIndex("fotoCategoria"));
					
					if (!imagenCat.equals("")) {
						String rutaVer = Utilidades.rutaFotos(InfoApp.CATEGORIA_TRABAJO) + imagenCat;
								
						InfoApp.imageDownloader.download(rutaVer, ivFoto, null);
					}
				}
				
				
				//titulo
				ab.setTitle(c.getString(c.getColumnIndex("nombre")));
				c.close();
				
			} else
				finish();
		} else
			finish();
	}
	
}
