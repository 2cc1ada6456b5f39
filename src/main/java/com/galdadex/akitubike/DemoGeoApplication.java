/*
 * Application object that creates the app-wide services once per process and exposes them. Every
 * setter stores its value and also copies it into the matching static field of `InfoApp`, which
 * the rest of the app reads. onCreate fills these in sequence: context, package and version,
 * tracker, web root, config and database names, sync action names, language, database and image
 * downloader.
 */
package com.galdadex.akitubike;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galdadex.akitubike.components.ImageDownloader;
import com.galdadex.akitubike.db.Yecla33db;
import com.galdadex.andmedia.AndMedia;

public class DemoGeoApplication extends Application {

	private String appVersionName;
	private String appPackage;
	private ImageDownloader imageDownloader;
	private String idioma;
	private Context miContexto;
	private String config;
	private Yecla33db miBDA;
	private AndMedia andMediaTracker;
	private String dbName;
	private String sincMapa;
	private String sincLoc;
	
	public Context getMiContexto() {
		return miContexto;
	}

	/**
	 * Like every setter here, this updates both the instance field and the static InfoApp copy, so
	 * the two always hold the same value.
	 */
	public void setMiContexto(Context miContexto) {
		this.miContexto = miContexto;
		InfoApp.miContexto = this.miContexto;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
		InfoApp.config = this.config;
	}

	public Yecla33db getMiBDA() {
		return miBDA;
	}

	public void setMiBDA(Yecla33db miBDA) {
		this.miBDA = miBDA;
		InfoApp.miBDA = this.miBDA;
	}

	public AndMedia getAndMediaTracker() {
		return andMediaTracker;
	}

	public void setAndMediaTracker(AndMedia andMediaTracker) {
		this.andMediaTracker = andMediaTracker;
		InfoApp.andMediaTracker = this.andMediaTracker;
	}
	
	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}

	public void setImageDownloader(ImageDownloader imageDownloader) {
		this.imageDownloader = imageDownloader;
		InfoApp.imageDownloader = this.imageDownloader;
	}
	
	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
		InfoApp.idioma = this.idioma;
	}
	
	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
		InfoApp.APP_VERSION_NAME = this.appVersionName;
	}
	
    public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
		InfoApp.appPackage = this.appPackage;
	}
	
	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
		InfoApp.dbName = this.dbName;
	}
	
	public String getSincMapa() {
		return sincMapa;
	}

	public void setSincMapa(String sincMapa) {
		this.sincMapa = sincMapa;
		InfoApp.SINCRONIZAR_MAPA = this.sincMapa;
	}
	
	public String getSincLoc() {
		return sincLoc;
	}

	public void setSincLoc(String sincLoc) {
		this.sincLoc = sincLoc;
		InfoApp.SINCRONIZAR_LOC = this.sincLoc;
	}

	@Override
    public void onCreate() {
		super.onCreate();
		
		 // Background task that only writes a log line; its result is never used.
		 AsyncTask<Void, Void, Void> pruebaEjecucion = new AsyncTask<Void, Void, Void>(){
		       @Override
		       protected Void doInBackground(Void... params) {
		           Log.i("ErrorEntorno", "execute asynctask");
		           return null;
		       }
		   };

		   pruebaEjecucion.execute();
		
		// These null checks only skip values that were set earlier in this same object.
		if (miContexto == null) {
			setMiContexto(getApplicationContext());
		}
		
		setAppPackage(getApplicationContext().getPackageName());		
		setAppVersionName(Utilidades.appVersionName());
		
		if (andMediaTracker == null) {
			setAndMediaTracker(new AndMedia(getApplicationContext()));
		}
		
		// The version folder is derived from appVersionName, so that value must be set on the line
		// above first; the web root is appended to, not replaced.
		InfoApp.raizweb += Utilidades.versionFolder(appVersionName) + "/";
					
		// Lower-cases the app name and strips spaces: for example "My App" becomes "myapp", which
		// is then used as both the config name and the database name.
		String appName = getString(R.string.app_name).toLowerCase().replace(" ", "");
		
		setConfig(appName);
		setDbName(appName);
		
		// Names are built from the package, e.g. a package com.example.app gives
		// com.example.app.SINCLOC and com.example.app.SINCMAPA.
		setSincLoc(appPackage + ".SINCLOC");
		setSincMapa(appPackage + ".SINCMAPA");
		
		if (idioma == null) {
			setIdioma(Utilidades.idiomaDispositivo());
		}
		
		if (miBDA == null) {
			setMiBDA(Utilidades.inicializaBDA());			
		}
		
		if (imageDownloader == null) {
			// The downloader is created once, set to Mode.CORRECT, and shared through InfoApp.
			ImageDownloader img = new ImageDownloader();
			img.setMode(ImageDownloader.Mode.CORRECT);
			setImageDownloader(img);			
		}
		
	}

	

}
