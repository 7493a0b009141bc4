/*
 * Downloads Baidu offline map packages for the city around a given location. onStartCommand takes
 * a LatLng extra and reverse-geocodes it; the callback remembers the city and starts downloads
 * when Wi-Fi is connected. A connectivity receiver, registered in onCreate and unregistered in
 * onDestroy, retries the remembered city when Wi-Fi connects and pauses every known package when
 * mobile data connects. The map SDK, offline map and geocoder are set up in onCreate, before any
 * command is handled.
 */
package com.synoza.dogness.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;

public class OfflineMapService extends Service implements MKOfflineMapListener, OnGetGeoCoderResultListener{

	private static final String TAG = "------OfflineMapService";
	private MKOfflineMap offlineMap = null;
	private GeoCoder geoCoder = null;
	private NetworkChangeReceiver networkReceiver;
	/**
	 * Stays null until a reverse geocode succeeds, so connectivity changes before then start no
	 * download.
	 */
	private String currentCity = null;
	
	public OfflineMapService() {
		Log.d(TAG, "OfflineMapService()");
		// Created here but registered in onCreate, so onDestroy unregisters the same instance.
		networkReceiver = new NetworkChangeReceiver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		// Binding is not supported; locations arrive through start intents.
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");
		// The map SDK is initialized before MKOfflineMap and GeoCoder are created and given this
		// service as their listener.
		SDKInitializer.initialize(getApplicationContext());
		
		offlineMap = new MKOfflineMap();
		offlineMap.init(OfflineMapService.this);
		
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(OfflineMapService.this);
		
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
		
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		
		if(intent != null){
			// An intent without a LatLng extra, or a null intent, starts no lookup.
			LatLng latLng = intent.getParcelableExtra("LatLng");
			if(latLng != null){
				requestReverseGeoCode(latLng);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		unregisterReceiver(networkReceiver);
		// offlineMap and geoCoder are assigned in onCreate, so they are set by the time onDestroy
		// runs.
		offlineMap.destroy();
		geoCoder.destroy();
		
		super.onDestroy();
	}
	
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Only download-update events are logged, with state passed to getUpdateInfo to fetch the
		// city name and ratio; every other type is ignored.
		switch(type){
		
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
			MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
			if (update != null) {
				Log.d(TAG, "------ OfflineMapState:" + update.cityName + " " + update.ratio);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		
		// A null or failed result leaves currentCity unchanged.
		if( result != null &&  result.error == SearchResult.ERRORNO.NO_ERROR){
			
			currentCity = result.getAddressDetail().city;
			
			downloadCity(currentCity);
		}
	}
	
	private void requestReverseGeoCode(LatLng latLng){
		
		ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(latLng);
		geoCoder.reverseGeoCode(reverseGeoCodeOption);
	}
	
	// 仅在WiFi下下载所在城市和全国基础包
	private void downloadCity(String cityName){
		
		// Off Wi-Fi nothing starts, but currentCity is kept, so the network receiver can retry
		// when Wi-Fi connects.
		if(isWifiConnected()){
			
			int cityid = 0;
			cityid = findCityId(cityName);
			
			// A city id of 0 skips the city, but package 1 below is still started on every call
			// made on Wi-Fi.
			if(cityid > 0){
				offlineMap.start(cityid);
			}
			
			offlineMap.start(1);
		}
	}
	
	private int findCityId(String name){
		int cityId = 0;
		
		ArrayList<MKOLSearchRecord> records = offlineMap.searchCity(name);
		// Only a single matching record is accepted; zero or several matches return 0.
		if(records != null && records.size() == 1){
			cityId = records.get(0).cityID;
		}
		
		return cityId;
	}
	
	private boolean isWifiConnected(){

		ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Only a connected Wi-Fi network returns true; mobile data or no active network returns
		// false.
		if (networkInfo != null && networkInfo.isConnected()) {
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
				return true;
			}
		}
		
		return false;
	}
	
	private class NetworkChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			// Both checks run on each connectivity broadcast, so if Wi-Fi and mobile both report
			// connected, the city download starts and is then paused.
			if(wifi != null && wifi.isConnected()){
				Log.e(TAG, "-----wifi connet");

				if(currentCity != null){
					downloadCity(currentCity);
				}
			}
			
			// 切换到移动网络时暂停所有离线地图下载
			if(gprs != null && gprs.isConnected()){
				Log.e(TAG, "-----mobile connet");
				
				// Pauses every package returned by getAllUpdateInfo, by its cityID.
				ArrayList<MKOLUpdateElement> localMapList = offlineMap.getAllUpdateInfo(); 
				if(localMapList != null){
					for(MKOLUpdateElement e : localMapList){
						offlineMap.pause(e.cityID);
					}
				}
			}
		}
	}
	
}
