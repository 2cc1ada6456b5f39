/*
 * Shows the business contact details (email, phone, website) read from the local database and
 * offers actions on them. The phone and email actions live in the action-bar menu; tapping the
 * website text opens it in `VisorWeb`. The data is reloaded on every resume, and screen start and
 * stop are reported to the tracker.
 */
package com.galdadex.akitubike;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class ContactoCliente extends SherlockActivity implements android.view.View.OnClickListener {

	private TextView tvTelefono;
	private TextView tvCorreo;
	private TextView tvWeb;
	private ImageView ivAvatar;
	
	private ActionBar ab;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.contacto_cliente);
	    setupUI();
    }

	@Override
    protected void onResume() {
	    super.onResume();
	    Utilidades.inicializaEntorno(this);
	    // Loading in onResume rather than onCreate refreshes the fields each time the screen
	    // returns to the front.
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
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menucontactocliente, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:
            finish();
            break;
    	case R.id.menuTelefonoCliente:
    		// Empty text means no phone was loaded (the row is hidden), so the menu item does
    		// nothing and nothing is tracked.
    		if (!tvTelefono.getText().toString().equals("")) {
    			InfoApp.andMediaTracker.trackView("/TelefonoCliente");
    			 Utilidades.llamarTelefono(this, tvTelefono.getText().toString());
    		}
    		break;
    	case R.id.menuCorreoCliente:
    		if (!tvCorreo.getText().toString().equals("")) {
    			InfoApp.andMediaTracker.trackView("/CorreoCliente");
    			 Utilidades.enviarCorreo(this, tvCorreo.getText().toString());
    		}
    		break;
    	default:
    		break;
    	}
    	// Every item counts as handled, including unknown ones, which are never passed to the
    	// superclass.
    	return true;
    }

	@Override
    public void onClick(View view) {
    	switch (view.getId()) {
    		case R.id.tvWeb:
    			String web = tvWeb.getText().toString();
    			if (!web.equals("")) {
    				InfoApp.andMediaTracker.trackView("/WebCliente");
					// The web viewer receives the URL, a title and the fixed `home` value CONTACTO_CLIENTE.
					Intent i = new Intent(this, VisorWeb.class);
					i.putExtra("url", web);
					i.putExtra("titulo", getString(R.string.webCliente));
					i.putExtra("home", InfoApp.CONTACTO_CLIENTE);
					startActivity(i);
    			}
    			break;
    		default:
    			break;
    	}
    }
	
	private void setupUI() {
		// Preparamos el ActionBar
		ab = getSupportActionBar();		 
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		ab.setIcon(R.drawable.ic_action_demogeo);
		ab.setHomeButtonEnabled(true);
		
		tvCorreo = (TextView)findViewById(R.id.tvCorreo);
		tvTelefono = (TextView)findViewById(R.id.tvTelefono);
		tvWeb = (TextView)findViewById(R.id.tvWeb);
		tvWeb.setOnClickListener(this);
		
		ivAvatar = (ImageView)findViewById(R.id.ivAvatar);

		// Scales the avatar to the device width using the app-wide image dimensions.
		Utilidades.ajusteFotoAnchoDisp(this, ivAvatar, InfoApp.anchoImg, InfoApp.altoImg);
	    
	}
	
	private void cargarDatos() {
		// Columns are read without moving the cursor, so getEmpresa must return it already
		// positioned on the company row; a null cursor closes the screen.
		Cursor datos = InfoApp.miBDA.getEmpresa();
		if (datos != null) {
			// A null column hides its view; the view keeps any text set on an earlier resume but
			// stays invisible.
			if (datos.getString(datos.getColumnIndex("email")) != null) {
				tvCorreo.setText(datos.getString(datos.getColumnIndex("email")));
				tvCorreo.setVisibility(TextView.VISIBLE);
			} else {
				tvCorreo.setVisibility(TextView.GONE);
			}

			if (datos.getString(datos.getColumnIndex("telefono")) != null) {
				tvTelefono.setText(datos.getString(datos.getColumnIndex("telefono")));
				tvTelefono.setVisibility(TextView.VISIBLE);
			} else {
				tvTelefono.setVisibility(TextView.GONE);
			}

			String web = datos.getString(datos.getColumnIndex("paginaWeb"));
			if (web != null) {
				tvWeb.setText(web);
				
				// Subrayamos el texto
				Utilidades.subrayarTexto(tvWeb);
			
				tvWeb.setVisibility(TextView.VISIBLE);
			} else {
				tvWeb.setVisibility(TextView.GONE);
			}
			datos.close();
		} else {
			finish();
		}
		
	}
	

}
