/*
 * Static helpers: one reads the device's Android ID from secure settings, and the other hashes
 * text with MD5 into lower-case hex.
 */
package org.telnorex.ihoops.manager;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class DeviceInfo {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The lower-case hex MD5 of the text's UTF-8 bytes; null for null text or without MD5.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each byte becomes two zero-padded hex digits; for a Byte, %02x formats the low
                // eight bits, so -1 gives "ff" and the digest yields 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
