// Stand-in for the maker's library class com.ixmeno.lib.core.utils.DownloadTask, for running the app here.
package com.ixmeno.lib.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;

import com.ixmeno.lib.core.net.HttpLoader;
import com.ixmeno.lib.core.net.ServerConnection;

import vn.tordavio.wifimaps.map.Logger;

/**
 * Downloads one file from the server into dir + file. The bytes go to a temporary file that is
 * renamed when complete, so a failed download leaves no file behind.
 */
public class DownloadTask implements Runnable
{
	private final ServerAction action;
	private final String dir;
	private final String file;

	public DownloadTask(ServerAction action, String dir, String file)
	{
		this.action = action;
		this.dir = dir;
		this.file = file;
	}

	@Override
	public void run()
	{
		String base = ServerConnection.getBaseUrl();
		if (base == null)
			return;

		File target = new File(dir + file);
		File part = new File(dir + file + ".part");
		try
		{
			InputStream in = HttpLoader.openStream(new URI(base + action.path + URLEncoder.encode(file, "UTF-8")));
			if (in == null)
				return;

			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(part);
			try
			{
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			} finally
			{
				out.close();
			}
			if (!part.renameTo(target))
				part.delete();
			Logger.logDebug("downloaded " + target);
		} catch (Exception e)
		{
			Logger.logError("download of " + file + " failed: " + e);
			part.delete();
		}
	}
}
