/*
 * Side-menu screen of the notices: the device's notice code (AvisoCodigo) above the list of
 * notices (AvisoLista). Like the other menu screens it closes the previous one on resume, and
 * its home button opens the side menu.
 */
package com.galdadex.akitubike;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class Aviso extends SlidingFragmentActivity {

	private ActionBar ab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilidades.inicializaEntorno(this);
		setContentView(R.layout.aviso);
		setupUI();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.add(R.id.flAvisoCodigo, new AvisoCodigo())
				.add(R.id.flAvisoLista, new AvisoLista())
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
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				toggle();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupUI() {
		Utilidades.configuraMenuLateral(this);
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuAvisos"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
	}
}
