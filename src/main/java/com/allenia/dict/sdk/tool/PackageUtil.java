/*
 * Queries and drives installed Android packages through the caller's Context: checking whether a
 * package is present or at least a given version, opening the system installer for an APK file,
 * opening the uninstall screen, and starting a package's launch activity. The lookups scan the
 * full list from getInstalledPackages(0) and match package names exactly. The actions only start
 * system activities, so their results report whether an activity could be started, not whether the
 * user finished installing or uninstalling.
 */
package com.allenia.dict.sdk.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class PackageUtil
{
	private static final String TAG = "AlleniaPackageUtil";

	
	public static boolean isPackageInstalled(Context context, String nstrPackageName)
	{
		PackageInfo packageInfo;
		List vPackages = null;

		if (StringUtil.isEmpty(nstrPackageName))
			return false;
		
		vPackages = context.getPackageManager().getInstalledPackages(0);
		if (StringUtil.isEmpty(vPackages))
			return false;

		packageInfo = null;
		for (int i = 0; i < vPackages.size(); i++)
		{
			packageInfo = (PackageInfo) vPackages.get(i);
			if (nstrPackageName.equals(packageInfo.packageName))
				return true;
		}
		
		return false;
	}
	
	
	public static boolean isPackageVersionAtLeast(Context context, String nstrPackageName, String nstrVersion)
	{
		PackageInfo packageInfo;
		List vPackages = null;

		if (StringUtil.isEmpty(nstrPackageName) || StringUtil.isEmpty(nstrVersion))
			return false;
		
		vPackages = context.getPackageManager().getInstalledPackages(0);
		if (StringUtil.isEmpty(vPackages))
			return false;
		
		packageInfo = null;
		for (int i = 0; i < vPackages.size(); i++)
		{
			packageInfo = (PackageInfo) vPackages.get(i);
			if (nstrPackageName.equals(packageInfo.packageName))
			{
				// Versions compare number by number, so 5.10.0 is newer than 5.3.0; a missing or
				// non-numeric part counts as 0.
				String[] vHave = String.valueOf(packageInfo.versionName).split("\\.");
				String[] vNeed = nstrVersion.split("\\.");
				// Shorter versions are padded with zeros, so "5.3" against "5.3.0" compares equal
				// and gives true, while the first differing part decides otherwise, so "5.2.9"
				// against "5.3" gives false; a null versionName becomes the text "null" and reads
				// as 0.
				for (int j = 0; j < Math.max(vHave.length, vNeed.length); j++)
				{
					int nHave = j < vHave.length && StringUtil.isInteger(vHave[j]) ? Integer.parseInt(vHave[j]) : 0;
					int nNeed = j < vNeed.length && StringUtil.isInteger(vNeed[j]) ? Integer.parseInt(vNeed[j]) : 0;
					if (nHave != nNeed)
						return nHave > nNeed;
				}
				return true;
			}
		}
		
		// Reached only when no installed package has that name.
		return false;
	}
	
	
	/**
	 * Returns 0 when the name is empty or no file exists at that path, 1 when building or starting
	 * the install intent throws, and 2 once the installer activity has been started.
	 */
	public static int installApk(Context context, String nstrApkName)
	{
		if (StringUtil.isEmpty(nstrApkName))
			return 0;
		
		try
		{
			if (!new File(nstrApkName).exists())
				return 0;
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the intent start from a Context that is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(nstrApkName)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			LogUtil.logException(TAG, e);
			return 1;
		}
		
		return 2;
	}
	
	
	/**
	 * True means the uninstall screen was started, not that the package was removed.
	 */
	public static boolean uninstallPackage(Context context, String nstrPackageName)
	{
		Intent intent = null;
		
		try
		{
			Uri packageURI = Uri.parse("package:" + nstrPackageName);
			intent = new Intent(Intent.ACTION_DELETE);
			intent.setData(packageURI);
			context.startActivity(intent);
			return true;
		}
		catch (Exception e)
		{
			LogUtil.logException(TAG, e);
			return false;
		}
	}
	
	
	/**
	 * Any exception while looking up or starting the launch intent gives false.
	 */
	public static boolean launchPackage(Context context, String nstrPackageName)
	{
		Intent intent = null;

		try
		{
			intent = context.getPackageManager().getLaunchIntentForPackage(nstrPackageName);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			LogUtil.logException(TAG, e);
			return false;
		}
		
		return true;
	}
}
