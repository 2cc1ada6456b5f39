/*
 * Side-menu screen of the user's data: name, phone, mobile and address (street, province and town
 * picked from ListaProvincias and ListaPoblaciones, postcode of the town). Saving sends them with
 * setPerfilUsuario and, on success, stores the user the server answers with in the local profile,
 * so that the orders screens know the user and the address. When it was opened from an order
 * (InfoApp.dePedidoADatos), home goes back to the order instead of opening the side menu.
 */
package com.galdadex.akitubike;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.HilosWS;
import com.galdadex.akitubike.db.RespuestaWS;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MisDatos extends SlidingFragmentActivity implements View.OnClickListener {

	private ActionBar ab;
	private EditText etNombre, etTelefono, etMovil, etDir, etCp;
	private Button btProvincia, btPoblacion, btGuardar;
	private int idPoblacion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilidades.inicializaEntorno(this);
		setContentView(R.layout.misdatos);
		setupUI();
		cargarDatos();
		// The province and town lists show only the towns that a shop serves
		new HilosWS.getEstablecimientoPostal(this).execute();
		// The saved town is shown again once the towns and provinces it reads have arrived
		registerReceiver(sincroPoblacion, new IntentFilter(InfoApp.SINCRONIZAR_PROVINCIAS));
		registerReceiver(sincroPoblacion, new IntentFilter(InfoApp.SINCRONIZAR_POBLACIONES));
		new HilosWS.getPoblaciones(this).execute();
		new HilosWS.getProvincias(this).execute();
	}

	private BroadcastReceiver sincroPoblacion = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			muestraPoblacion();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		if (InfoApp.actividadMenu != null && InfoApp.actividadMenu != this) {
			InfoApp.actividadMenu.finish();
		}
		InfoApp.actividadMenu = this;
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
		InfoApp.dePedidoADatos = false;
		unregisterReceiver(sincroPoblacion);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (!InfoApp.dePedidoADatos)
					toggle();
				else
					finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btProvincia:
				startActivityForResult(new Intent(this, ListaProvincias.class), InfoApp.PROVINCIAS);
				break;
			case R.id.btPoblacion:
				startActivityForResult(new Intent(this, ListaPoblaciones.class), InfoApp.POBLACIONES);
				break;
			case R.id.btGuardar:
				new setPerfilUsuario(this).execute();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getExtras() == null)
			return;
		switch (requestCode) {
			case InfoApp.PROVINCIAS:
				InfoApp.provinciaSel = data.getExtras().getInt("idProvincia");
				Cursor cProvincia = InfoApp.miBDA.getProvincia(InfoApp.provinciaSel);
				if (cProvincia != null) {
					btProvincia.setText(cProvincia.getString(cProvincia.getColumnIndex("provincia")));
					cProvincia.close();
				}
				idPoblacion = 0;
				btPoblacion.setText(R.string.poblacion);
				break;
			case InfoApp.POBLACIONES:
				idPoblacion = data.getExtras().getInt("idPoblacion");
				muestraPoblacion();
				break;
		}
	}

	private void setupUI() {
		Utilidades.configuraMenuLateral(this);
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuMisDatos"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);

		etNombre = (EditText) findViewById(R.id.etNombre);
		etTelefono = (EditText) findViewById(R.id.etTelefono);
		etMovil = (EditText) findViewById(R.id.etMovil);
		etDir = (EditText) findViewById(R.id.etDir);
		etCp = (EditText) findViewById(R.id.etCp);
		btProvincia = (Button) findViewById(R.id.btProvincia);
		btProvincia.setOnClickListener(this);
		btPoblacion = (Button) findViewById(R.id.btPoblacion);
		btPoblacion.setOnClickListener(this);
		btGuardar = (Button) findViewById(R.id.btGuardar);
		btGuardar.setOnClickListener(this);
	}

	private void cargarDatos() {
		if (InfoApp.myProfile.getIdPerfil() == 0)
			return;
		etNombre.setText(InfoApp.myProfile.getNombre());
		etTelefono.setText(InfoApp.myProfile.getTelefono());
		etMovil.setText(InfoApp.myProfile.getMovil());
		etDir.setText(InfoApp.myProfile.getDireccion());
		etCp.setText(InfoApp.myProfile.getCp());
		idPoblacion = InfoApp.myProfile.getIdPoblacion();
		muestraPoblacion();
	}

	// Shows the chosen town and its province on the buttons, and the town's postcode
	private void muestraPoblacion() {
		Cursor c = InfoApp.miBDA.getPoblacionProvincia(idPoblacion);
		if (c != null) {
			btPoblacion.setText(c.getString(c.getColumnIndex("poblacion")));
			btProvincia.setText(c.getString(c.getColumnIndex("provincia")));
			InfoApp.provinciaSel = c.getInt(c.getColumnIndex("idprovincia"));
			c.close();
			etCp.setText(InfoApp.miBDA.getPostal(idPoblacion));
		}
	}

	private class setPerfilUsuario extends AsyncTask<String, Void, RespuestaWS> {
		private Context contexto;
		private String nombre, telefono, movil, dir, cp;

		public setPerfilUsuario(Context contexto) {
			this.contexto = contexto;
			nombre = etNombre.getText().toString();
			telefono = etTelefono.getText().toString();
			movil = etMovil.getText().toString();
			dir = etDir.getText().toString();
			cp = etCp.getText().toString();
		}

		@Override
		protected RespuestaWS doInBackground(String... params) {
			return GestionWS.setPerfilUsuario(InfoApp.myProfile.getIdPerfil(), nombre, telefono, movil, dir, cp, idPoblacion);
		}

		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			if (respuesta == null) {
				Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorRespuestaWS) + " " + "setPerfilUsuario", true);
			} else if (!respuesta.getExito() || respuesta.getdatosRespuesta() == null) {
				Utilidades.mensajeToast(contexto, respuesta.getSms(), true);
			} else {
				try {
					JSONObject datos = respuesta.getdatosRespuesta();
					int idPerfil = datos.getInt("id");
					if (InfoApp.miBDA.setPerfilUsuario(idPerfil, nombre, telefono, movil, datos.getString("fechaRegistro"), dir, cp, idPoblacion)) {
						Utilidades.inicializaPerfil(InfoApp.myProfile.getIdPerfilCiego());
						Utilidades.mensajeToast(contexto, getString(R.string.datosGuardados), true);
					} else
						Utilidades.mensajeToast(contexto, getString(R.string.errorInsercionDatos), true);
				} catch (JSONException e) {
					Utilidades.mensajeToast(contexto, e.getMessage(), true);
				}
			}
		}
	}
}
