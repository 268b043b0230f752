/*
 * Carries one point of interest's identity, provider, address, location and distance, and makes it
 * Java-serializable even though Address and Location are only Parcelable. writeObject writes the
 * ordinary fields, then marshals both transient objects into one Parcel whose byte array follows
 * them in the stream. readObject reverses this, so both methods must keep the
 * address-then-location order.
 */
package com.miui.voicerecognizer.common.model;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Plain data holder for one point of interest, used with PoiRecognitionResult.PoiProvider. The
 * address and location are parcelable only, so they are serialized as a parcel's bytes.
 */
public class PoiObject implements Serializable {
    public String mId;
    public String mName;
    public PoiRecognitionResult.PoiProvider mProvider;
    public transient Address mAddress;
    public transient Location mLocation;
    public float mDistance;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(mAddress, 0);
        parcel.writeParcelable(mLocation, 0);
        out.writeObject(parcel.marshall());
        parcel.recycle();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound before the
        // two objects are read back.
        parcel.setDataPosition(0);
        mAddress = parcel.readParcelable(Address.class.getClassLoader(), Address.class);
        mLocation = parcel.readParcelable(Location.class.getClassLoader(), Location.class);
        parcel.recycle();
    }
}
