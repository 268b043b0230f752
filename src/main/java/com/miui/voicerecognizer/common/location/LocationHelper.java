/*
 * startLocate picks the network provider if it is enabled, else GPS, and asks for a single fix
 * delivered on the main looper. When the fix arrives, the provider is recorded, the listener gets
 * onLocation on the main thread, and a new thread reverse-geocodes it to one address, so onAddress
 * or onAddressFailed comes from that worker thread. No enabled provider, or a refused permission,
 * ends in onLocationFailed on the caller's thread. getProvider stays PROVIDER_NONE until a fix has
 * come.
 */
package com.miui.voicerecognizer.common.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Takes one fix from the network provider (or GPS when that is off) and looks up its address
 * off the main thread, reporting each step to the listener.
 */
public class LocationHelper
{
    /**
     * AddressInfo.mProvider holds these values too; 0 is also the value before any fix.
     */
    public static final int PROVIDER_NONE = 0;
    public static final int PROVIDER_NETWORK = 1;
    public static final int PROVIDER_GPS = 2;

    public interface LocationHelperListener
    {
        void onLocation(Location location);

        void onAddress(Address address);

        void onLocationFailed();

        void onAddressFailed();
    }

    private final Context mContext;
    private final LocationHelperListener mListener;
    private int mProvider = PROVIDER_NONE;

    public LocationHelper(Context context, LocationHelperListener listener)
    {
        mContext = context;
        mListener = listener;
    }

    public int getProvider()
    {
        return mProvider;
    }

    public void startLocate()
    {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        // lm may be null; both checks guard it, so a missing service falls through to
        // onLocationFailed.
        if (lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        else if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null)
        {
            mListener.onLocationFailed();
            return;
        }
        // Chosen now but stored in mProvider only when a fix arrives, so getProvider never names a
        // provider that gave nothing.
        final int providerId = LocationManager.NETWORK_PROVIDER.equals(provider) ? PROVIDER_NETWORK : PROVIDER_GPS;
        try
        {
            lm.requestSingleUpdate(provider, new LocationListener()
            {
                public void onLocationChanged(Location location)
                {
                    mProvider = providerId;
                    mListener.onLocation(location);
                    locateAddress(location);
                }

                public void onStatusChanged(String provider, int status, Bundle extras)
                {
                }

                public void onProviderEnabled(String provider)
                {
                }

                public void onProviderDisabled(String provider)
                {
                }
            }, Looper.getMainLooper());
        }
        catch (SecurityException e)
        {
            // A missing location permission surfaces as SecurityException and is reported like
            // having no provider.
            mListener.onLocationFailed();
        }
    }

    private void locateAddress(final Location location)
    {
        // Geocoding can block on the network, so it runs here rather than on the main thread that
        // delivered the fix.
        new Thread("LocationHelper")
        {
            @Override
            public void run()
            {
                List<Address> addresses = null;
                try
                {
                    // Without a geocoder service, addresses stays null and the result is
                    // onAddressFailed.
                    if (Geocoder.isPresent())
                    {
                        // Asks for at most one address; the first is the one reported.
                        addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    }
                }
                catch (IOException e)
                {
                    addresses = null;
                }
                if (addresses != null && !addresses.isEmpty())
                {
                    mListener.onAddress(addresses.get(0));
                }
                else
                {
                    mListener.onAddressFailed();
                }
            }
        }.start();
    }
}
