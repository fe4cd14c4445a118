// Stand-in for the maker's library class com.ixmeno.lib.core.net.ServerConnection, for running the app here.
package com.ixmeno.lib.core.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * JSON requests to the maker's servers. The base address is the system property
 * "ixmeno.server.url", read at each call; without it every call returns null.
 */
public class ServerConnection
{
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String getBaseUrl()
	{
		return System.getProperty("ixmeno.server.url");
	}

	/**
	 * POSTs the request and returns the reply text, or null on any failure.
	 */
	public static String sendRequest(ServerType type, JSONObject request)
	{
		String base = getBaseUrl();
		if (base == null || request == null)
			return null;

		byte[] reply = HttpLoader.load(base + type.path, request.toString().getBytes(UTF8), "application/json; charset=utf-8");
		return reply == null ? null : new String(reply, UTF8);
	}

	/**
	 * Sends each request in turn; the answers keep their order, with null for a failed one.
	 */
	public static String[] sendRequests(ServerType type, JSONObject[] requests)
	{
		if (requests == null)
			return null;

		String[] answers = new String[requests.length];
		for (int i = 0; i < requests.length; i++)
			answers[i] = sendRequest(type, requests[i]);
		return answers;
	}

	/**
	 * POSTs the file's bytes, with the request text in the address, and returns the reply text,
	 * or null on any failure. The server names the stored file itself, so key is not sent.
	 */
	public static String uploadFile(ServerType type, String localPath, String key, String request)
	{
		String base = getBaseUrl();
		if (base == null)
			return null;

		try
		{
			byte[] data = readFile(localPath);
			String address = base + type.path + "/upload?request=" + URLEncoder.encode(request, "UTF-8");
			byte[] reply = HttpLoader.load(address, data, "application/octet-stream");
			return reply == null ? null : new String(reply, UTF8);
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] readFile(String path) throws IOException
	{
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try
		{
			int done = 0;
			int n;
			while (done < data.length && (n = in.read(data, done, data.length - done)) > 0)
				done += n;
		} finally
		{
			in.close();
		}
		return data;
	}
}
