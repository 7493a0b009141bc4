/*
 * Process-wide static store for the pet list, a separate local pet list, record lists keyed by QR
 * code, and the system config. updatePets replaces the pet list and then pushes the raw result to
 * every registered ResultCallback, while the other setters change state without notifying anyone.
 * QR lookups ignore case, but the record map uses the exact key. clearAll wipes data and config
 * but keeps the registered listeners.
 */
package com.synoza.dogness;

import android.text.TextUtils;

import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.RecordDTO;
import com.synoza.dogness.dto.SysConfigDTO;
import com.synoza.dogness.util2.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;

public class AppState {
    public static Double longitude = AppConstants.DEFAULT_LONGITUDE;
    public static Double latitude = AppConstants.DEFAULT_LATITUDE;
    public static float mapZoom = AppConstants.DEFAULT_MAP_ZOOM;
    public static Double accuracy = 0.0;
    public static Double altitude = 0.0;
    public static boolean dataLoaded = false;
    public static List<PetDTO> pets = new ArrayList<PetDTO>();
    public static List<ResultCallback> listeners = new ArrayList<ResultCallback>();
    public static List<PetDTO> localPets = new ArrayList<PetDTO>();
    private static HashMap<String,List<RecordDTO>> recordsByQrCode = new HashMap<String,List<RecordDTO>>();
    private static SysConfigDTO sysConfig;

    public static SysConfigDTO getSysConfig() {
        return sysConfig;
    }

    public static void setSysConfig(SysConfigDTO sysConfig) {
        AppState.sysConfig = sysConfig;
    }

    /**
     * Returns -1 when the pet or config is missing, 2 when the pet's firmware equals the last key
     * of its product's version map, 1 when it is some other listed key, and 0 otherwise.
     * Exceptions also give 0: a null device-version map, or an empty version map (lastKey throws),
     * ends in the catch.
     */
    public static int checkFirmwareVersion(PetDTO pet) {

        try {
            if (pet == null || sysConfig == null) {
                return -1;
            }

            SortedMap<String, String> vers = sysConfig.getDeviceVersion().get(pet.getProductId());
            if (vers == null || TextUtils.isEmpty(pet.getProductId()) || TextUtils.isEmpty(pet.getFwVer())) {
                return 0;
            }

            if (pet.getFwVer().equals(vers.lastKey())) {
                return 2;
            }

            if (vers.containsKey(pet.getFwVer())) {
                return 1;
            } else {
                return 0;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void clearAll() {
        pets.clear();
        localPets.clear();
        recordsByQrCode.clear();
        dataLoaded = false;
        sysConfig = null;
    }

    public static void addListener(ResultCallback uiCallBack) {
        listeners.add(uiCallBack);
    }

    public static void removeListener(ResultCallback uiCallBack) {
        listeners.remove(uiCallBack);
    }

    /**
     * A null result stores a fresh empty list but still passes null to each listener. A non-null
     * result is cast and kept as given, so a non-list throws ClassCastException before any
     * listener runs. Listeners run on the calling thread, in the order they were registered.
     */
    public synchronized static void updatePets(Object result) {
        if (result == null) {
            pets = new ArrayList<>();
        }else{
            pets = (List<PetDTO>) result;
        }
        for (ResultCallback listener : listeners) {
            listener.onSuccess(result);
        }
    }

    public static List<PetDTO> getPets() {
        return pets;
    }

    /**
     * Returns the first pet whose QR code matches, ignoring case. Blank input returns null without
     * scanning, and a pet with a null QR code never matches.
     */
    public static PetDTO findPetByQrCode(String qrCode) {
        if (!StringUtil.isBlank(qrCode)) {
            for (PetDTO pet : pets) {
                if (qrCode.equalsIgnoreCase(pet.getQr_code())) {
                    return pet;
                }
            }
        }

        return null;
    }

    /**
     * Replaces every entry whose id compares equal with ==; a pet that is not already in the list
     * is not added.
     */
    public static void updatePet(PetDTO pet) {
        for(int i=0; i < pets.size(); i++) {
            PetDTO curPet = pets.get(i);
            if (pet.getId() == curPet.getId()) {
                pets.set(i, pet);
            }
        }
    }

    /**
     * A null result clears the current list in place, so code holding the old reference also sees
     * it empty; otherwise the passed list itself becomes localPets.
     */
    public static void setLocalPets(Object result) {
        if (result == null) {
            if (localPets == null) {
                localPets = new ArrayList<>();
            }else {
                localPets.clear();
            }
        }else {
            localPets = (List<PetDTO>) result;
        }
    }

    public static PetDTO findLocalPetByQrCode(String qrCode) {
        if (!StringUtil.isBlank(qrCode)) {
            for (PetDTO pet : localPets) {
                if (qrCode.equalsIgnoreCase(pet.getQr_code())) {
                    return pet;
                }
            }
        }
        return null;
    }

    public static void updateLocalPet(PetDTO pet) {
        for(int i=0; i < localPets.size(); i++) {
            PetDTO curPet = localPets.get(i);
            if (pet.getId() == curPet.getId()) {
                localPets.set(i, pet);
            }
        }
    }

    /**
     * Returns null when nothing was stored under this exact key.
     */
    public static List<RecordDTO> getRecords(String qrCode) {
        return recordsByQrCode.get(qrCode);
    }

    public static void setRecords(String qrCode,List<RecordDTO> records) {
        recordsByQrCode.put(qrCode, records);
    }


    /**
     * Renames, in place, every record whose type matches ignoring case. An unknown QR code is
     * ignored, and a null type throws NullPointerException once the list holds a record.
     */
    public static void updateRecordName(String qrCode, String type,String name) {
        List<RecordDTO> records = recordsByQrCode.get(qrCode);
        if (records != null) {
            for(int i=0; i < records.size(); i++) {
                RecordDTO record = records.get(i);
                if (type.equalsIgnoreCase(record.getType())) {
                    record.setName(name);
                    records.set(i, record);
                    recordsByQrCode.put(qrCode, records);
                }
            }
        }
    }
}
