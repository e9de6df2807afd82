// Stand-in for Firebase Analytics: events are only written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics
{
	private static final String TAG = "FirebaseAnalytics";

	private static FirebaseAnalytics sInstance;

	private FirebaseAnalytics()
	{
	}

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new FirebaseAnalytics();
		}
		return sInstance;
	}

	// logs "name {key=value, ...}"; params may be null
	public void logEvent(String name, Bundle params)
	{
		StringBuilder sb = new StringBuilder(name).append(" {");
		if (params != null)
		{
			String separator = "";
			for (String key : params.keySet())
			{
				sb.append(separator).append(key).append('=').append(params.get(key));
				separator = ", ";
			}
		}
		Log.i(TAG, sb.append('}').toString());
	}
}
