/*
 * Fragment that displays the user's notice code held in the shared profile. When the profile holds
 * an empty code, it starts a background task that asks the web service for one and stores it
 * through the database helper. It then shows the profile's value in the label. Every failure along
 * the way surfaces as a toast rather than an exception.
 */
package com.galdadex.akitubike;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.galdadex.akitubike.db.GestionWS;
import com.galdadex.akitubike.db.RespuestaWS;

import org.json.JSONException;

public class AvisoCodigo extends SherlockFragment {
	
	private TextView tvCodigoAviso;
	private View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.aviso_codigo, container, false);
		setupUI(v);
		InfoApp.andMediaTracker.trackView("/AvisoCodigo");
		return v;
	}
	
	private void setupUI(View v) {
		tvCodigoAviso = (TextView) v.findViewById(R.id.tvCodigoAviso);
		
		if (InfoApp.myProfile != null && InfoApp.myProfile.getCodAviso() == null)
			InfoApp.myProfile.setCodAviso("");
		
		if( InfoApp.myProfile != null) {
		
			if( ! InfoApp.myProfile.getCodAviso().equals("") ) {
				tvCodigoAviso.setText(InfoApp.myProfile.getCodAviso());
			} else {
				// The hosting activity is passed so the task can still show toasts after the web
				// call; no parameters are given because doInBackground ignores them.
				new getCodAviso(getActivity()).execute();
			}
		
		}
		
	}
	
	// ------ ASYNCTASKS -------- //
	
	/**
	 * Hilo que obtiene el código de aviso del cliente
	 */
	private class getCodAviso extends AsyncTask<String, String, RespuestaWS> {
		
		private Context contexto;
		
		public getCodAviso(Context contexto) {
			this.contexto = contexto;
		}

		@Override
		protected RespuestaWS doInBackground(String... params) {
			// Runs off the main thread; its result, which may be null, is handed to onPostExecute
			// on the UI thread.
			return GestionWS.getCodAviso();
		}
		
		@Override
		protected void onPostExecute(RespuestaWS respuesta) {
			
			// A null response is dropped silently, while an unsuccessful one shows the generic
			// web-service error tagged "getCodAviso". A successful response with no data, or
			// without the "codAviso" key, shows the server's own message instead.
			if(respuesta != null) {
			
				if(respuesta.getExito()) {
				
					if(respuesta.getdatosRespuesta() != null) {
						Boolean OKGuardar = true;
						
						if(respuesta.getdatosRespuesta().has("codAviso")) {
							try {
								String codAviso = respuesta.getdatosRespuesta().getString("codAviso");
								
								// The helper's boolean result picks the branch: false reports the
								// generic error, and true refreshes the label only if both the
								// view and the profile still exist.
								OKGuardar = InfoApp.miBDA.setCodAviso(codAviso);

								if(OKGuardar == false) {
									Utilidades.mensajeToast(contexto, contexto.getString(R.string.errorRespuestaWS) + " " + "getCodAviso", true);
								} else {
									if( tvCodigoAviso != null && InfoApp.myProfile != null ) {
										tvCodigoAviso.setText(InfoApp.myProfile.getCodAviso());
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed "codAviso" value is reported to the user by the
								// exception's message.
								Utilidades.mensajeToast(contexto, e.getMessage(), true);
							}
							
						} else {
							Utilidades.mensajeToast(contexto, respuesta.getSms(), true);
						}
						
					} else {
						Utilidades.mensajeToast(contexto, respuesta.getSms(), true);
					}
					
				} else {
					Utilidades.mensajeToast(contexto, contexto.getString(R.string.errorRespuestaWS) + " " + "getCodAviso", true);
				}
			
			}
			
		}
	} // Fin getCodAviso
	
}
