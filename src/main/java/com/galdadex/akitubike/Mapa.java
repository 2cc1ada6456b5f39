/*
 * Activity that prepares the shared map data and then shows the map screen. On creation it sets up
 * the environment and clears the shared marker index. When both of the user's coordinates are
 * known, it queues the user's own position as a map point. It then inflates the layout and
 * configures the action bar, whose home button closes the screen.
 */
package com.galdadex.akitubike;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class Mapa extends SherlockFragmentActivity {

	private ActionBar ab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Utilidades.inicializaEntorno(this);

		if (InfoApp.markersMapa != null)
			InfoApp.markersMapa.clear();
		
		getIntent().getExtras();
		
		// Both coordinates must be non-null, otherwise no own-position point is queued.
		if (InfoApp.myProfile.getLatitud() != null && InfoApp.myProfile.getLongitud() != null)
			Utilidades.anyadePuntoMapa(InfoApp.myProfile.getLatitud(), InfoApp.myProfile.getLongitud(), getString(R.string.miPosicion), "", "", R.drawable.miposicion, "", null, false, -1, 0, false, false, true);
		
		setContentView(R.layout.mapa);
		
        setupUI();
	}
	
    private void setupUI(){
    	ab = getSupportActionBar();
    	ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
    	ab.setTitle(getString(R.string.menuMapa));
    	ab.setIcon(R.drawable.ic_action_demogeo);
    	ab.setHomeButtonEnabled(true);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
   
    	// Only the home item is handled, yet every item is reported as consumed by returning true.
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			finish();
        			break;
	    	}
    	
    	return true;
    }
    
    @Override
	protected void onResume() {
    	
		super.onResume();
	}
}
