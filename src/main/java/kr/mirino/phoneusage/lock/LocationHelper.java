/*
 * Turns the network provider's last known location into place names with Geocoder. getLocation
 * registers the shared update listener and returns the last known fix. getLocality and getAddress
 * both build on it, and any exception in them leads to null.
 */
package kr.mirino.phoneusage.lock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

public class LocationHelper
{
  /** The one update listener; registering it again replaces its earlier request. */
  private static final LocationUpdateListener updateListener = new LocationUpdateListener();

  /**
   * Returns the locality, or the admin area when the locality is null. For example, admin "A" with
   * locality null gives "A", which is also null when the admin area is null.
   */
  public static String getLocality(Activity activity, Context context)
  {
    try
    {
      Location location = getLocation(activity, context);
      if (location != null)
      {
        // At most one result is requested. An empty result list makes get(0) throw, and the catch
        // below turns that into null.
        Address address = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);
        String adminArea = address.getAdminArea();
        if (address.getLocality() != null)
        {
          return address.getLocality();
        }
        return adminArea;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Joins the parts with spaces. Admin "A", locality "B" and sub-locality "C" give "A B C". With
   * no sub-locality the result is "A B". With no locality it is "A", even when a sub-locality
   * exists.
   */
  public static String getAddress(Activity activity, Context context)
  {
    try
    {
      Location location = getLocation(activity, context);
      if (location != null)
      {
        Address address = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);
        String adminArea = address.getAdminArea();
        if (address.getLocality() != null)
        {
          adminArea = adminArea + " " + address.getLocality();
          if (address.getSubLocality() != null)
          {
            return adminArea + " " + address.getSubLocality();
          }
        }
        return adminArea;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
  public static Location getLocation(Activity activity, Context context)
  {
    try
    {
      LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
      boolean providerEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      // When the network provider is disabled, no permission is requested and no listener is
      // registered.
      if (!providerEnabled) {
        return null;
      }
      
      if(providerEnabled) {
    	  // ask for the permission but still try to register for updates
    	  if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
    		  // The permission dialog is asynchronous, and its result goes to the activity under
    		  // request code 100. Until it is granted, requestLocationUpdates throws
    		  // SecurityException, which is caught and returned as null.
    		  ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
    	  }
    	  // Registers the one update listener, for updates every 100 s or 100 m.
    	  locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100000, 100.0f, updateListener);
      }
          
      if (locationManager != null) {
    	  // The last known fix may be null or old. The update requested above is not awaited.
    	  return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
