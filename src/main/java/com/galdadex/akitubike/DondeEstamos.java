/*
 * Shows a map screen with the user's own position and every establishment in the local database.
 * Markers are built in `muestraMapa` before the layout is inflated, after any markers left in
 * `InfoApp.markersMapa` are cleared. Intent extras choose which establishment is highlighted and
 * whether the map centers on it. The home button opens the side menu, except when
 * `InfoApp.dePedidoAMapa` is set; then it just closes the screen, and that flag is reset when the
 * screen is destroyed.
 */
package com.galdadex.akitubike;

import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class DondeEstamos extends SlidingFragmentActivity {

	private ActionBar ab;
	private int idEstablecimiento;
	private Cursor c;
	private Boolean centrarPosicion;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Utilidades.inicializaEntorno(this);
	    
	    // Empties the shared marker list first, so markers from an earlier map screen are not
	    // shown again.
	    if (InfoApp.markersMapa != null) {
	    	InfoApp.markersMapa.clear();
	    }
	    
	    Bundle extras = getIntent().getExtras();
	    // Without extras, idEstablecimiento stays 0, so an establishment is highlighted only if
	    // one has id 0.
	    if(extras != null) {
	    	centrarPosicion = extras.getBoolean("centrarPosicion");
	    	idEstablecimiento = extras.getInt("idEstablecimiento");
	    }

		// Markers are added before setContentView inflates the map layout.
		muestraMapa();
		setContentView(R.layout.mapa);
		setupUI();
	    
    }

	@Override
    protected void onResume() {
		super.onResume();
		Utilidades.inicializaEntorno(this);
		if (InfoApp.actividadMenu != null && InfoApp.actividadMenu != this) {
        	InfoApp.actividadMenu.finish();
        }
		InfoApp.actividadMenu = DondeEstamos.this;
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
    	// The flag applies only to this visit; resetting it restores the side-menu behaviour next
    	// time.
    	InfoApp.dePedidoAMapa = false; 
    	super.onDestroy();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case android.R.id.home:
            	// Si se ha entrado desde pedido en curso no mostramos el menú lateral
            	if (!InfoApp.dePedidoAMapa) {
                    toggle();
                } else {
                	finish();
                }
                break;
            default:
                break;
		}
		return true;
	}

	private void setupUI() {	
		Utilidades.configuraMenuLateral(this);
		
		// Preparamos el ActionBar
        ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        ab.setTitle(Utilidades.getStringConf("menuDondeEstamos"));
        ab.setIcon(R.drawable.ic_action_demogeo);
        ab.setHomeButtonEnabled(true);
                
	}
	
	private void muestraMapa() {
    	// Builds the profile from the stored user when none is loaded, since its coordinates are
    	// read next.
    	if (InfoApp.myProfile == null) {
    		Utilidades.inicializaPerfil(Utilidades.getUsuarioConf());
    	}
    	
    	// The own-position marker is added only when both latitude and longitude are known.
    	if (InfoApp.myProfile.getLatitud() != null && InfoApp.myProfile.getLongitud() != null) {
			Utilidades.anyadePuntoMapa(
					InfoApp.myProfile.getLatitud(), 
					InfoApp.myProfile.getLongitud(), 
					getString(R.string.miPosicion), 
					"", "", R.drawable.miposicion, "", 
					null, true, -1, 0,
					true, false, true);
		}
    	
    	c = InfoApp.miBDA.getTodosEstablecimientos(false);
    	
    	if (c != null) {
    		// Iterates from the cursor's current position without calling moveToFirst, so
    		// getTodosEstablecimientos must return the cursor on its first row.
    		while(c.isAfterLast() == false) {
    			int id = c.getInt(c.getColumnIndex("_id"));
    			String telefono = InfoApp.miBDA.getTelefonoEstablecimiento(id);
				// The requested establishment takes its centering from the extras and is the only
				// one added with the second-to-last flag set to true.
				if (id == idEstablecimiento) {
					Utilidades.anyadePuntoMapa(
							c.getDouble(c.getColumnIndex("latitud")), 
							c.getDouble(c.getColumnIndex("longitud")), 
							c.getString(c.getColumnIndex("nombre")), 
							c.getString(c.getColumnIndex("direccion")), 
							telefono, R.drawable.icono_mapa, null, 
							null, centrarPosicion, -1, 0,
							false, true, false);
				} else {
					Boolean centrar = false;
					// A lone establishment is always centered: with getCount() == 1 its marker
					// gets centrar = true even when it was not requested.
					if (c.getCount() == 1) {
						centrar = true;
					}
					Utilidades.anyadePuntoMapa(
							c.getDouble(c.getColumnIndex("latitud")), 
							c.getDouble(c.getColumnIndex("longitud")), 
							c.getString(c.getColumnIndex("nombre")), 
							c.getString(c.getColumnIndex("direccion")), 
							telefono, R.drawable.icono_mapa, null, 
							null, centrar, -1, 0,
							false, false, false);
				}
    			c.moveToNext();
    		}
    		// Closed only after every row has been turned into a marker; it is still kept in field
    		// `c`.
    		c.close();
    	}
		
    }
	
}
