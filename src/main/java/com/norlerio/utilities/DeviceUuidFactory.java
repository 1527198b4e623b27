/*
 * Produces a device identifier that stays the same across runs. The first construction in a
 * process either reads the identifier from private shared preferences or builds, hashes and stores
 * a new one. Every instance then returns the same static value. A stored value is reused as it is,
 * and only a freshly built one is hashed.
 */
package com.norlerio.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;


public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Shared by all instances, so once it is set, later constructors skip all work, even when
     * given a different Context.
     */
    protected static String uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            // An empty stored string counts as missing, so a new id is built.
            if (id == null || id.isEmpty()) {
                // Generate a deviceId for the device
                StringBuilder deviceId = new StringBuilder();

                // Looking for Wifi-mac address
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                
                String wifiId = wifiInfo.getMacAddress();
                if (wifiId != null && !wifiId.isEmpty()) {
                	deviceId.append("wifi-gplus-");
                	deviceId.append(wifiId);
                	Log.e("getDeviceId : ", deviceId.toString());
             	} 
                
                // This is empty here when no MAC address was reported.
                uuid = deviceId.toString();

                // As a last resort, generating a random UUID for the device id
                if (uuid.isEmpty()) {
                	uuid = UUID.randomUUID().toString();
                }
                if (!uuid.isEmpty()) {
                    // Hash the id with MD5 and save it
                    try{
                        MessageDigest md = MessageDigest.getInstance("MD5");
                        md.update(uuid.getBytes(), 0, uuid.length());
                        // Signum 1 keeps the digest positive, and toString(16) drops leading
                        // zeros, so the hex string can be shorter than 32 characters.
                        BigInteger i = new BigInteger(1,md.digest());
                        uuid=i.toString(16);
                    } catch (NoSuchAlgorithmException e) {
                    }
                    // This is saved even if MD5 was unavailable, in which case the unhashed id is
                    // what gets stored.
                    prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
                }
            } else {
                uuid = id;
            }
        }
    }

    public String getDeviceUuid() {
        return uuid;
    }

}
