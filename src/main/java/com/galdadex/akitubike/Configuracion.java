/*
 * Builds a settings screen with three push-notification checkboxes (offers, orders and notices)
 * and sends the chosen values to the server once the user is done. Each row is shown only when
 * `InfoApp.miBDA.getMenuVisible` reports the matching menu as visible. Each checkbox starts from
 * the stored configuration, which defaults to true. Checkbox listeners update the
 * `pushOferta`/`pushPedido`/`pushAviso` fields and raise `change`. When the home button is
 * pressed, or the activity is destroyed, a pending change starts `setConfiguracionUsuario`. That
 * task calls the web service and, only on success, writes each flag into the local database.
 */
package com.galdadex.akitubike;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class Configuracion extends SlidingFragmentActivity {

	private ActionBar ab;
	
	private RelativeLayout rlOfertas;
	private RelativeLayout rlPedidos;
	private RelativeLayout rlAvisos;
	
	private CheckBox cbPushOfertas;
	private CheckBox cbPushPedido;
	private CheckBox cbPushAviso;
	
	/**
	 * Current values of the three flags: loaded in setupUI, flipped by the checkbox listeners, and
	 * passed by value into the background task when it is created.
	 */
	boolean pushOferta;
	boolean pushPedido;
	boolean pushAviso;
	
	/**
	 * Raised by any checkbox listener and cleared after the home button sends the values, so an
	 * unchanged screen never calls the web service.
	 */
	Boolean change = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferencias);
		setupUI();
	}

	@Override
    protected void onResume() {
        Utilidades.inicializaEntorno(this);
        // Keeps a single side-menu activity alive: whichever one was registered before is finished
        // and this one takes its place.
        if (InfoApp.actividadMenu != null && InfoApp.actividadMenu != this) {
            InfoApp.actividadMenu.finish();
        }
        InfoApp.actividadMenu = Configuracion.this;
        super.onResume();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            case android.R.id.home:
                // Clearing the flag after sending keeps later home presses from resending the same
                // values; toggle() then opens or closes the side menu.
                if (change) {
                    new setConfiguracionUsuario(pushOferta, pushPedido, pushAviso).execute();
                    change = false;
                }
                toggle();
                break;
            default:
                break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    protected void onDestroy() {
		// Covers changes that were not sent through the home button; `change` is not cleared here,
		// since the activity is going away.
		if (change) {
            new setConfiguracionUsuario(pushOferta, pushPedido, pushAviso).execute();
        }
		super.onDestroy();
	};
	
	private void setupUI() {
		Utilidades.configuraMenuLateral(this);
		
		// Preparamos el ActionBar
        ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        ab.setTitle(Utilidades.getStringConf("menuConfiguracion"));
        ab.setIcon(R.drawable.ic_action_demogeo);
        ab.setHomeButtonEnabled(true);
        
        // A flag with no stored value counts as enabled.
        pushOferta = Utilidades.getBooleanConf("pushOferta", true);
        pushPedido = Utilidades.getBooleanConf("pushPedido", true);
        pushAviso = Utilidades.getBooleanConf("pushAviso", true);
        
        rlOfertas = (RelativeLayout)findViewById(R.id.rlOfertas);
        if (InfoApp.miBDA.getMenuVisible("menuOfertas")) {
			rlOfertas.setVisibility(RelativeLayout.VISIBLE);
			findViewById(R.id.firstDivider).setVisibility(RelativeLayout.VISIBLE);
			
	        cbPushOfertas = (CheckBox)findViewById(R.id.cbPushOferta); 
	        // setChecked runs before the listener is attached, so showing the stored value does
	        // not raise `change`.
	        if (pushOferta) {
	        	cbPushOfertas.setChecked(true);
	        } else {
	        	cbPushOfertas.setChecked(false);
	        }
	        cbPushOfertas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					change = true;
					if (!isChecked) {
						pushOferta = false;
					} else {
						pushOferta = true;
					}
				}
	        });
        } else {
			rlOfertas.setVisibility(RelativeLayout.GONE);
			findViewById(R.id.firstDivider).setVisibility(RelativeLayout.GONE);
		}
        
        rlPedidos = (RelativeLayout)findViewById(R.id.rlPedidos);
        if (InfoApp.miBDA.getMenuVisible("menuPedidos")) {
			rlPedidos.setVisibility(RelativeLayout.VISIBLE);
			
	        cbPushPedido = (CheckBox)findViewById(R.id.cbPushPedido); 
	        if (pushPedido) {
	        	cbPushPedido.setChecked(true);
	        } else {
	        	cbPushPedido.setChecked(false);
	        }
	        cbPushPedido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					change = true;
					if (!isChecked) {
						pushPedido = false;
					} else {
						pushPedido = true;
					}
				}
	        });
        } else {
			rlPedidos.setVisibility(RelativeLayout.GONE);
			// With the orders row hidden, the second divider stays only when the offers row above
			// it is shown.
			if (InfoApp.miBDA.getMenuVisible("menuOfertas")) {
				findViewById(R.id.secondDivider).setVisibility(RelativeLayout.VISIBLE);
			} else {
				findViewById(R.id.secondDivider).setVisibility(RelativeLayout.GONE);
			}
		}
        
        rlAvisos = (RelativeLayout)findViewById(R.id.rlAvisos);
        if (InfoApp.miBDA.getMenuVisible("menuAvisos")) {
			rlAvisos.setVisibility(RelativeLayout.VISIBLE);
			
	        cbPushAviso = (CheckBox)findViewById(R.id.cbPushAviso); 
	        if (pushAviso) {
	        	cbPushAviso.setChecked(true);
	        } else {
	        	cbPushAviso.setChecked(false);
	        }
	        cbPushAviso.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					change = true;
					if (!isChecked) {
						pushAviso = false;
					} else {
						pushAviso = true;
					}
				}
	        });
        } else {
			rlAvisos.setVisibility(RelativeLayout.GONE);
		}
        
	}
	
	/**
	 * Sends the three flags in the background; the constructor copies them into the task's own
	 * fields, so later checkbox changes do not alter a request already created.
	 */
	private class setConfiguracionUsuario extends AsyncTask<String, Void, RespuestaWS> {

        private Boolean pushOferta = null;
        private Boolean pushPedido = null;
        private Boolean pushAviso = null;

        public setConfiguracionUsuario(Boolean pPushOferta, Boolean pPushPedido, Boolean pPushAviso) {
            pushOferta = pPushOferta;
            pushPedido = pPushPedido;
            pushAviso = pPushAviso;
        }

        @Override
        protected RespuestaWS doInBackground(String... params) {
            // With no user profile no request is made and null is returned, which onPostExecute
            // reports as a web-service error.
            return (InfoApp.myProfile != null ? GestionWS.setConfiguracionUsuario(pushOferta, pushPedido, pushAviso) : null);
        }

        @Override
        protected void onPostExecute(RespuestaWS respuesta) {
            if (respuesta != null) {
                if (respuesta.getExito()) {
                	// Each flag is saved under its own code; each write runs only if the previous
                	// one succeeded, so at the first failure the remaining flags are left
                	// unwritten and a single error toast is shown.
                	Boolean exito = InfoApp.miBDA.setConfPush(InfoApp.TIPOPUSHOFERTA, pushOferta);
                	if (exito) {
                		exito = InfoApp.miBDA.setConfPush(InfoApp.TIPOPUSHPEDIDO, pushPedido);
                	}
                	if (exito) {
                		exito = InfoApp.miBDA.setConfPush(InfoApp.TIPOPUSHAVISOS, pushAviso);
                	}
                    if (!exito) {
						Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorRespuestaWS) + " " + "setConfiguracionUsuario", true);
                    }
                } else {
                    //Mostrar el sms de error
					Utilidades.mensajeToast(InfoApp.miContexto, respuesta.getSms(), true);
                }
            } else {
				Utilidades.mensajeToast(InfoApp.miContexto, getString(R.string.errorRespuestaWS) + " " + "setConfiguracionUsuario", true);
            }
        }
    }
	
}
