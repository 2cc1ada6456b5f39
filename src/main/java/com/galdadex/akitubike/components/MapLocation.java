/*
 * Wraps Android's LocationManager to pick a provider, register for updates and keep the best fix
 * seen so far. startLocation must run first because it sets the manager and provider that
 * gpsEnabled, myLocation, myLocationGeoPoint and stopLocation use. Each query registers this
 * object for updates and stores the last known fix in the static miLocalizacion, which is shared
 * by all instances. Later updates replace that fix only when isBetterLocation judges them better
 * by age, accuracy and provider.
 */
package com.galdadex.akitubike.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.galdadex.akitubike.Utilidades;
import com.google.android.maps.GeoPoint;

public class MapLocation implements LocationListener {
	private LocationManager manejador;
	private String proveedor;
	/**
	 * 1000 × 60 × 2 = 120000 milliseconds, compared against differences in Location.getTime
	 * values.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Static, so a fix stored by one instance is visible to every other instance.
     */
    protected static Location miLocalizacion;
    /**
     * Indexed by the provider status value passed to onStatusChanged: 0 is out of service, 1
     * temporarily unavailable, 2 available.
     */
    private final static String[] E = new String[] { "fuera de servicio", "temporalmente no disponible ", "disponible" };
    private static String TAG_YECLA = "yeclaLog";

	public Location getLocalizacion() {
		return miLocalizacion;
	}

	public String getProveedor() {
		return (proveedor == null) ? "" : proveedor;
	}

	@Override
	public void onLocationChanged(Location location) {
		String str = "Cambio posición";
		Log.i(TAG_YECLA, str);
		str = "Nueva localización:" + location.getLatitude() + 
				"long:" + location.getLongitude()+Utilidades.intToDateTime(location.getTime());
		
		Log.i(TAG_YECLA, str);
		if( isBetterLocation(location,miLocalizacion)){
			miLocalizacion = location;
			Log.i(TAG_YECLA, "Mejor posición");
		}else
	        Log.i(TAG_YECLA, "No es mejor posición");
	}

	@Override
	public void onProviderDisabled(String proveedor) {
		String str = "Proveedor deshabilitado: " + proveedor + "\n";
		Log.i(TAG_YECLA, str);
	}

	@Override
	public void onProviderEnabled(String proveedor) {
		String str = "Proveedor habilitado:" + proveedor + "\n";
		Log.i(TAG_YECLA, str);

	}

	@Override
	public void onStatusChanged(String proveedor, int estado, Bundle extras) {
		// Math.max clamps a negative status to index 0; a status above 2 would go past the end of
		// the array.
		String str = "Cambia estado proveedor: " + proveedor + ", estado="
				+ E[Math.max(0, estado)] + ", extras=" + extras + "\n";
		Log.i(TAG_YECLA, str);
	}
	/**
	 * Requires startLocation to have run; before that manejador is null.
	 */
	public boolean gpsEnabled(){
		return manejador.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	public void startLocation(Context contexto, Boolean gps) {
		manejador = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		if (manejador != null) {
			Log.i(TAG_YECLA, "Buscando proveedor");
			Log.w(TAG_YECLA, "Buscando proveedor warning");
			// When gps is requested but the GPS provider is disabled, proveedor keeps its previous
			// value, which is null on a fresh instance.
			if (gps) {
				if (manejador.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					proveedor = LocationManager.GPS_PROVIDER;
				}
				Log.i(TAG_YECLA, "gps activado");
			} else
				{
				proveedor = LocationManager.NETWORK_PROVIDER;
				Log.i(TAG_YECLA, "proveedor network");
			}
			if (proveedor == null)
				Log.i(TAG_YECLA, "proveedor nulo");
		}
	}

	public GeoPoint myLocationGeoPoint() {
		GeoPoint miPosicion;
		if (proveedor != null) {
			// A minimum time and distance of 0 ask for every update, which are then filtered by
			// isBetterLocation in onLocationChanged.
			manejador.requestLocationUpdates(proveedor, 0, 0, this);
			miLocalizacion = manejador.getLastKnownLocation(proveedor);
			if (miLocalizacion != null) {
				// GeoPoint takes integer microdegrees; for example, a latitude of 40.5 becomes
				// 40500000 after intValue truncation.
				Double latitud = miLocalizacion.getLatitude() * 1E6;
				Double longitud = miLocalizacion.getLongitude() * 1E6;
				miPosicion = new GeoPoint(latitud.intValue(), longitud.intValue());
			} else
				miPosicion = null;
		} else {
			Log.i(TAG_YECLA, "Proveedor nulo");
			miLocalizacion = null;
			miPosicion = null;
		}
		return miPosicion;
	}

	public Location myLocation() {
		Location miPosicion;
		if (proveedor != null) {
			manejador.requestLocationUpdates(proveedor, 0, 0, this);
			// Overwrites the shared fix with the last known one, even when that is null, replacing
			// any fix kept by onLocationChanged.
			miLocalizacion = manejador.getLastKnownLocation(proveedor);
			if (miLocalizacion != null) {
				Log.i(TAG_YECLA, "ultima posición, latitud:" + miLocalizacion.getLatitude()
						+ ",longitud:" + miLocalizacion.getLongitude());
				miPosicion = miLocalizacion;
			} else {
				Log.i(TAG_YECLA, "getLastKnowLocation null");
				miPosicion = null;
			}
		} else {
			Log.i(TAG_YECLA, "Proveedor nulo");
			miLocalizacion = null;
			miPosicion = null;
		}
		
		return miPosicion;
	}

	public void stopLocation() {
		// Unregisters this listener from the manager set in startLocation, so startLocation must
		// have run first.
		manejador.removeUpdates(this);
	}
    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean resp = true;
    	if (currentBestLocation == null) {
            // A new location is always better than no location
        	Log.i(TAG_YECLA, "currentBestLocation null");
        	resp = true;
        }
        else{
        	// Check whether the new location fix is newer or older
        	long timeDelta = location.getTime() - currentBestLocation.getTime();
        	// For example, a new fix taken 150000 ms after the current one gives timeDelta 150000,
        	// which is over 120000, so it wins without any accuracy check.
        	boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        	boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        	boolean isNewer = timeDelta > 0;

        	// If it's been more than two minutes since the current location, use the new location
        	if (isSignificantlyNewer) {
        		Log.i(TAG_YECLA, "isSignificantlyNewer");
        		resp = true;
        	} else if (isSignificantlyOlder) {
        		Log.i(TAG_YECLA, "isSignificantlyOlder");
        		resp = false;
        	} else {
        		// Check whether the new location fix is more or less accurate
        		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        		boolean isLessAccurate = accuracyDelta > 0;
        		boolean isMoreAccurate = accuracyDelta < 0;
        		// For example, accuracies of 300 and 50 give a delta of 250, above 200, so a newer
        		// fix is rejected even from the same provider.
        		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        		// Check if the old and new location are from the same provider
        		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
        		Log.i(TAG_YECLA, "mismo proveedor"+Boolean.toString(isFromSameProvider));

        		// Determine location quality using a combination of timeliness and accuracy
        		if (isMoreAccurate) {
        			Log.i(TAG_YECLA, "isMoreAccurate");
        			resp = true;
        		} else if (isNewer && !isLessAccurate) {
        			Log.i(TAG_YECLA, "isNewer && !isLessAccurate");
        			resp = true;
        		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
        			Log.i(TAG_YECLA, "isNewer && !isSignificantlyLessAccurate && isFromSameProvider");
        			resp = true;
        		}
        		else 
        			resp = false;
        	}
        }
    	return resp;
    }
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
          return provider2 == null;
        }
        // Two null providers count as the same provider, while a null provider never matches a
        // non-null one.
        return provider1.equals(provider2);
    }
}
