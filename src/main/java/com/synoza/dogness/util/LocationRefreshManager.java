/*
 * Tracks devices that are waiting for a location fix and gives each one a fixed number of
 * one-second ticks to receive it. A single runnable on the main-looper handler visits every
 * pending entry on each tick and raises its counter. At the tenth tick it calls
 * PushInitializer.initPush(true). At the thirtieth tick it drops the entry, and if no location was
 * flagged it broadcasts the button-refresh intent and shows a failure toast. addDevice starts the
 * ticking when the list goes from empty to non-empty, and the runnable reposts itself only while
 * entries remain, so the loop stops by itself once the list is drained.
 */
package com.synoza.dogness.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.PushInitializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//定位刷新管理
public class LocationRefreshManager {
    public static final int MAX_ATTEMPTS = 30;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one list and one tick loop.
     */
    private static LocationRefreshManager instance = new LocationRefreshManager();

    private List<PendingLocation> pendingLocations;
    private int intervalMs; //毫秒
    private int notifyThreshold;
    private Handler handler;
    /**
     * Reposts itself from its finally block, so a failure inside one tick is logged without ending
     * the loop.
     */
    private Runnable locationChecker;

    private LocationRefreshManager() {
        this.pendingLocations = new ArrayList<>();
        this.intervalMs = 1000;
        this.notifyThreshold = 10;
        this.handler = new Handler(Looper.getMainLooper());
        this.locationChecker = new Runnable() {
            @Override
            public void run() {
                try {
                    // Walks backwards so that remove(i) only shifts entries that have already been
                    // visited in this pass.
                    for (int i = pendingLocations.size() - 1; i >= 0; i--) {
                        PendingLocation pd = pendingLocations.get(i);
                        pd.times++;
                        // Uses == rather than >=, so the push call fires exactly once per entry,
                        // on its tenth tick (about 10 s after it was added at the default 1000 ms
                        // interval).
                        if (pd.times == notifyThreshold) {
                            PushInitializer.initPush(true);
                        }
                        // With the defaults, an entry is given up after 30 ticks, about 30 s after
                        // addDevice.
                        if (pd.times >= MAX_ATTEMPTS) {
                            pendingLocations.remove(i);
                            // The failure broadcast and toast are skipped for an entry whose
                            // locationReceived flag was set; it is then dropped quietly.
                            if (!pd.isLocationReceived()) {
                                //刷新定位按钮////////////////
                                Intent refrshBtnIntent = new Intent("com.dogchain.reflashbtn");
                                SysApplication.appContext.sendBroadcast(refrshBtnIntent);
                                MessageUtil.showToast(SysApplication.appContext, SysApplication.appContext.getString(R.string.location_fail,pd.devName));
                            }
                        } else {
                            pendingLocations.set(i, pd);
                        }
                    }

                } catch (Exception e) {
                    SysApplication.logException(e);
                } finally {
                    Log.i("=======", "ReflashLocationBizImpl runnable" + pendingLocations.toString());
                    // Once the list is empty no new tick is queued, and only addDevice can start
                    // the loop again.
                    if (pendingLocations.size() > 0) {
                        handler.postDelayed(this, intervalMs);
                    }
                }
            }
        };
    }

    public static synchronized LocationRefreshManager getInstance() {
        return instance;
    }

    //待定位设备
    private static class PendingLocation {
        private String devId; //设备id
        private String devName;
        /**
         * Raised once per tick by the runnable and never reset; getTimes reads it.
         */
        public int times; //刷新次数
        private boolean locationReceived;

        public PendingLocation(String devId,String devName) {
            this.devId = devId;
            this.devName=devName;
            times = 0;
            locationReceived=false;
        }

        @Override
        public String toString() {
            return "PetData{" +
                    "devId='" + devId + '\'' +
                    ", devName='"+devName+'\''+
                    ", times=" + times +
                    '}';
        }

        public boolean isLocationReceived() {
            return locationReceived;
        }

        public void setLocationReceived(boolean receiveLocat) {
            this.locationReceived = receiveLocat;
        }
    }

    public boolean containsDevice(String devId){
        // A null id counts as already pending, which matches addDevice ignoring null ids.
        if(devId==null)return true;

        for (PendingLocation pd : pendingLocations) {
            if (pd.devId.equals(devId)) {
                return true;
            }
        }
        return false;
    }

    public int getTimes(String devId){
        // A null or unknown id yields 0, the same value a freshly added entry has.
        if(devId==null)return 0;

        for (PendingLocation pd : pendingLocations) {
            if (pd.devId.equals(devId)) {
                return pd.times;
            }
        }
        return 0;
    }

    public void addDevice(String devId,String devName){
        // Duplicate ids are ignored, so re-adding a pending device does not reset its counter.
        if(devId==null)return;

        for (PendingLocation pd : pendingLocations) {
            if (pd.devId.equals(devId)) {
                return;
            }
        }

        // The loop only needs starting when the list is empty. removeCallbacks first drops a tick
        // that may still be queued after removeDevice emptied the list, so two tick chains never
        // run at once.
        if (pendingLocations.size() == 0) {
            handler.removeCallbacks(locationChecker);
            handler.postDelayed(locationChecker, intervalMs);
        }
        PendingLocation pd = new PendingLocation(devId, devName);
        pendingLocations.add(pd);
    }

    /**
     * Removes only the first entry with this id and sends the refresh broadcast only when one was
     * found.
     */
    public void removeDevice(String devId) {
        for (int i = 0; i < pendingLocations.size(); i++) {
            PendingLocation pd = pendingLocations.get(i);
            if (pd.devId.equals(devId)) {
                pendingLocations.remove(pd);
                //刷新按钮////////////////
                Intent refrshBtnIntent = new Intent("com.dogchain.reflashbtn");
                SysApplication.appContext.sendBroadcast(refrshBtnIntent);
                break;
            }
        }
    }

    //仅移除队列
    public void removeDeviceSilently(String devId) {
        // The break right after remove ends the for-each before its iterator can see the changed
        // list and throw ConcurrentModificationException.
        for (PendingLocation pd : pendingLocations) {
            if (pd.devId.equals(devId)) {
                pendingLocations.remove(pd);
                break;
            }
        }
    }
}
