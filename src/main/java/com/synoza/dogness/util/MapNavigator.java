/*
 * Starts turn-by-turn navigation in whichever supported map app is installed, converting
 * coordinates to the system that app expects. startNavigation picks an app with resolveMapApp,
 * rejects it when its version code is below a fixed minimum, converts the points with
 * convertCoords and launches the app through a URI intent. BAIDU gets walking navigation from
 * start to end in BD09. GOOGLE and GAODE get only the destination, in WGS84 and GCJ02.
 */
package com.synoza.dogness.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.CoordinateTransform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapNavigator {

	private static String BAIDU_PACKAGE = "com.baidu.BaiduMap";
	private static String AMAP_PACKAGE = "com.autonavi.minimap";
	private static String GOOGLE_PACKAGE = "com.google.android.apps.maps";

	/**
	 * Names the datum of the caller's coordinates; convertCoords maps between them.
	 */
	public enum CoordinateSystem {
		BD09, // 百度座标
		WGS84, // wgs84,平常使用的WGS84
		GCJ02 // 高德或谷歌的密文
	}

	/**
	 * 按优先级返回一种已安装的地图类型，firstType排在最前
	 *
	 * @return 如果没有可用的地图,返回null
	 */
	public static MapApp resolveMapApp(Context context, MapApp firstType) {
		PackageManager packageManager = context.getPackageManager();
		// Flags 0 fetches only basic package info, which is enough to read package names.
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}

		// 优先级
		List<MapApp> list = new ArrayList<MapApp>();
		list.add(MapApp.BAIDU);
		list.add(MapApp.GAODE);
		list.add(MapApp.GOOGLE);

		// 调整优先级
		if (firstType != null) {

			// Moving firstType to the front changes only the order, so GOOGLE gives GOOGLE, BAIDU,
			// GAODE; the first installed app in that order is returned.
			list.remove(firstType);

			list.add(0, firstType);
		}

		for (MapApp mapApp : list) {
			if (mapApp == MapApp.BAIDU) {
				if (packageNames.contains(BAIDU_PACKAGE))
					return MapApp.BAIDU;
			} else if (mapApp == MapApp.GOOGLE) {
				if (packageNames.contains(GOOGLE_PACKAGE))
					return MapApp.GOOGLE;
			} else if (mapApp == MapApp.GAODE) {
				if (packageNames.contains(AMAP_PACKAGE))
					return MapApp.GAODE;
			}
		}

		return null;
	}

	/**
	 * @param latlngSrc
	 *            : 开始两个点数据的坐标系
	 * @param firstType
	 *            : 优先使用的导航应用
	 * @return 1成功启动导航；0：当前设备无地图导航应用；2：应用版本过低，未启动导航
	 */
	public static int startNavigation(Context context, MapApp firstType,
			CoordinateSystem latlngSrc, double startLat, double startLng,
			double endLat, double endLng) {
		// Returns 0 when no app is installed, 2 when the chosen app is too old, and 1 when it was
		// launched. A too-old first choice returns 2 without trying the next installed app.
		MapApp type = resolveMapApp(context, firstType);

		if (type == null) {
			return 0;
		}

		if (type == MapNavigator.MapApp.BAIDU) {
			 // 710 is compared against the installed package's version code.
			 if (AppUtil.getVersionCode(context, BAIDU_PACKAGE) < 710) {
			 return 2;
			 }
			 
			// Index 0 is latitude and index 1 is longitude, in the target system.
			double[] dStrart = convertCoords(latlngSrc,
					CoordinateSystem.BD09, startLat, startLng);

			double[] dEnd = convertCoords(latlngSrc,
					CoordinateSystem.BD09, endLat, endLng);

			openBaiduWalkNavi(context, dStrart[0], dStrart[1], dEnd[0], dEnd[1]);

		} else if (type == MapNavigator.MapApp.GOOGLE) {
			if (AppUtil.getVersionCode(context, GOOGLE_PACKAGE) < 939100020) {
				return 2;
			}

			double[] dEnd = convertCoords(latlngSrc,
					CoordinateSystem.WGS84, endLat, endLng);

			openGoogleNavi(context, dEnd[0], dEnd[1]);

		} else if (type == MapNavigator.MapApp.GAODE) {
			if (AppUtil.getVersionCode(context, AMAP_PACKAGE) < 554) {
				return 2;
			}

			double[] dEnd = convertCoords(latlngSrc,
					CoordinateSystem.GCJ02, endLat, endLng);

			openAmapNavi(context, dEnd[0], dEnd[1]);
		}

		return 1;
	} 
	
	/** 坐标系转换 */
	private static double[] convertCoords(CoordinateSystem latlngSrc,
			CoordinateSystem latlngDes, double lat, double lng) {
		
		double[] latlon = { lat, lng };

		// Only BD09 and WGS84 inputs are converted; a GCJ02 input, or a target equal to the
		// source, comes back as the given lat and lng.
		if (latlngSrc == CoordinateSystem.BD09) {

			if (latlngDes == CoordinateSystem.GCJ02) {
				latlon = CoordinateTransform.bd09ToGcj02(lat, lng);
			} else if (latlngDes == CoordinateSystem.WGS84) {
				latlon = CoordinateTransform.bd09ToWgs84(lat, lng);
			} else if (latlngDes == CoordinateSystem.BD09) {
			}
		} else if (latlngSrc == CoordinateSystem.WGS84) {

			if (latlngDes == CoordinateSystem.GCJ02) {
				latlon = CoordinateTransform.gcj02Encrypt(lat, lng);
			} else if (latlngDes == CoordinateSystem.WGS84) {
			} else if (latlngDes == CoordinateSystem.BD09) {
				latlon = CoordinateTransform.wgs84ToBd09(lat, lng);
			}
		}
		
		return latlon;
	}

	public static boolean isBaiduMapInstalled(Context context) {
		// A version code of 0 is taken to mean not installed.
		return AppUtil.getVersionCode(context, BAIDU_PACKAGE) != 0;
	}

	public static boolean isAmapInstalled(Context context) {
		return AppUtil.getVersionCode(context, AMAP_PACKAGE) != 0;
	}

	public static boolean isGoogleMapInstalled(Context context) {
		return AppUtil.getVersionCode(context, GOOGLE_PACKAGE) != 0;
	}

	public static void openBaiduWalkNavi(Context context, double startLat, double startLng,
			 double endLat, double endLng) {
		Intent i1 = new Intent();
		// Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals, so 22.5
		// becomes 22.500000.
		String urlStr = String.format(Locale.ENGLISH,
				"baidumap://map/walknavi?origin=%f,%f&destination=%f,%f",
				startLat, startLng, endLat, endLng);
		i1.setData(Uri.parse(urlStr));
		context.startActivity(i1);
	}

	private static void openAmapNavi(Context context, double lat, double lng) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		String urlStr = String.format(Locale.ENGLISH,
				"androidamap://navi?sourceApplication=dogness&lat=%f&lon=%f&dev=0&style=2",
				lat, lng);
		Uri uri = Uri.parse(urlStr);
		intent.setData(uri);
		context.startActivity(intent);
	}

	public static void openGoogleNavi(Context context, double lat, double lng) {
		// Only this launcher catches failures such as a missing activity; the BAIDU and GAODE
		// launchers let them propagate.
		try {
			// Here lat and lng are concatenated through Double.toString, so no locale formatting
			// applies.
			Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + ","
					+ lng);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			context.startActivity(mapIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Constants for the three supported apps; resolveMapApp's default priority is BAIDU, GAODE,
	 * GOOGLE.
	 */
	public static enum MapApp {
		BAIDU, GAODE, GOOGLE
	}
}
