/*
 * Side-menu screen of the orders: the order being built (PedidoNuevo) above the orders already
 * sent (PedidosRealizados). Its send item continues the draft to the delivery screen
 * (InfoApp.envioDomicilio 1) or to the pickup screen (2), the screens PedidoResumen goes back to.
 */
package com.galdadex.akitubike;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class Pedidos extends SlidingFragmentActivity {

	private ActionBar ab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilidades.inicializaEntorno(this);
		setContentView(R.layout.pedidos);
		setupUI();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.flPedidoNuevo, new PedidoNuevo())
				.add(R.id.flPedidosRealizados, new PedidosRealizados())
				.commit();
		}
	}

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
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menupedidos, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				toggle();
				return true;
			case R.id.menuEnviarPedido:
				Cursor borrador = InfoApp.miBDA.getPedidoTemp();
				if (borrador != null)
					borrador.close();
				if (borrador != null && InfoApp.envioDomicilio != 0) {
					Intent i = new Intent(this, InfoApp.envioDomicilio == 1 ? PedidoDomicilio.class : PedidoTienda.class);
					startActivity(i);
					finish();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupUI() {
		Utilidades.configuraMenuLateral(this);
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuPedidos"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
	}
}
