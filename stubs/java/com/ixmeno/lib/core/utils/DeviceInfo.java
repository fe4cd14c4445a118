// Stand-in for the maker's library class com.ixmeno.lib.core.utils.DeviceInfo, for running the app here.
package com.ixmeno.lib.core.utils;

import android.os.Build;

public class DeviceInfo
{
	public final String model;
	public final String version;

	private DeviceInfo(String model, String version)
	{
		this.model = model;
		this.version = version;
	}

	public static DeviceInfo get()
	{
		return new DeviceInfo(Build.MODEL, Build.VERSION.RELEASE);
	}

	@Override
	public String toString()
	{
		return model + ", Android " + version;
	}
}
