/*
 * Help and about screen hosted in a sliding side menu. Every tappable text and the logo route
 * through one onClick switch, which opens a language-specific page in the in-app web viewer,
 * composes an email, starts the customer contact screen or opens the store listing. On resume it
 * makes itself the single current menu activity by finishing the one recorded before it.
 */
package com.galdadex.akitubike;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.akitubike.db.GestionConexion;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class Ayuda extends SlidingFragmentActivity implements OnClickListener {
	
	private TextView tvAyuda;
	private TextView tvContacto;
	private TextView tvContactoCliente;
	private TextView tvComentarios;
	private TextView tvVersion;
	private TextView tvCopyright;
	private TextView tvTerminos;
	private TextView tvPrivacidad;
	
	private ImageView ivLogoGaldadex;
	
	private ActionBar ab;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		setupUI();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		// Only one side-menu activity is kept alive: the one previously recorded in the shared
		// field is finished, unless it is this same instance, before this one takes its place.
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
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home toggles the sliding menu instead of navigating up; other items fall through
				// to the superclass.
				toggle();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		String ruta;
		Intent i;
		
		switch (v.getId()) {
			case R.id.tvContactoCliente:
				i = new Intent(this, ContactoCliente.class);
				startActivity(i);
				break;
			case R.id.tvAyuda:
				// An empty base path disables the link. Otherwise the URL is the base, then the
				// device language from Utilidades, then ".html": a base ".../ayuda_" with language
				// "es" would give ".../ayuda_es.html".
				if (!InfoApp.rutaAyuda.equals("")) {	
					
					ruta = InfoApp.rutaAyuda + Utilidades.idiomaDispositivo() + ".html";
					InfoApp.andMediaTracker.trackView("/Ayuda");
					
					i = new Intent(this, VisorWeb.class);
					i.putExtra("url", ruta);
					i.putExtra("titulo", getString(R.string.ayudaplicacion));
					i.putExtra("home", InfoApp.AYUDA);
					startActivity(i);
				}
				break;
			case R.id.tvContacto:
				InfoApp.andMediaTracker.trackView("/Contacto");
				Utilidades.enviarCorreo(this, InfoApp.correoContacto);
				break;
			case R.id.tvComentarios:
				// The store is only tried with a connection; without one, a toast reports the
				// connection error.
				if (GestionConexion.tengoConexion(InfoApp.miContexto)) {
					InfoApp.andMediaTracker.trackView("/Comentarios");
					
					try {
						// The market: scheme needs an app that handles it; when none does,
						// ActivityNotFoundException falls back to the web link in InfoCliente.
						startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + Utilidades.appPackage())
						));
						
					} catch (ActivityNotFoundException anf) {
						startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(InfoCliente.linkCompartir)
						));
						
					}
				} else {
					Utilidades.mensajeToast(InfoApp.miContexto, getResources().getString(R.string.errorConexion), true);
				}
				break;
			case R.id.ivLogoGaldadex:
				if (!InfoApp.rutaGaldadex.equals("")) {
										
					ruta = InfoApp.rutaGaldadex;
					InfoApp.andMediaTracker.trackView("/Galdadex");
					
					i = new Intent(this, VisorWeb.class);
					i.putExtra("url", ruta);
					i.putExtra("titulo", getString(R.string.titGaldadex));
					i.putExtra("home", InfoApp.AYUDA);
					startActivity(i);
				}
				break;
			case R.id.tvTerminos:
				// Same URL rule as help: an empty base disables the link, otherwise base + device
				// language + ".html".
				if (!InfoApp.rutaTerminos.equals("")) {	
					
					ruta = InfoApp.rutaTerminos + Utilidades.idiomaDispositivo() + ".html";
					InfoApp.andMediaTracker.trackView("/Terminos");
					
					i = new Intent(this, VisorWeb.class);
					i.putExtra("url", ruta);
					i.putExtra("titulo", getString(R.string.terminos));
					i.putExtra("home", InfoApp.AYUDA);
					startActivity(i);
				}
				break;
			case R.id.tvPrivacidad:
				// Same URL rule again, using the privacy base path.
				if (!InfoApp.rutaPrivacidad.equals("")) {	
					
					ruta = InfoApp.rutaPrivacidad + Utilidades.idiomaDispositivo() + ".html";
					InfoApp.andMediaTracker.trackView("/Privacidad");
					
					i = new Intent(this, VisorWeb.class);
					i.putExtra("url", ruta);
					i.putExtra("titulo", getString(R.string.privacidad));
					i.putExtra("home", InfoApp.AYUDA);
					startActivity(i);
				}
				break;
		}
	}
	
	
	private void setupUI() {
		// The side menu is set up first, and the title is read from the stored "menuAyuda" setting
		// rather than from a string resource.
		Utilidades.configuraMenuLateral(this);
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(Utilidades.getStringConf("menuAyuda"));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		
		tvAyuda = (TextView) findViewById(R.id.tvAyuda);
		tvAyuda.setOnClickListener(this);
		
		tvContacto = (TextView) findViewById(R.id.tvContacto);
		tvContacto.setOnClickListener(this);
		
		tvContactoCliente = (TextView) findViewById(R.id.tvContactoCliente);
		tvContactoCliente.setOnClickListener(this);
		
		tvComentarios = (TextView) findViewById(R.id.tvComentarios);
		tvComentarios.setOnClickListener(this);
		
		ivLogoGaldadex = (ImageView) findViewById(R.id.ivLogoGaldadex);
		ivLogoGaldadex.setOnClickListener(this);
		
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		// The version label combines the app name with the version name reported by Utilidades.
		tvVersion.setText(getString(R.string.app_name) + " " + Utilidades.appVersionName());
		
		tvCopyright = (TextView) findViewById(R.id.tvCopy);
		// Prefixes "@" to whatever text the layout already holds for this view.
		tvCopyright.setText("@" + tvCopyright.getText());
		
		tvTerminos = (TextView) findViewById(R.id.tvTerminos);
		tvTerminos.setOnClickListener(this);
		// The terms and privacy labels are underlined through Utilidades so they read as links.
		Utilidades.subrayarTexto(tvTerminos);
		
		tvPrivacidad = (TextView) findViewById(R.id.tvPrivacidad);
		tvPrivacidad.setOnClickListener(this);
		Utilidades.subrayarTexto(tvPrivacidad);
		
	}
} // Fin ayuda
