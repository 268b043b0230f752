/*
 * Reads what the device reports about its network and phone, querying the system services afresh
 * on every call and caching nothing. getApnType maps the active mobile network's APN name onto
 * ApnType. getIMEI asks the telephony service for the device id. The context given to the
 * constructor is kept only for these lookups, and the sid and uid getters always return null.
 */
package com.iflytek.business.operation.entity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device and network facts the speech cloud is told about: access point type, IMEI, and the
 * session/user ids the operation server hands out (none is handed out yet, so they are null).
 */
public class AppConfig
{
	/** The access point kind, sent as wap_proxy: a wap APN needs the operator's proxy. */
	public enum ApnType
	{
		none, cmwap, uniwap, ctwap
	}

	private Context mContext;

	public AppConfig(Context context)
	{
		mContext = context;
	}

	public ApnType getApnType()
	{
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Wi-Fi, no network at all, or a mobile network with no APN name all give none.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null)
		{
			return ApnType.none;
		}
		String apn = info.getExtraInfo().toLowerCase();
		// Values are tried in enum order and matched by substring of the lower-cased name, so an
		// APN such as "cmwap:gprs" gives cmwap. none is skipped so it stays the fallback.
		for (ApnType type : ApnType.values())
		{
			if (type != ApnType.none && apn.contains(type.name()))
			{
				return type;
			}
		}
		return ApnType.none;
	}

	public String getIMEI()
	{
		try
		{
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		}
		catch (RuntimeException e)
		{
			// No READ_PHONE_STATE (or no telephony): no IMEI.
			return null;
		}
	}

	public String getSid()
	{
		// Handed out by the operation server, which no code here asks yet.
		return null;
	}

	public String getUid()
	{
		return null;
	}
}
