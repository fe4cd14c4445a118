// Stand-in for the maker's library class com.ixmeno.lib.core.net.HttpLoader, for running the app here.
package com.ixmeno.lib.core.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import vn.tordavio.wifimaps.map.Logger;

public class HttpLoader
{
	static final int TIMEOUT_MS = 5000;

	/**
	 * GETs the address and returns the whole reply body, or null on any failure or non-200 answer.
	 */
	public static InputStream openStream(URI uri)
	{
		byte[] data = load(uri.toString(), null, null);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	/**
	 * GETs the address, or POSTs the body with its content type when the body is not null.
	 * Returns the reply body of a 200 answer, else null.
	 */
	static byte[] load(String address, byte[] body, String contentType)
	{
		HttpURLConnection con = null;
		try
		{
			con = (HttpURLConnection) URI.create(address).toURL().openConnection();
			con.setConnectTimeout(TIMEOUT_MS);
			con.setReadTimeout(TIMEOUT_MS);
			if (body != null)
			{
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			InputStream in = con.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				reply.write(buffer, 0, n);
			in.close();
			return reply.toByteArray();
		} catch (Exception e)
		{
			Logger.logError("loading " + address + " failed: " + e);
			return null;
		} finally
		{
			if (con != null)
				con.disconnect();
		}
	}
}
