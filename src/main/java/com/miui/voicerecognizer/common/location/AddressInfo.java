/*
 * Carries the location, the address and the provider id across a Parcel. writeToParcel and CREATOR
 * must keep the same order (location, address, then the int provider), or every field after a
 * change is read wrongly. A null location or address survives the trip, since writeParcelable
 * records null.
 */
package com.miui.voicerecognizer.common.location;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the user was when a result was made: the last fix, its address and the provider that
 * gave the fix (LocationHelper.PROVIDER_*).
 */
public class AddressInfo implements Parcelable
{
    public Location mLocation;
    public Address mAddress;
    public int mProvider;

    public AddressInfo()
    {
    }

    public int describeContents()
    {
        // None of the fields holds a file descriptor.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(mLocation, flags);
        dest.writeParcelable(mAddress, flags);
        dest.writeInt(mProvider);
    }

    public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>()
    {
        public AddressInfo createFromParcel(Parcel source)
        {
            AddressInfo info = new AddressInfo();
            // Each platform type is rebuilt with its own class's loader.
            info.mLocation = source.readParcelable(Location.class.getClassLoader(), Location.class);
            info.mAddress = source.readParcelable(Address.class.getClassLoader(), Address.class);
            info.mProvider = source.readInt();
            return info;
        }

        public AddressInfo[] newArray(int size)
        {
            return new AddressInfo[size];
        }
    };
}
