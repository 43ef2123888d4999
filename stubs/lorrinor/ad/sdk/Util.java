// Stand-in for the Lorrinor ad SDK's class of this name (the maker's code can't be had): only the
// members the SDK's files call. The ad server is not contacted: openUrl writes the URL to the
// system log under the tag "lorrinor".
package lorrinor.ad.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {

	public static Point getDisplaySize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static boolean isGlobalServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The query parameters that follow '?': the app's package, the device model and its API level. */
	public static String getDeviceInfoParam(Context context) {
		try {
			return "package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
					+ "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
					+ "&sdk=" + Build.VERSION.SDK_INT;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The application's manifest meta-data value under this name, or null. */
	public static String getMetaDataString(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void openUrl(Context context, String url) {
		Log.i(L.tag, url);
	}
}
