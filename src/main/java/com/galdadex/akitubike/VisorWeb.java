/*
 * Shows the web page of the "url" extra with the "titulo" extra as the action-bar title. The
 * "home" extra names the screen it was opened from (InfoApp.AYUDA or InfoApp.CONTACTO_CLIENTE),
 * which the home button goes back to.
 */
package com.galdadex.akitubike;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class VisorWeb extends SherlockActivity {

	private ActionBar ab;
	private WebView wvVisor;
	private int home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visorweb);

		Bundle extras = getIntent().getExtras();
		home = extras.getInt("home");

		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(extras.getString("titulo"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);

		wvVisor = (WebView) findViewById(R.id.wvVisor);
		wvVisor.setWebViewClient(new WebViewClient());
		wvVisor.loadUrl(extras.getString("url"));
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
				Intent i = new Intent(this, home == InfoApp.CONTACTO_CLIENTE ? ContactoCliente.class : Ayuda.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
				break;
		}
		return true;
	}
}
