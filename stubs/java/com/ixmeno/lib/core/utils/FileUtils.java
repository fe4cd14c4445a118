// Stand-in for the maker's library class com.ixmeno.lib.core.utils.FileUtils, for running the app here.
package com.ixmeno.lib.core.utils;

import java.io.File;

public class FileUtils
{
	public static boolean exists(String path)
	{
		return new File(path).exists();
	}
}
