/*
 * Stands in for Geocoder during a run. isPresent always reports a geocoder, and every lookup
 * returns a copy of ADDRESSES whatever the coordinates or maxResults.
 */
package com.miui.voicerecognizer.xunfei.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The platform's geocoder for a run: every fix resolves to the address the host set. */
@Implements(Geocoder.class)
public class HostGeocoder {
	/**
	 * Filled by RecognizeJob.locate before it simulates a fix, and cleared there first, so lookups
	 * return that one address.
	 */
	public static final List<Address> ADDRESSES = new ArrayList<>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<>(ADDRESSES);
	}
}
