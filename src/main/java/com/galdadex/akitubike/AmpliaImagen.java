/*
 * Shows one image at full device width, taken from the launching intent's extras. If "tipo" is 0,
 * "foto" is a drawable resource id, sized with the app-wide default image dimensions. If "tipo" is
 * 1, "foto" is a key into the image downloader's cache, sized from the bitmap itself. The action
 * bar's home button closes the screen.
 */
package com.galdadex.akitubike;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

public class AmpliaImagen extends SherlockActivity {
	
	private ActionBar ab;
	private ImageView ivFoto;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.ampliafoto);
		setupUI();
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}
	
	
	private void setupUI() {
		ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(getString(R.string.imagen));
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		// Without a "foto" extra, or with a "tipo" other than 0 or 1, the screen stays open with
		// an empty view.
		if (extras != null && extras.containsKey("foto")) {
			ivFoto = (ImageView) findViewById(R.id.ivFoto);
			switch(extras.getInt("tipo")) {
				case 0: // De los recursos de la app
					Utilidades.ajusteFotoAnchoDisp(this, ivFoto, InfoApp.anchoImg, InfoApp.altoImg);
					ivFoto.setImageResource(extras.getInt("foto"));
					break;
				case 1: // De internet
					// Only the cache is consulted and nothing is downloaded here, so a cache miss
					// finishes the screen at once.
					Bitmap bm = InfoApp.imageDownloader.getBitmapFromCache(extras.getString("foto"));
					if (bm != null) {
						Utilidades.ajusteFotoAnchoDisp(this, ivFoto, bm.getWidth(), bm.getHeight());
						ivFoto.setImageBitmap(bm);
					} else {
						finish();
					}
					break;
			}
		}
	}
	
}
