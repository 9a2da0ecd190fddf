/*
 * Supplies the device's last known position as a two-element array, index 0 latitude and index 1
 * longitude, and reports whether the GPS provider is enabled. It never waits for a fresh fix;
 * WifiConnectClickHandler checks the value before connecting and ConnectResultListener sends it
 * with a share.
 */
package kr.mirino.phoneusage.wifi.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

public class LocationHelper{
	private Context context;

	public LocationHelper(Context context)
	{
		this.context = context;
	}

	public double[] getLocationValue()
	{
		return readLastKnownLocation();
	}

	/**
	 * Tries the GPS fix first and falls back to the network provider when both coordinates are
	 * still 0, which is also the case when GPS had no fix; with no fix from either provider the
	 * fixed default is returned.
	 */
	public double[] readLastKnownLocation(){
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        double[] result = new double[2];

        if(location != null){
            result[0] = location.getLatitude();
            result[1] = location.getLongitude();
        }

        if(result[0] == 0 && result[1] == 0)
        {
            // use network provider
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location != null){
                result[0] = location.getLatitude();
                result[1] = location.getLongitude();
            }
            else
            {
                // default location when no provider has a fix
                result[0] = 37.5666263;
                result[1] = 126.9783868;
            }
        }


        Log.d("WIFI", "현재 위도 : " + result[0] + " :: 경도 : " + result[1]);

        return result;
	}

    public boolean isGpsLocation(){
        // The setting holds a comma-separated provider list, so a value such as network,gps
        // matches the pattern.
        String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return locationProviders.matches(".*gps.*");
    }

    public int getGpsPowerValue(){
        return 0;
    }
}
