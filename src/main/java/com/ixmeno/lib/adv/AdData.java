/*
 * Holds one advertisement's fields, built either from a Bundle or from a JSON object, and writes
 * them back as a Bundle, a sparse Bundle or a JSON string. prepare sets the shared static image
 * cache directory and fills a default referrer. Unless AdDownloader reports the advertised package
 * installed, it also queues downloads for image files not yet cached. The has* checks then test
 * whether cached files exist, while the get*Bitmap methods decode those files lazily and keep each
 * bitmap in a field. Every file name is resolved against the cache directory and rejected if its
 * canonical path falls outside it.
 */
package com.ixmeno.lib.adv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixmeno.lib.core.base.TaskManager;
import com.ixmeno.lib.core.utils.DownloadTask;
import com.ixmeno.lib.core.utils.FileUtils;
import vn.tordavio.wifimaps.map.Logger;
import com.ixmeno.lib.core.utils.ServerAction;

/**
 * класс, описывающий рекламу
 */
public class AdData
{
	private String		adId;
	private String		packageName;
	private String		bannerPath;
	private String		interstitialPath;
	private String		horizontalImagePath;
	private int			mode;
	private String		adName;
	private String		description;
	private String		iconPath;
	/**
	 * Query string that goes along with the package; prepare fills a default when it is empty.
	 */
	private String		referrer;
	/**
	 * Shared by all instances and set once per process by ensureCacheDir; it ends with a
	 * separator, so file names are appended to it directly.
	 */
	private static	String		cacheDir = null;
	/**
	 * Package-private; set only in prepare, to the result of AdDownloader.isAppInstalled for
	 * packageName.
	 */
	boolean isAvailable = false;
		
	/**
	 * Each bitmap field is filled lazily by its getter; a null decode result is not kept, so a
	 * failed decode is retried on the next call.
	 */
	private Bitmap bannerBitmap;
	private Bitmap iconBitmap;
	private Bitmap interstitialBitmap;
	
	/**
	 * Missing String keys come back as null and a missing "m" as 0, unlike the JSON constructor,
	 * which substitutes empty strings.
	 */
	public AdData(Bundle bndl)
	{
		adId = bndl.getString("id");
		packageName = bndl.getString("package");
		bannerPath = bndl.getString("path");
		horizontalImagePath = bndl.getString("pathIH");
		interstitialPath = bndl.getString("pathIV");
		mode = bndl.getInt("m");
		adName = bndl.getString("name");
		description = bndl.getString("desc");
		iconPath = bndl.getString("ico");
		referrer = bndl.getString("ref");
	}
	
	/**
	 * Reads the banner and interstitial paths from "im_b" and "im_i" and never sets
	 * horizontalImagePath, which stays null and is therefore skipped by prepare and
	 * toSparseBundle.
	 */
	public AdData(JSONObject json)
	{
		adId = json.optString("id", "");
		packageName = json.optString("package", "");
		bannerPath = json.optString("im_b", "");
		interstitialPath = json.optString("im_i", "");
		mode = json.optInt("m", 0);
		adName = json.optString("name", "");
		description = json.optString("desc", "");
		iconPath = json.optString("ico", "");
		referrer = json.optString("ref", "");
	}
	
	/**
	 * Writes the same ten keys the Bundle constructor reads, so a Bundle built here recreates all
	 * fields.
	 */
	public Bundle toBundle()
	{
		Bundle bndl = new Bundle();
		
		bndl.putString("id", adId);
		bndl.putString("package", packageName);
		bndl.putString("path", bannerPath);
		bndl.putString("pathIH", horizontalImagePath);
		bndl.putString("pathIV", interstitialPath);
		bndl.putInt("m", mode);
		bndl.putString("name", adName);
		bndl.putString("desc", description);
		bndl.putString("ico", iconPath);
		bndl.putString("ref", referrer);
		
		return bndl;
	}
	
	@Override
	public String toString()
	{
		// Uses the JSON constructor's keys, so the text can be parsed back with new AdData(new
		// JSONObject(text)); horizontalImagePath is not written, and a JSONException yields an
		// empty string.
		JSONObject json = new JSONObject();
		try
		{
			json.put("id", adId);
			json.put("package", packageName);
			json.put("im_b", bannerPath);
			json.put("im_i", interstitialPath);
			json.put("m", mode);
			json.put("name", adName);
			json.put("desc", description);
			json.put("ico", iconPath);
			json.put("ref", referrer);
		} catch (JSONException e)
		{
			e.printStackTrace();
			return "";
		}
		
		return json.toString();
	}
	
	/**
	 * возможность использования данных - подготовка картинок и ссылки
	 */
	public void prepare(Context context)
	{
		ensureCacheDir(context);
		
		// Example: with an empty referrer and host package com.example.app, referrer becomes
		// referrer=utm_source%3Dcom.example.app, %3D being the URL-encoded '='. Package names
		// containing ".mail." get a fixed source instead.
		if (TextUtils.isEmpty(referrer))
		{
			if (packageName.contains(".mail."))
				referrer = "referrer=utm_source%3Dosminoban1";
			else
				referrer = "referrer=utm_source%3D" + context.getPackageName();
		}
		
		isAvailable = AdDownloader.isAppInstalled(context, packageName);
		
		// Downloads are queued only when the package is reported not installed; for an installed
		// package no image is fetched.
		if (!isAvailable)
		{
			downloadIfMissing(bannerPath);
			downloadIfMissing(horizontalImagePath);
			downloadIfMissing(interstitialPath);
			downloadIfMissing(iconPath);
		}
	}
	
	/**
	 * создание директории кеша изображений
	 */
	private void ensureCacheDir(Context context)
	{
		// Runs only while cacheDir is unset, so the first Context fixes the path for the whole
		// process; mkdir creates only the last level and its result is not checked.
		if (TextUtils.isEmpty(cacheDir))
		{
			cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "ad" + File.separator;
			if (!new File(cacheDir).exists())
				new File(cacheDir).mkdir();
		}
	}
	
	/**
	 * скачивание отсутствующей картинки
	 */
	private void downloadIfMissing(String fileName)
	{
		// Skips empty names, names resolving outside the cache directory and files already on
		// disk; otherwise a DownloadTask for the image is queued on TaskManager with a 0 ms delay.
		if (!TextUtils.isEmpty(fileName) && isInsideCacheDir(fileName) && !FileUtils.exists(cacheDir + fileName))
			TaskManager.addTask(new DownloadTask(ServerAction.SRV_AD_PIC, cacheDir, fileName), 0L);
	}
	
	/**
	 * проверка, что файл находится внутри директории кеша
	 */
	private static boolean isInsideCacheDir(String fileName)
	{
		// While cacheDir is unset every name is rejected, so decoding before ensureCacheDir has
		// run yields null.
		if (TextUtils.isEmpty(cacheDir) || TextUtils.isEmpty(fileName))
			return false;
		try
		{
			// Example: with base /data/app/files/ad, "a.png" resolves to /data/app/files/ad/a.png
			// and passes, while "../x.png" resolves to /data/app/files/x.png and fails; the
			// appended separator also rejects a sibling such as /data/app/files/ad2/x.
			String base = new File(cacheDir).getCanonicalPath();
			String target = new File(cacheDir + fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * получить битмап из пути
	 */
	private Bitmap decodeBitmap(String fileName)
	{
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		try
		{
			if (!TextUtils.isEmpty(fileName) && isInsideCacheDir(fileName))
			{
				String fullFileName = cacheDir + fileName;
				FileInputStream in = new FileInputStream(fullFileName);
				bm = BitmapFactory.decodeStream(in, null, options);
				in.close();
				
				// BitmapFactory sets outWidth and outHeight to -1 when the stream cannot be
				// decoded, so either value marks a failed decode.
				if (options.outWidth == -1) 
					return null;
				if (options.outHeight == -1)
					return null;
			}
			
		} catch (IOException e)
		{
			// A missing or unreadable file is printed and null is returned, since bm is still
			// null.
			e.printStackTrace();
		}
		
		return bm;
	}
	
	/**
	 * проверка на наличие файла для отображения баннера
	 */
	public boolean hasBannerImage(Context context)
	{
		// A decoded bitmap counts as present; otherwise only the file's existence is checked, so
		// this can be true while getBannerBitmap still returns null for an undecodable file.
		if (bannerBitmap != null)
			return true;
		
		ensureCacheDir(context);
		return !TextUtils.isEmpty(bannerPath) && FileUtils.exists(cacheDir + bannerPath); 
	}
	
	/**
	 * получение картинки для баннера
	 */
	public Bitmap getBannerBitmap(Context context)
	{
		if (bannerBitmap == null)
			bannerBitmap = decodeBitmap(bannerPath);
		
		return bannerBitmap;
	}
	
	/**
	 * проверка на наличие файла для отображения большого изображения
	 */
	public boolean hasInterstitialImage(Context context)
	{
		if (interstitialBitmap != null)
			return true;
		
		Logger.logDebug("CHECKIMAGEBITMAPO " + !TextUtils.isEmpty(interstitialPath) + " " + FileUtils.exists(cacheDir + interstitialPath));
		ensureCacheDir(context);
		return !TextUtils.isEmpty(interstitialPath) && FileUtils.exists(cacheDir + interstitialPath); 
	}
	
	/**
	 * получение большого изображения
	 */
	public Bitmap getInterstitialBitmap(Context context)
	{
		if (interstitialBitmap == null)
			interstitialBitmap = decodeBitmap(interstitialPath);
		
		return interstitialBitmap;
	}
	
	/**
	 * получить иконку объявления
	 */
	public Bitmap getIconBitmap(Context context)
	{
		if (iconBitmap == null)
			iconBitmap = decodeBitmap(iconPath);
		
		return iconBitmap;
	}
	
	/**
	 * получение имени объявления
	 */
	public String getName()
	{
		return adName;
	}
	
	/**
	 * получение названия пакета
	 */
	public String getPackageName()
	{
		return packageName;
	}
	
	/**
	 * получение содержимого referrer
	 */
	public String getReferrer()
	{
		return referrer;
	}
	
	/**
	 * Bundle только с непустыми полями
	 */
	public Bundle toSparseBundle(Context context)
	{
		// id, package and m are always written, even when null; every other field is written only
		// when non-empty.
		Bundle bndl = new Bundle();
		
		bndl.putString("id", adId);
		bndl.putString("package", packageName);
		bndl.putInt("m", mode);
		
		if (!TextUtils.isEmpty(bannerPath))
			bndl.putString("pathB", bannerPath);
		if (!TextUtils.isEmpty(horizontalImagePath))
			bndl.putString("pathIH", horizontalImagePath);
		if (!TextUtils.isEmpty(interstitialPath))
			bndl.putString("pathIV", interstitialPath);
		if (!TextUtils.isEmpty(iconPath))
			bndl.putString("ico", iconPath);
		if (!TextUtils.isEmpty(adName))
			bndl.putString("name", adName);
		if (!TextUtils.isEmpty(description))
			bndl.putString("desc", description);
		if (!TextUtils.isEmpty(referrer))
			bndl.putString("ref", referrer);
		
		return bndl;
	}

	/**
	 * удаление файла большого изображения и сброс отметки "lts"
	 */
	public void clearInterstitialCache(Context context) 
	{
		// The file is deleted only when interstitialPath resolves inside the cache directory,
		// while "lts" is reset to 0 in every case; an already decoded interstitialBitmap is kept,
		// so hasInterstitialImage can still report true.
		File file = new File(cacheDir + interstitialPath);
		
		if (isInsideCacheDir(interstitialPath) && file.exists())
			file.delete();
		
		context.getSharedPreferences(".fosadse", Context.MODE_PRIVATE).edit().putLong("lts", 0).apply();
	}
}
