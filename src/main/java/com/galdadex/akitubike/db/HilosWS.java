/*
 * Runs web service calls off the UI thread, stores the JSON rows they return in the local database
 * through InfoApp.miBDA, and reports any failure as a toast. Most list tasks follow one path:
 * doInBackground gets a RespuestaWS, checks that it is non-null, successful and carries data,
 * stores each element of a named JSON array, and then saves the response's "fechaSinc" under a
 * per-service key. Their result string is empty on success and holds an error message otherwise,
 * which onPostExecute shows. Some tasks send a broadcast intent after storing, so other screens
 * can reload. The menu, single-notice and single-offer tasks instead return the raw response and
 * parse and store it in onPostExecute on the UI thread; constructors that take an activity turn
 * its progress spinner on, and onPostExecute turns it off.
 */
package com.galdadex.akitubike.db;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockActivity;
import com.galdadex.akitubike.InfoApp;
import com.galdadex.akitubike.R;
import com.galdadex.akitubike.Utilidades;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static nested AsyncTask subclasses and keeps no state of its own; each task instance
 * can be executed once, as AsyncTask requires.
 */
public class HilosWS {

	/**
	 * Syncs towns; a non-empty list sends "SINCRONIZAR_POBLACIONES" after storing.
	 */
	public static class getPoblaciones extends
			android.os.AsyncTask<String, Void, String> {
		/**
		 * Only one of the two activity fields is set, depending on the constructor used; the other
		 * stays null, so onPostExecute checks both.
		 */
		private SlidingFragmentActivity actividadFrag = null;
		private SherlockActivity actividad = null;

		/**
		 * Turns the spinner on while the task is being built, so the task should be created on the
		 * UI thread.
		 */
		public getPoblaciones(SlidingFragmentActivity actividad) {
			this.actividadFrag = actividad;
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}

		}

		public getPoblaciones(SherlockActivity actividad) {
			this.actividad = actividad;
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}

		}

		@Override
		protected String doInBackground(String... args) {
			RespuestaWS respuestaObj = null;
			String sms = "";
			// Blocking network call; it is safe to make here because this method runs on a
			// background thread.
			respuestaObj = GestionWS.getPoblaciones();
			if (respuestaObj != null) {
				if (respuestaObj.getExito()) {
					if (respuestaObj.getdatosRespuesta() != null) {
						try {
							Boolean detallesOK = true;
							// A response without the "poblacion" key is not treated as an error,
							// and its sync date is still recorded below.
							if (respuestaObj.getdatosRespuesta().has("poblacion")) {
								JSONArray poblacion=respuestaObj.getdatosRespuesta().getJSONArray("poblacion");
								for(int i=0;i<poblacion.length();i++){
									JSONObject poblacionAux=poblacion.getJSONObject(i);
									// Rows are written one at a time. A failed row returns at
									// once, so rows stored before it remain and the sync date is
									// not updated.
									detallesOK = InfoApp.miBDA.setPoblaciones(poblacionAux);
									if (!detallesOK) {
										return InfoApp.miContexto.getResources().getString(R.string.errorPoblacion);
									}
								}
								// Reaching this line means every row returned true, so in practice
								// only the array length matters: three towns stored sends one
								// broadcast, and an empty array sends none.
								if(detallesOK && poblacion.length()>0){
									Intent intent = new Intent("SINCRONIZAR_POBLACIONES");
									InfoApp.miContexto.sendBroadcast(intent);
								}
							}
							if (detallesOK) {
								// If "fechaSinc" is missing, getString throws JSONException and
								// the catch returns its message; the rows already stored are kept.
								InfoApp.miBDA.setUltModificacionWS("getPoblaciones",respuestaObj.getdatosRespuesta().getString("fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sms = e.getMessage();
						}

					} else {
						sms = respuestaObj.getSms();
					}
				} else {
					sms = respuestaObj.getSms();
				}
			} else {
				// A null response is reported with the generic service error followed by the
				// service name.
				sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getPoblaciones";
			}
			return sms;
		}

		@Override
		protected void onPostExecute(String sms) {
			// An empty string means success, so no toast is shown.
			if (!sms.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, sms,true);
			}
			// Hides the spinner on whichever activity the constructor received.
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(false);
			}
			if (actividadFrag != null) {
				actividadFrag.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Syncs provinces in the same way as the town task and sends "SINCRONIZAR_PROVINCIAS" when the
	 * list is non-empty.
	 */
	public static class getProvincias extends
			android.os.AsyncTask<String, Void, String> {
		private SherlockActivity actividad = null;
		private SlidingFragmentActivity actividadFrag = null;

		public getProvincias(SherlockActivity actividad) {
			this.actividad = actividad;
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}

		}

		public getProvincias(SlidingFragmentActivity actividad) {
			this.actividadFrag = actividad;
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(true);
			}

		}

		@Override
		protected String doInBackground(String... args) {
			RespuestaWS respuestaObj = null;
			String sms = "";
			respuestaObj = GestionWS.getProvincias();
			if (respuestaObj != null) {
				if (respuestaObj.getExito()) {
					if (respuestaObj.getdatosRespuesta() != null) {
						try {
							Boolean detallesOK = true;
							if (respuestaObj.getdatosRespuesta().has(
									"provincia")) {
								JSONArray provincia = respuestaObj.getdatosRespuesta()
										.getJSONArray("provincia");
								for (int i = 0; i < provincia.length(); i++) {
									JSONObject provinciaAux = provincia.getJSONObject(i);
									detallesOK = InfoApp.miBDA.setProvincias(provinciaAux);
									if (!detallesOK) {
										// A failed row gives a province-specific message rather
										// than the generic service error.
										return InfoApp.miContexto.getResources().getString(R.string.errorProvinciaWS);
									}
								}
								if(detallesOK && provincia.length()>0){
									Intent intent = new Intent("SINCRONIZAR_PROVINCIAS");
									InfoApp.miContexto.sendBroadcast(intent);
								}
							}
							if (detallesOK) {
								InfoApp.miBDA.setUltModificacionWS("getProvincias",respuestaObj.getdatosRespuesta().getString("fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sms = e.getMessage();
						}

					} else {
						sms = respuestaObj.getSms();
					}
				} else {
					sms = respuestaObj.getSms();
				}
			} else {
				sms = InfoApp.miContexto.getResources().getString(R.string.errorRespuestaWS) + " " + "getProvincias";
			}
			return sms;
		}

		@Override
		protected void onPostExecute(String sms) {
			if (!sms.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, sms,true);
			}
			if (actividad != null) {
				actividad.setSupportProgressBarIndeterminateVisibility(false);
			}
			if (actividadFrag != null) {
				actividadFrag.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Syncs notices. After their date is recorded, expired notices are deleted.
	 */
	public static class getAvisos extends
			AsyncTask<String, Void, String> {
		public getAvisos(Context context) {
		}

		@Override
		protected String doInBackground(String... args) {
			RespuestaWS respuestaObj = null;
			String sms = "";
			respuestaObj = GestionWS.getAvisos();
			if (respuestaObj != null) {
				if (respuestaObj.getExito()) {
					if (respuestaObj.getdatosRespuesta() != null) {
						try {
							Boolean detallesOK = true;
							if (respuestaObj.getdatosRespuesta().has("aviso")) {
								JSONArray aviso=respuestaObj.getdatosRespuesta().getJSONArray("aviso");
								for(int i=0;i<aviso.length();i++){
									JSONObject avisoAux=aviso.getJSONObject(i);
									detallesOK = InfoApp.miBDA.setAviso(avisoAux);
									if (!detallesOK) {
										// A failed notice row is reported with the generic service
										// error and the service name.
										sms= InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getAvisos";
										return sms;
									}
								}
								//Notificamos a los listeners de Broadcast
								if(detallesOK && aviso.length()>0){
									Intent intent = new Intent("SINCRONIZAR_AVISOS");
									InfoApp.miContexto.sendBroadcast(intent);
								}
							}
							if (detallesOK) {
								InfoApp.miBDA.setUltModificacionWS("getAvisos",respuestaObj.getdatosRespuesta().getString("fechaSinc"));
								// The purge runs only after the date has been saved. A missing
								// "fechaSinc" throws first, so the purge is skipped for that run.
								InfoApp.miBDA.borradoAvisosCaducados();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sms = e.getMessage();
						}

					} else {
						sms = respuestaObj.getSms();
					}
				} else {
					sms = respuestaObj.getSms();
				}
			} else {
				sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getAvisos";
			}
			return sms;
		}

		@Override
		protected void onPostExecute(String sms) {
			if (!sms.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, sms,true);
			}
		}
	}
	
	/**
	 * Reads the same "establecimiento" key as getEstablecimientos but stores each element with
	 * setEstablecimientoPostal. It sends no broadcast.
	 */
	public static class getEstablecimientoPostal  extends
	android.os.AsyncTask<String, Void, String>{
		public getEstablecimientoPostal(Context context) {
		}

		@Override
		protected String doInBackground(String... args) {
			RespuestaWS respuestaObj = null;
			String sms = "";
			respuestaObj = GestionWS.getEstablecimientoPostal();
			if (respuestaObj != null) {
				if (respuestaObj.getExito()) {
					if (respuestaObj.getdatosRespuesta() != null) {
						try {
							Boolean detallesOK = true;
							if (respuestaObj.getdatosRespuesta().has("establecimiento")) {
								JSONArray establecimientoPostal=respuestaObj.getdatosRespuesta().getJSONArray("establecimiento");
								for(int i=0;i<establecimientoPostal.length();i++){
									JSONObject establecimientoAux=establecimientoPostal.getJSONObject(i);
									detallesOK = InfoApp.miBDA.setEstablecimientoPostal(establecimientoAux);
									if (!detallesOK) {
										sms= InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getEstablecimientoCPostales";
										return sms;
									}
								}
							}
							if(detallesOK){
								// The date key is "getEstablecimientoCPostales", not the class
								// name; any code that reads this date must use the same key.
								InfoApp.miBDA.setUltModificacionWS("getEstablecimientoCPostales",respuestaObj.getdatosRespuesta().getString("fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sms = e.getMessage();
						}

					} else {
						sms = respuestaObj.getSms();
					}
				} else {
					sms = respuestaObj.getSms();
				}
			} else {
				sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getEstablecimientoCPostales";
			}
			return sms;
		}

		@Override
		protected void onPostExecute(String sms) {
			if (!sms.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, sms,true);
			}
		}
	}
	
	/**
	 * Has no explicit constructor. It syncs establishments with setEstablecimiento and sends no
	 * broadcast.
	 */
	public static class getEstablecimientos extends
	android.os.AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			RespuestaWS respuestaObj = null;
			String sms = "";
			respuestaObj = GestionWS.getEstablecimientos();
			if (respuestaObj != null) {
				if (respuestaObj.getExito()) {
					if (respuestaObj.getdatosRespuesta() != null) {
						try {
							Boolean detallesOK = true;
							if (respuestaObj.getdatosRespuesta().has("establecimiento")) {
								JSONArray establecimiento=respuestaObj.getdatosRespuesta().getJSONArray("establecimiento");
								for(int i=0;i<establecimiento.length();i++){
									JSONObject establAux=establecimiento.getJSONObject(i);
									detallesOK = InfoApp.miBDA.setEstablecimiento(establAux);
									if (!detallesOK) {
										return InfoApp.miContexto.getResources().getString(R.string.errorEstablecimiento);
									}
								}
							}
							if (detallesOK) {
								// Recorded under "getTodosEstablecimientos", which differs from
								// both the class name and the name used in this task's error
								// message.
								InfoApp.miBDA.setUltModificacionWS("getTodosEstablecimientos",respuestaObj.getdatosRespuesta().getString("fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sms = e.getMessage();
						}

					} else {
						sms = respuestaObj.getSms();
					}
				} else {
					sms = respuestaObj.getSms();
				}
			} else {
				sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getEstablecimientos";
			}
			return sms;
		}

		@Override
		protected void onPostExecute(String sms) {
			if (!sms.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, sms,true);
			}
		}
	}
	
	/**
	 * Syncs establishment opening hours from the "horario" array, following the same
	 * store-then-date sequence.
	 */
	public static class getEstablecimientoHorarios extends
	android.os.AsyncTask<String, Void, String> {
public getEstablecimientoHorarios(Context context) {
}

@Override
protected String doInBackground(String... args) {
RespuestaWS respuestaObj = null;
String sms = "";
respuestaObj = GestionWS.getEstablecimientoHorarios();
if (respuestaObj != null) {
if (respuestaObj.getExito()) {
	if (respuestaObj.getdatosRespuesta() != null) {
		try {
			Boolean detallesOK = true;
			if (respuestaObj.getdatosRespuesta().has("horario")) {
				JSONArray horario=respuestaObj.getdatosRespuesta().getJSONArray("horario");
				for(int i=0;i<horario.length();i++){
					JSONObject horarioAux=horario.getJSONObject(i);
					detallesOK = InfoApp.miBDA.setEstablecimientoHorario(horarioAux);
					if (!detallesOK) {
						sms= InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getEstablecimientoHorarios";
						return sms;
					}
				}
			}
			if(detallesOK){
				InfoApp.miBDA.setUltModificacionWS("getEstablecimientoHorarios",respuestaObj.getdatosRespuesta().getString("fechaSinc"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sms = e.getMessage();
		}

	} else {
		sms = respuestaObj.getSms();
	}
} else {
	sms = respuestaObj.getSms();
}
} else {
sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getEstablecimientoHorarios";
}
return sms;
}

@Override
protected void onPostExecute(String sms) {
	if (!sms.equals("")) {
		Utilidades.mensajeToast(InfoApp.miContexto, sms,true);
	}
}
}

/**
 * Syncs establishment holidays from the "festivo" array, following the same store-then-date
 * sequence.
 */
public static class getEstablecimientoFestivos extends
android.os.AsyncTask<String, Void, String> {
public getEstablecimientoFestivos(Context context) {
}

@Override
protected String doInBackground(String... args) {
RespuestaWS respuestaObj = null;
String sms = "";
respuestaObj = GestionWS.getEstablecimientoFestivos();
if (respuestaObj != null) {
if (respuestaObj.getExito()) {
 if (respuestaObj.getdatosRespuesta() != null) {
	try {
		Boolean detallesOK = true;
		if (respuestaObj.getdatosRespuesta().has("festivo")) {
			JSONArray festivo=respuestaObj.getdatosRespuesta().getJSONArray("festivo");
			for(int i=0;i<festivo.length();i++){
				JSONObject festivoAux=festivo.getJSONObject(i);
				detallesOK = InfoApp.miBDA.setEstablecimientoFestivo(festivoAux);
				if (!detallesOK) {
					sms= InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getEstablecimientoFestivos";
					return sms;
				}
			}
		}
		if(detallesOK){
			InfoApp.miBDA.setUltModificacionWS("getEstablecimientoFestivos",respuestaObj.getdatosRespuesta().getString("fechaSinc"));
		}
	} catch (JSONException e) {
		e.printStackTrace();
		sms = e.getMessage();
	}

} else {
	sms = respuestaObj.getSms();
}
} else {
sms = respuestaObj.getSms();
}
} else {
sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getEstablecimientoFestivos";
}
return sms;
}

@Override
protected void onPostExecute(String sms) {
if (!sms.equals("")) {
	Utilidades.mensajeToast(InfoApp.miContexto, sms,true);
}
}
}
	
	/**
	 * Only the network call runs in the background. Clearing, storing and dating the menu happen
	 * in onPostExecute on the UI thread.
	 */
	public static class getMenuConfiguracion  extends
	AsyncTask<String, Void, RespuestaWS> {
/**
 * Used for every message string and toast in onPostExecute, so it must be non-null, including on
 * the failure paths.
 */
private Context contexto;


public getMenuConfiguracion(Context contexto) {
this.contexto = contexto;
}


@Override
protected RespuestaWS doInBackground(String... args) {
return GestionWS.getMenuConfiguracion();
}

@Override
protected void onPostExecute(RespuestaWS respuestaObj) {
	String sms = "";
	if (respuestaObj != null) {
		if (respuestaObj.getExito()) {
			if (respuestaObj.getdatosRespuesta() != null) {
				try {
					Boolean detallesOK = true;
					if (respuestaObj.getdatosRespuesta().has("menu")) {
						//Borrado menu para establecerlo de nuevo
					   InfoApp.miBDA.reseteaMenu();
						JSONArray menu=respuestaObj.getdatosRespuesta().getJSONArray("menu");
						for(int i=0;i<menu.length();i++){
							JSONObject menuAux=menu.getJSONObject(i);
							// The loop keeps going after a failed item; any failed item keeps
							// detallesOK false, so the date is not recorded.
							if (!InfoApp.miBDA.setMenuConfiguracion(menuAux)) {
								detallesOK = false;
								sms = contexto.getString(R.string.errorRespuestaWS) + " " + "getMenuConfiguracion";
								// Each failed item shows its own toast, so two failing items
								// produce two identical messages.
								Utilidades.mensajeToast(contexto, sms,true);
							}
						}
					}
					// When "menu" is absent, the stored menu is left as it was, but the date is
					// still recorded.
					if(detallesOK){
						InfoApp.miBDA.setUltModificacionWS("getMenuConfiguracion",respuestaObj.getdatosRespuesta().getString("fechaSinc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sms = e.getMessage();
					Utilidades.mensajeToast(contexto, sms,true);
				}

			} else {
				sms = respuestaObj.getSms();
				Utilidades.mensajeToast(contexto, sms,true);
			}
		} else {
			sms = respuestaObj.getSms();
			Utilidades.mensajeToast(contexto, sms,true);
		}
	} else {
		sms = contexto.getString(R.string.errorRespuestaWS) + " "	+ "getMenuConfiguracion";
		Utilidades.mensajeToast(contexto, sms,true);
	}
}
}
	
	/**
	 * Sends the profile version. On success, the current app version name is saved in config under
	 * "versionName".
	 */
	public static class setPerfilCiegoVersion  extends
	AsyncTask<String, Void, RespuestaWS> {

	@Override
	protected RespuestaWS doInBackground(String... args) {
		return GestionWS.setPerfilCiegoVersion();
	}

	@Override
	protected void onPostExecute(RespuestaWS respuestaObj) {
		// A null response returns without any message, unlike the other tasks.
		if (respuestaObj != null) {
			Boolean detallesOK=true;
			if (!respuestaObj.getExito()) {
				detallesOK = false;
			}
			else{
				//Almacenamos en config
				Utilidades.setStringConf("versionName",InfoApp.APP_VERSION_NAME);
			}
			if(!detallesOK){
				Utilidades.mensajeToast(InfoApp.miContexto,InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "setPerfilCiegoVersion",true);
			}
		}
	}
}
	
	/**
	 * Sends the profile language and reacts only to a non-null, unsuccessful response, with a
	 * language-specific toast.
	 */
	public static class actualizaIdiomaPerfil extends AsyncTask<String, Void, RespuestaWS> {

		@Override
		protected RespuestaWS doInBackground(String... args) {
			return GestionWS.setPerfilCiegoIdioma();
		}

		@Override
		protected void onPostExecute(RespuestaWS response) {
			String sms="";
			if (response != null) {
				Boolean detallesOK=true;
				if (!response.getExito()) {
					detallesOK = false;
				}
				if(!detallesOK){
					sms=InfoApp.miContexto.getResources().getString(R.string.errorPerfilCiegoIdioma);
					Utilidades.mensajeToast(InfoApp.miContexto,sms,true);
				}
			}
		}
	}
	
	
	/**
	 * Syncs company data from the "empresa" array. It sends no broadcast.
	 */
	public static class getEmpresa extends android.os.AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			RespuestaWS respuestaObj = null;
			String sms = "";
			respuestaObj = GestionWS.getEmpresa();
			if (respuestaObj != null) {
				if (respuestaObj.getExito()) {
					if (respuestaObj.getdatosRespuesta() != null) {
						try {
							Boolean detallesOK = true;
							if (respuestaObj.getdatosRespuesta().has("empresa")) {
								JSONArray empresa=respuestaObj.getdatosRespuesta().getJSONArray("empresa");
								for(int i=0;i<empresa.length();i++){
									JSONObject empresaAux=empresa.getJSONObject(i);
									detallesOK = InfoApp.miBDA.setEmpresa(empresaAux);
									if (!detallesOK) {
										sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getEmpresa";
										return sms;
									}
								}
							}
							if (detallesOK) {
								InfoApp.miBDA.setUltModificacionWS("getEmpresa",respuestaObj.getdatosRespuesta().getString("fechaSinc"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sms = e.getMessage();
						}

					} else {
						sms = respuestaObj.getSms();
					}
				} else {
					sms = respuestaObj.getSms();
				}
			} else {
				sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getEmpresa";
			}
			return sms;
		}

		@Override
		protected void onPostExecute(String sms) {
			if (!sms.equals("")) {
				Utilidades.mensajeToast(InfoApp.miContexto, sms,true);
			}
		}
	}

	/**
	 * Fetches a single notice by id and stores it; the id is passed as the first argument to
	 * execute.
	 */
	public static class getAvisosId extends AsyncTask<Integer, Void, RespuestaWS> {
	
		private int idAviso;
		private Context contexto;
		/**
		 * When non-null, this listener is attached to the "expired notice" dialog; when null, a
		 * missing notice is handled silently.
		 */
		private DialogInterface.OnClickListener listener;
        private SherlockActivity actividad;

        //Constructor desde activity que pone progressBarIndeterminate
		public getAvisosId(Context contexto, SherlockActivity actividad,
				DialogInterface.OnClickListener listener) {
			this.contexto = contexto;
			this.listener = listener;
			this.actividad=actividad;
			if(actividad!=null){
	            actividad.setSupportProgressBarIndeterminateVisibility(true);
	        }

		}

		
		@Override
		protected RespuestaWS doInBackground(Integer... args) {
			RespuestaWS respuestaObj = null;
			// The task must be executed with at least one argument; with none, args[0] throws.
			this.idAviso = args[0];
			//Solicitamos la info del WS
			respuestaObj=GestionWS.getAvisosId(idAviso);
			return respuestaObj;
		}

		@Override
		protected void onPostExecute(RespuestaWS respuestaObj) {
			String sms="";
			if (respuestaObj != null) {
				if (respuestaObj.getExito()) {
					if (respuestaObj.getdatosRespuesta() != null) {
						try {
							Boolean detallesOK = true;
							if (respuestaObj.getdatosRespuesta().has("aviso")) {
								JSONArray aviso=respuestaObj.getdatosRespuesta().getJSONArray("aviso");
								// Only the first element is used. An empty array makes
								// getJSONObject(0) throw JSONException, which is shown as a toast.
								JSONObject avisoUbicado=aviso.getJSONObject(0);
								// The database write happens here on the UI thread, because
								// onPostExecute receives the raw response.
								detallesOK = InfoApp.miBDA.setAviso(avisoUbicado);
								if (!detallesOK) {
									Utilidades.mensajeToast(InfoApp.miContexto,contexto.getString(R.string.errorRespuestaWS) + " " + "getAvisosId",true);
								}
							}else{
								//No hay aviso
								detallesOK = false;
								// A response without "aviso" is treated as an expired or removed
								// notice, and nothing is broadcast.
								if(listener!=null){

									// Y avisamos con un dialog
									Utilidades.mostrarAlert(contexto,listener,R.string.avisoCaducadoTit,R.string.avisoCaducado,R.string.positiveButton,0,false);
								}
							}
							//Ya debemos tener en la BD la info correspondiente
							if(detallesOK){
								//Notificamos a los listeners de Broadcast
								Intent intent = new Intent("SINCRONIZAR_AVISOS");
								// The broadcast uses the constructor's context rather than
								// InfoApp.miContexto, so that context must be non-null.
								contexto.sendBroadcast(intent);
							}							
						} catch (JSONException e) {
							Utilidades.mensajeToast(InfoApp.miContexto,e.getMessage(),true);
							e.printStackTrace();
						}
					} else {
						sms = respuestaObj.getSms();
						Utilidades.mensajeToast(InfoApp.miContexto,sms,true);
					}
				} else {
					sms = respuestaObj.getSms();
					Utilidades.mensajeToast(InfoApp.miContexto,sms,true);
				}
			} else {
				sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getAvisosId";
				Utilidades.mensajeToast(InfoApp.miContexto,sms,true);
			}
			// Placed after all branches, so the spinner is hidden on success and on every reported
			// failure.
			if(actividad!=null){
				actividad.setSupportProgressBarIndeterminateVisibility(false);
	        }
		}
	}
	
	/**
	 * Fetches a single offer by id, stores it, and tells the user through a dialog when it no
	 * longer exists.
	 */
	public static class getIdOferta extends AsyncTask<Integer, Void, RespuestaWS> {

		private int idOferta;
		private Context contexto;
		private DialogInterface.OnClickListener listener;
        private SherlockActivity actividad;
        /**
         * Passed to setOferta and also required for the broadcast below.
         */
        private Boolean pushEnviado;

        //Constructor desde activity que pone progressBarIndeterminate
		public getIdOferta(Context contexto, SherlockActivity actividad,
				DialogInterface.OnClickListener listener,Boolean pushEnviado) {
			this.contexto = contexto;
			this.listener = listener;
			this.actividad=actividad;
			this.pushEnviado=pushEnviado;
			if(actividad!=null){
	            actividad.setSupportProgressBarIndeterminateVisibility(true);
	        }
		}

		@Override
		protected RespuestaWS doInBackground(Integer... args) {
			RespuestaWS respuestaObj = null;
			// As with notices, the offer id comes from the first execute argument, which must be
			// present.
			this.idOferta = args[0];
			//Solicitamos la info del WS
			respuestaObj=GestionWS.getOfertasPush(idOferta);
			return respuestaObj;
		}

		@Override
		protected void onPostExecute(RespuestaWS respuestaObj) {
			String sms = "";
			if (respuestaObj != null) {
				if (respuestaObj.getExito()) {
					if (respuestaObj.getdatosRespuesta() != null) {
						try {
							Boolean detallesOK = true;
							if (respuestaObj.getdatosRespuesta().has("oferta")) {
								JSONArray oferta=respuestaObj.getdatosRespuesta().getJSONArray("oferta");
								// Only the first offer is used, and an empty array is reported
								// through the JSONException toast.
								JSONObject ofertaUbicada=oferta.getJSONObject(0); 
								detallesOK = InfoApp.miBDA.setOferta(ofertaUbicada,pushEnviado);
								if (!detallesOK) {
									Utilidades.mensajeToast(InfoApp.miContexto,InfoApp.miContexto.getResources().getString(R.string.errorOfertaSeleccionada),true);
								}
							}else{
								detallesOK = false;
								if(listener!=null){
									// Y avisamos con un dialog
									Utilidades.mostrarAlert(contexto,listener,R.string.ofertaCaducadaT,R.string.ofertaCaducada,R.string.positiveButton,0,false);
								}
							}
							//Ya debemos tener en la BD la info correspondiente
							if(detallesOK && pushEnviado && InfoApp.miBDA.getOfertaId(idOferta)){
								//Notificamos a los listeners de Broadcast
								Intent intent = new Intent("SINCRONIZAR_OFERTA");
								// Reached only when the offer was stored, pushEnviado is true and
								// getOfertaId(idOferta) returns true. For example, with
								// pushEnviado false the offer is stored but no broadcast is sent.
								contexto.sendBroadcast(intent);
							}
						} catch (JSONException e) {
							Utilidades.mensajeToast(InfoApp.miContexto,e.getMessage(),true);
							e.printStackTrace();
						}
					} else {
						sms = respuestaObj.getSms();
						Utilidades.mensajeToast(InfoApp.miContexto,sms,true);
					}
				} else {
					sms = respuestaObj.getSms();
					Utilidades.mensajeToast(InfoApp.miContexto,sms,true);
				}
			} else {
				// The message names the "getOfertasPush" service call rather than this class.
				sms = InfoApp.miContexto.getString(R.string.errorRespuestaWS) + " " + "getOfertasPush";
				Utilidades.mensajeToast(InfoApp.miContexto,sms,true);
			}
			if(actividad!=null){
				actividad.setSupportProgressBarIndeterminateVisibility(false);
	        }
		}
	}
	
	/**
	 * Sends a statistic for an offer id and type fixed at construction; the execute arguments are
	 * ignored.
	 */
	public static class setEstadisticaOferta extends AsyncTask<String, Void, RespuestaWS> {
		int idOferta;
		int idTipo;


		public setEstadisticaOferta(int id,int tipo) {
			this.idOferta = id;
			this.idTipo=tipo;
		}

		@Override
		protected RespuestaWS doInBackground(String... args) {
			return GestionWS.setEstadisticaOferta(idOferta, idTipo);
		}

		@Override
		protected void onPostExecute(RespuestaWS respuestaObj) {
			if (respuestaObj != null) {
				if (!respuestaObj.getExito()) {
					// A failed response passes false as the last toast argument, while the
					// null-response toast below passes true.
					Utilidades.mensajeToast(InfoApp.miContexto,InfoApp.miContexto.getResources().getString(R.string.errorEstadisticaOferta),false);
				}
			}else{
				Utilidades.mensajeToast(InfoApp.miContexto,InfoApp.miContexto.getResources().getString(R.string.errorRespuestaWS) + " " + "setEstadisticaOferta",true);
			}
		}
	}
}
