/*
 * Detail screen for one notice, whose id comes from one of two places. When opened from the list,
 * the id is the saved "idAviso" setting. When opened from a push, it is the "idAviso" extra, which
 * is saved and fetched by a web-service task. Local data comes from the database helper, is
 * checked for expiry and is marked read. A "SINCRONIZAR_AVISOS" broadcast re-reads it, and on
 * destroy the saved id is cleared and, after a push, the notices screen is reopened.
 */
package com.galdadex.akitubike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.galdadex.akitubike.db.HilosWS;

public class AvisoDetalle extends SherlockActivity implements DialogInterface.OnClickListener {
	
	private TextView tvTitulo;
	private TextView tvMensaje;
	private TextView tvTienda;
	
	private ImageView ivAvatar;
	private Boolean vengoDePush = false;
	private ActionBar ab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content view is set, so this line
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // Para que salga la barra de progreso en action bar
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aviso_detalle);
		setSupportProgressBarIndeterminateVisibility(true);
		setupUI();
		// Paired with the unregister in onDestroy, so the detail reloads whenever notice
		// synchronisation broadcasts while the screen exists.
		registerReceiver(sincroAvisos, new IntentFilter("SINCRONIZAR_AVISOS"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		// With no extras, the id was stored by the caller and the data is read straight from the
		// database. With extras, the spinner is turned off here only for an id of 0.
		if(getIntent().getExtras() == null) {
			cargarDatos();
			setSupportProgressBarIndeterminateVisibility(false);
		} else {
			vengoDePush = true;
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey("idAviso")) {
				int idAviso = extras.getInt("idAviso");
				// Saving the id lets cargarDatos, also run by the sync broadcast, find this notice
				// later.
				Utilidades.setIntConf("idAviso", idAviso);
				if( idAviso != 0) {
					new HilosWS.getAvisosId(this, this, this).execute(idAviso);
				} else {
					setSupportProgressBarIndeterminateVisibility(false);
				}
			}
		}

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
		
		InfoApp.servicioSel = 0;
		// Clearing the shared selection means a later detail screen opened without extras finishes
		// immediately unless a new id has been stored.
		Utilidades.setIntConf("idAviso", 0);
		
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// hence the catch.
			unregisterReceiver(sincroAvisos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only for screens opened from a push, Aviso is started with CLEAR_TOP and SINGLE_TOP,
		// reusing an instance already on the stack rather than adding another.
		if(vengoDePush) {
			Intent i = new Intent(this, Aviso.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}
		
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The expiry alert's button lands here and closes the screen.
		finish();
	}
	
	private void setupUI () {
		
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		
		tvTitulo = (TextView) findViewById(R.id.tvTitulo);
		tvMensaje = (TextView) findViewById(R.id.tvMensaje);
		tvTienda = (TextView) findViewById(R.id.tvTienda);
		ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
		
		Utilidades.ajusteFotoAnchoDisp(this, ivAvatar, InfoApp.anchoImg, InfoApp.altoImg);
	}
	
	/**
	 * A zero id or a null cursor finishes the screen. Otherwise the title, the HTML message with
	 * clickable links and the store name are shown, and an unread row (leido 0) is marked read.
	 */
	private void cargarDatos() {
		int idAviso = Utilidades.getIntConf("idAviso");
		
		if(idAviso != 0) {
			Cursor c = InfoApp.miBDA.getAvisoSel(idAviso);
			
			if(c != null) {
				
				comprobarAvisoCaducado(c.getString(c.getColumnIndex("fechaFin")));
				tvTitulo.setText(c.getString(c.getColumnIndex("titulo")));
				tvMensaje.setText(Html.fromHtml(c.getString(c.getColumnIndex("mensaje"))));
				tvMensaje.setMovementMethod(LinkMovementMethod.getInstance());
				tvTienda.setText(c.getString(c.getColumnIndex("nombreTienda")));
				
				if(c.getInt(c.getColumnIndex("leido")) == 0) {
					InfoApp.miBDA.setAvisoLeido(idAviso);
				}
				c.close();
				
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	
	private void comprobarAvisoCaducado(String fechaFin) {
		// Both the current time and the end date use the yyyy-MM-dd HH:mm:ss pattern. A result of
		// 0 or 1 shows the expired-notice alert, whose button finishes the screen through onClick,
		// and any other result shows nothing.
		int comp = Utilidades.comparaFechas(Utilidades.fechaHoy("yyyy-MM-dd HH:mm:ss"), fechaFin, "yyyy-MM-dd HH:mm:ss");
		
		switch (comp) {
			case 0:
			case 1:
				Utilidades.mostrarAlert(this, this, R.string.avisoCaducadoTit, R.string.avisoCaducado, R.string.positiveButton, 0, false);
				break;
		}
		
	}
	
	/**
	 * BroadCastReceiver que recarga los datos del aviso al sincronizar los avisos
	 */
	private final BroadcastReceiver sincroAvisos = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			cargarDatos();
		}
	};
} // Fin AvisoDetalle
