/*
 * Builds Baidu map marker icons by drawing a pet avatar onto a location-pin bitmap, and caches
 * each result in the shared LruIconCache under a string key. getInstance must run before any
 * static create or apply method, because it decodes the pin and default-avatar bitmaps that those
 * methods pass to BitmapUtils. The apply methods first show a cached icon. Failing that, they show
 * a cached or newly built default-avatar icon and load the real avatar through the app image
 * loader. The marker's extra-info bundle holds the key of the icon last requested, so a late
 * download replaces the icon only if that request is still current.
 */
package com.synoza.dogness.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.util2.BitmapUtils;
import com.synoza.dogness.util2.LruIconCache;
import com.synoza.dogness.util2.StringUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class MarkerIconHelper {
    /**
     * The pin bitmaps and the default avatar stay null until the first getInstance call decodes
     * them.
     */
    private static Bitmap whiteLocationIcon;
    private static Bitmap blueLocationIcon;
    private static Bitmap grayLocationIcon;
    private static Bitmap defaultAvatar;
    /**
     * One cache serves both "my" and friend icons; the key prefixes keep the two kinds apart.
     */
    private static LruIconCache iconCache = LruIconCache.getInstance();

    private static MarkerIconHelper instance = null;

    private MarkerIconHelper() {

    }

    /**
     * Lazy singleton with no locking; the first call also decodes the four resource bitmaps once
     * for the whole process.
     */
    public static MarkerIconHelper getInstance() {
        if (instance == null) {
            instance = new MarkerIconHelper();
            defaultAvatar = BitmapFactory.decodeResource(SysApplication.getAppContext().getResources(), R.drawable.dog_default_avatar);
            whiteLocationIcon = BitmapFactory.decodeResource(SysApplication.getAppContext().getResources(), R.drawable.home_location_white_ui);
            blueLocationIcon = BitmapFactory.decodeResource(SysApplication.getAppContext().getResources(), R.drawable.home_location_blue_ui);
            grayLocationIcon = BitmapFactory.decodeResource(SysApplication.getAppContext().getResources(), R.drawable.home_location_gray_ui);
        }

        return instance;
    }


    /**
     * Example: ("a.png", true, false) gives "true_false_my_a.png", so each avatar has up to four
     * cached variants, one per online/click combination.
     */
    public static String buildMyKey(String avatUrl, boolean isOnline,boolean isClick) {
        return isOnline + "_" + isClick+"_my" + "_" + avatUrl;
    }


    /**
     * Clicked icons use the click layout, with the blue pin when online and the gray pin when
     * offline. Unclicked icons use the "my" layout, with the white or gray pin. The result is
     * stored under the same key that applyMyIcon looks up, so later calls for this avatar and
     * state hit the cache.
     */
    public static BitmapDescriptor createMyIcon(String avatUrl, boolean isOnline,boolean isClick,
                                                  Bitmap avatorBmp) {
        String key = buildMyKey(avatUrl, isOnline,isClick);

        Bitmap combineBmp;
        if(isClick){
            if (isOnline) {
                combineBmp = BitmapUtils.combineBitmapClick(blueLocationIcon, avatorBmp, SysApplication.getAppContext());
            } else {
                combineBmp = BitmapUtils.combineBitmapClick(grayLocationIcon, avatorBmp, SysApplication.getAppContext());
            }
        }else{
            if (isOnline) {
                combineBmp = BitmapUtils.combineBitmapMy(whiteLocationIcon, avatorBmp, SysApplication.getAppContext());
            } else {
                combineBmp = BitmapUtils.combineBitmapMy(grayLocationIcon, avatorBmp, SysApplication.getAppContext());
            }
        }

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(combineBmp);
        iconCache.put(key, bitmap);
        return bitmap;
    }

    public static void applyMyIcon(final String avatUrl, final boolean isOnline,final boolean isClick,final Marker marker) {

        final String key = buildMyKey(avatUrl, isOnline,isClick);

        // 记录当前图标的 key，异步加载完成时只在 key 未变时更新
        Bundle setBundle = new Bundle();
        setBundle.putString("key", key);
        marker.setExtraInfo(setBundle);

        // On a cache hit the composed icon is ready and no download is started.
        BitmapDescriptor getBitmap = (BitmapDescriptor) iconCache.get(key);
        if (getBitmap != null) {
            marker.setIcon(getBitmap);
        } else {
            // On a miss, a default-avatar icon for the same state shows while the real avatar
            // loads. Building it also caches it under the "default" key for the next marker.
            getBitmap = (BitmapDescriptor) iconCache.get(buildMyKey("default", isOnline,isClick));
            if (getBitmap != null) {
                marker.setIcon(getBitmap);
            } else {
                getBitmap = createMyIcon("default", isOnline,isClick, defaultAvatar);
                if (marker != null && getBitmap != null) {
                    marker.setIcon(getBitmap);
                }
            }

            // An empty URL keeps the default icon and starts no download.
            if (!StringUtil.isEmpty(avatUrl)) {
                SysApplication.imageLoader.loadImage(avatUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Builds and caches the real icon even if the marker has since moved on,
                        // so a later request for this avatar hits the cache.
                        BitmapDescriptor getBitmap = createMyIcon(avatUrl, isOnline,isClick, loadedImage);

                        if (marker != null && getBitmap != null) {
                                Bundle getBundle = marker.getExtraInfo();

                                if (getBundle != null) {
                                    String getKey = getBundle.getString("key");
                                    // A newer applyMyIcon call on this marker overwrites the
                                    // stored key; this comparison stops an older, slower download
                                    // from replacing the newer icon.
                                    if (key.equals(getKey)) {
                                        marker.setIcon(getBitmap);
                                    }
                                }
                            }
                        }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }


    /**
     * Example: ("a.png", false) gives "false_friend_a.png"; there is no click state, so each
     * avatar has only two variants.
     */
    public static String buildFriendKey(String avatUrl, boolean isOnline) {
        return isOnline + "_friend" + "_" + avatUrl;
    }

    /**
     * Friend icons use the friend layout, with the white pin when online and the gray pin when
     * offline, and are cached under buildFriendKey.
     */
    public static BitmapDescriptor createFriendIcon(String avatUrl, boolean isOnline,
                                                  Bitmap avatorBmp) {
        String key = buildFriendKey(avatUrl, isOnline);

        Bitmap combineBmp;
        if (isOnline) {
            combineBmp = BitmapUtils.combineBitmapFriend(whiteLocationIcon, avatorBmp, SysApplication.getAppContext());
        } else {
            combineBmp = BitmapUtils.combineBitmapFriend(grayLocationIcon, avatorBmp, SysApplication.getAppContext());
        }

        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(combineBmp);
        iconCache.put(key, bitmap);
        return bitmap;
    }

    /**
     * Same flow as applyMyIcon: record the key on the marker and use a cached icon if there is
     * one. Otherwise show the default friend icon and load the avatar in the background.
     */
    public static void applyFriendIcon(final String avatUrl, final boolean isOnline,final Marker marker) {

        final String key = buildFriendKey(avatUrl, isOnline);

        Bundle setBundle = new Bundle();
        setBundle.putString("key", key);
        marker.setExtraInfo(setBundle);

        BitmapDescriptor getBitmap = (BitmapDescriptor) iconCache.get(key);
        if (getBitmap != null) {
            marker.setIcon(getBitmap);
        } else {
            // This fallback is shared by every friend marker in this online state until its own
            // avatar arrives.
            getBitmap = (BitmapDescriptor) iconCache.get(buildFriendKey("default", isOnline));
            if (getBitmap != null) {
                marker.setIcon(getBitmap);
            } else {
                getBitmap = createFriendIcon("default", isOnline, defaultAvatar);
                if (marker != null && getBitmap != null) {
                    marker.setIcon(getBitmap);
                }
            }

            if (!StringUtil.isEmpty(avatUrl)) {
                SysApplication.imageLoader.loadImage(avatUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        BitmapDescriptor getBitmap = createFriendIcon(avatUrl, isOnline, loadedImage);

                        if (marker != null && getBitmap != null) {
                            Bundle getBundle = marker.getExtraInfo();

                            if (getBundle != null) {
                                // Only the request whose key is still on the marker may set the
                                // icon, so a stale download is ignored.
                                String getKey = getBundle.getString("key");
                                if (key.equals(getKey)) {
                                    marker.setIcon(getBitmap);
                                }
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
    }
}
