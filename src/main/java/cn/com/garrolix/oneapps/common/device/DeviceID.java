/*
 * Builds, checks and stores an identifier for the current device. getDeviceId looks for a signed
 * identifier in private SharedPreferences, then in a file in the app's external files directory,
 * then (only with storage read permission) in four shared storage locations. If none of these
 * passes checkDeviceId, it derives a new value from getUniqueId. The value is stored as the bare
 * id, one hyphen and a check value from EncryptUtils.string2Md5 over the id plus a fixed suffix,
 * and every successful call writes that signed form back to preferences and to the files.
 * getUniqueId picks a hardware, telephony or Android identifier by SDK level; the other methods
 * read single properties and return null, an empty string or zero when the read fails.
 */
package cn.com.garrolix.oneapps.common.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import cn.com.garrolix.oneapps.common.util.EncryptUtils;
import cn.com.garrolix.oneapps.common.util.FileIOUtils;
import cn.com.garrolix.oneapps.common.util.FileUtils;
import cn.com.garrolix.oneapps.common.util.LogUtils;
import cn.com.garrolix.oneapps.common.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取当前设备id
 */
public class DeviceID {
    /**
     * Return the device ID.
     *
     * @return the device ID
     */
    public static String getDeviceId() {
        // The preference file and key are local constants, so any code that reads this value
        // elsewhere must use the same two strings.
        final String SHARED_PREFS_KEY = "global_config";
        final String SHARED_PREFS_DEVICE_ID = "deviceId";
        try {
            SharedPreferences preferences = Utils.getApp().getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
            String deviceId = preferences.getString(SHARED_PREFS_DEVICE_ID, "");
            // A stored value that fails the signature check becomes null here, so a tampered or
            // old-format entry falls through to the file lookups instead of being returned.
            if (!TextUtils.isEmpty(deviceId)) {
                deviceId = checkDeviceId(deviceId);
            }
            if (TextUtils.isEmpty(deviceId)){
                File externalFilesDir = Utils.getApp().getExternalFilesDir(null);
                // The file name starts with a separator because getDeviceIdFromFile appends it
                // directly to the directory's absolute path.
                deviceId = DeviceID.getDeviceIdFromFile(externalFilesDir, File.separator +"weixinn");
            }
            // The shared-storage copies are consulted only with read permission, and in the same
            // order in which saveDeviceId2File writes them, so the first valid copy wins.
            if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){

                if (TextUtils.isEmpty(deviceId)){
                    deviceId = DeviceID.getDeviceIdFromFile(Environment.getExternalStorageDirectory(), File.separator+"xxsyread"+File.separator+"weixinn");
                }
                if (TextUtils.isEmpty(deviceId)){
                    deviceId = DeviceID.getDeviceIdFromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), File.separator +"weixinn");
                }
                if (TextUtils.isEmpty(deviceId)){
                    deviceId = DeviceID.getDeviceIdFromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), File.separator +"weixinn");
                }
                if (TextUtils.isEmpty(deviceId)){
                    deviceId = DeviceID.getDeviceIdFromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), File.separator +"weixinn");
                }
            }
            // No source gave a valid id, so a new one is derived from device identifiers or a
            // random UUID.
            if (TextUtils.isEmpty(deviceId)) {
                String uniqueId = getUniqueId();
                // Removing "-" keeps checkDeviceId's single-hyphen rule valid later; for example
                // the MAC "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". If getUniqueId returns null,
                // this call throws and the catch below makes the method return null.
                uniqueId = uniqueId.replace("-", "").replace("_", "").replace(":", "");
                deviceId = uniqueId;
                // The saved form is id + "-" + check value, while deviceId keeps only the bare id,
                // which is what callers receive.
                uniqueId = uniqueId + "-" + EncryptUtils.string2Md5(16, uniqueId + "188xxsy&read666");
                preferences.edit().putString(SHARED_PREFS_DEVICE_ID, uniqueId).apply();
                saveDeviceId2File(uniqueId);
            }else {
                // A found id is signed and written again as well, so a copy that is missing from
                // preferences or from one of the file locations is restored on each call.
                String uniqueId = deviceId;
                uniqueId = uniqueId + "-" + EncryptUtils.string2Md5(16, uniqueId + "188xxsy&read666");
                preferences.edit().putString(SHARED_PREFS_DEVICE_ID, uniqueId).apply();
                saveDeviceId2File(uniqueId);
            }
            // This deletes a preferences XML file by path; nothing else in this class reads or
            // writes that file.
            FileUtils.delete(Utils.getApp().getFilesDir()+ File.separator  + "shared_prefs"+ File.separator  + "sysCacheMap.xml");
            // An id that begins with twenty zeros is replaced by a random UUID with its separators
            // removed, and the replacement overwrites every stored copy before it is returned.
            if (!TextUtils.isEmpty(deviceId)&&deviceId.startsWith("00000000000000000000")){
                String uniqueId = getUUID();
                uniqueId = uniqueId.replace("-", "").replace("_", "").replace(":", "");
                deviceId = uniqueId;
                uniqueId = uniqueId + "-" + EncryptUtils.string2Md5(16, uniqueId + "188xxsy&read666");
                preferences.edit().putString(SHARED_PREFS_DEVICE_ID, uniqueId).apply();
                saveDeviceId2File(uniqueId);
            }
            return deviceId;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the first non-empty source in a fixed order. Below Android Q this is the MAC
     * address, then the IMEI, then the device serial, then SIM serial plus IMSI, and finally a
     * random UUID. On Q and above it is ANDROID_ID, or a random UUID when that is empty. A failure
     * also falls back to a random UUID.
     */
    public static String getUniqueId() {
        try {
            // This debug log calls each identifier getter once more, so every getter runs before
            // the selection below even starts.
            LogUtils.d("------getDeviceId-0000000----->ANDROID_ID: " + Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID)  +", imei: "+ getImei(Utils.getApp())+", deviceSN: "+ getDeviceSerialNumber(Utils.getApp())+", mac: "+getMacAddress()+", simSN: "+getSimSerialNumber(Utils.getApp())  +", imsi: "+ getImsi(Utils.getApp()));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String mac = getMacAddress();
                if (!TextUtils.isEmpty(mac))
                    return mac;
                String imei = getImei(Utils.getApp());
                if (!TextUtils.isEmpty(imei))
                    return imei;
                String deviceSN = getDeviceSerialNumber(Utils.getApp());
                if (!TextUtils.isEmpty(deviceSN))
                    return deviceSN;
                String simSN = getSimSerialNumber(Utils.getApp());
                String imsi = getImsi(Utils.getApp());
                // A missing part counts as empty, so with neither the UUID below is used.
                String uuid = (simSN == null ? "" : simSN) + (imsi == null ? "" : imsi);
                if (!TextUtils.isEmpty(uuid))
                    return uuid;
                // A random UUID differs on every call, so it only stays stable once getDeviceId
                // has persisted it.
                uuid = getUUID();
                if (!TextUtils.isEmpty(uuid))
                    return uuid;
                else
                    return null;
            }
            String androidID = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            // ANDROID_ID is the only source used from Q on, because the hardware getters in this
            // class return null at those SDK levels.
            return TextUtils.isEmpty(androidID) ? getUUID() : androidID;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return getUUID();
    }

    /**
     * Return the IMEI.
     *
     * @return the IMEI
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        try {
            // Without READ_PHONE_STATE, the method returns null before any telephony call is made.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                return null;
            }
            // Below M, the single legacy device id is returned as is and getTransform is not used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null && ActivityCompat.checkSelfPermission(Utils.getApp(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    return telephonyManager.getDeviceId();
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Map<String, String> imeiIdMap = new HashMap<String, String>();
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imeiStr = "";
                String meidStr = "";
                // Between M and O, the IMEIs are read through reflection on
                // android.os.SystemProperties. The "ril.gsm.imei" value may hold two
                // comma-separated entries, one per slot, and slots it does not cover are read from
                // TelephonyManager.getDeviceId(slot).
                @SuppressLint("PrivateApi") Class<?> classType = Class.forName("android.os.SystemProperties");
                Method method = classType.getMethod("get", new Class[]{String.class, String.class});
                imeiStr = (String) method.invoke(classType, new Object[]{"ril.gsm.imei", ""});
                meidStr = (String) method.invoke(classType, new Object[]{"ril.cdma.meid", ""});
                // The MEID is put into the map, but getTransform reads only the imei1 and imei2
                // entries.
                imeiIdMap.put("meid", meidStr);
                if (!TextUtils.isEmpty(imeiStr)) {
                    String[] imeiArray = imeiStr.split(",");
                    if (imeiArray != null && imeiArray.length > 0) {
                        imeiIdMap.put("imei1", imeiArray[0]);
                        if (imeiArray.length > 1) {
                            imeiIdMap.put("imei2", imeiArray[1]);
                        } else {
                            imeiIdMap.put("imei2", telephonyManager.getDeviceId(1));
                        }
                    } else {
                        imeiIdMap.put("imei1", telephonyManager.getDeviceId(0));
                        imeiIdMap.put("imei2", telephonyManager.getDeviceId(1));
                    }
                } else {
                    imeiIdMap.put("imei1", telephonyManager.getDeviceId(0));
                    imeiIdMap.put("imei2", telephonyManager.getDeviceId(1));
                }
                return getTransform(imeiIdMap);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Map<String, String> imeiIdMap = new HashMap<String, String>();
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // From O up to Q, the per-slot getImei is used; if both slots are empty, the MEID
                // takes the imei1 position so that getTransform still returns a value.
                String imei1 = telephonyManager.getImei(0);
                String imei2 = telephonyManager.getImei(1);
                if (TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)) {
                    imeiIdMap.put("imei1", telephonyManager.getMeid());
                } else {
                    imeiIdMap.put("imei1", imei1);
                    imeiIdMap.put("imei2", imei2);
                }
                return getTransform(imeiIdMap);
            } else {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Combines the slot values into one string. With both values 15 characters long, they are
     * ordered numerically and joined by ':', so "860000000000002" and "860000000000001" give
     * "860000000000001:860000000000002" whichever slot holds which. Otherwise the single
     * 15-character value wins, and imei1 is returned as the fallback.
     */
    private static String getTransform(Map<String, String> imeiIdMap) {
        if (imeiIdMap == null) {
            return null;
        }
        String imei1 = imeiIdMap.get("imei1");
        // An empty first slot yields an empty string even if the second slot has a value.
        if (TextUtils.isEmpty(imei1)) {
            return "";
        }
        String imei2 = imeiIdMap.get("imei2");
        if (imei2 != null) {
            if (imei1.trim().length() == 15 && imei2.trim().length() == 15) {
                // A 15-character value containing non-digits makes parseLong throw; getImei
                // catches that and returns null.
                long longValue = Long.parseLong(imei1.trim());
                long longValue2 = Long.parseLong(imei2.trim());
                if (longValue > longValue2) {
                    return imei2 + ":" + imei1;
                } else {
                    return imei1 + ":" + imei2;
                }
            } else if (imei1.trim().length() == 15 && imei2.trim().length() != 15) {
                return imei1;
            } else if (!(imei1.trim().length() == 15 || imei2.trim().length() != 15)) {
                return imei2;
            }
        }
        return imei1;

    }

    /**
     * Return the MAC address.
     *
     * @return the MAC address
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        try {
            String macAddress = null;
            // Below M, the MAC comes from the connected Wi-Fi info; from M up to Q, it is read
            // from the wlan0 network interface. On Q and above, null is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WifiInfo wifi = ((WifiManager) Utils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                if (wifi != null) {
                    macAddress = wifi.getMacAddress();
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Iterator<NetworkInterface> it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                    while (it.hasNext()) {
                        NetworkInterface ni = it.next();
                        if (ni.getName().toLowerCase().equals("wlan0")) {
                            byte[] macBytes = ni.getHardwareAddress();
                            if (macBytes != null) {
                                StringBuilder res1 = new StringBuilder();
                                for (byte b : macBytes) {
                                    // Each byte is formatted as two uppercase hex digits plus a
                                    // colon, and the trailing colon is removed next, so six bytes
                                    // give the 17-character form "AA:BB:CC:DD:EE:FF".
                                    res1.append(String.format("%02X:", b));
                                }
                                if (!TextUtils.isEmpty(res1)) {
                                    res1.deleteCharAt(res1.length() - 1);
                                    macAddress = res1.toString();
                                }
                            }
                            // Only the first interface named wlan0 is examined, even when it
                            // reports no hardware address.
                            break;
                        }
                    }
                } else {
                    return null;
                }
            }
            if (macAddress != null) {
                // Values longer than the 17-character six-byte form are rejected.
                if (macAddress.length() > 17) {
                    return null;
                }
                // A MAC containing four zero groups in a row is treated as no MAC, which lets
                // getUniqueId move on to the next source.
                if (macAddress.contains("00:00:00:00")) {
                    return null;
                }
            }
            return macAddress;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取蓝牙设备MAC地址
     *
     * @return MAC地址
     */
    private static String getBluetoothAddress(BluetoothAdapter mBluetoothAdapter) {
        // Reads the adapter's private mService field through reflection and calls getAddress on
        // it. Null is returned for a null adapter, a null service or any reflection failure.
        if (mBluetoothAdapter == null)
            return null;
        try {
            Field mServiceField = mBluetoothAdapter.getClass().getDeclaredField("mService");
            mServiceField.setAccessible(true);
            Object btManagerService = mServiceField.get(mBluetoothAdapter);
            if (btManagerService != null) {
                return (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Return the IMSI.
     *
     * @return the IMSI
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            // From Q on, null is returned without touching TelephonyManager; below Q, a null
            // result also covers missing READ_PHONE_STATE permission.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(Utils.getApp(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    return telephonyManager.getSubscriberId();
                }
            } else {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Return the SIM serial number.
     *
     * @return the SIM serial number
     */
    @SuppressLint("MissingPermission")
    public static String getSimSerialNumber(Context context) {
        try {
            // The serial is read only below Q and only with READ_PHONE_STATE; otherwise null is
            // returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String sn = telephonyManager.getSimSerialNumber();
                    LogUtils.d("---Device-----getDeviceId-0000000------getSimSerialNumber---->" + sn);
                    return sn;
                }
            } else {
                return null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Return the serial number of device.
     *
     * @return the serial number of device
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceSerialNumber(Context context) {
        String serial = null;
        try {
            // Up to N, ro.serialno is read through reflection; O reads Build.SERIAL; P calls
            // Build.getSerial with permission; Q and above leave serial null.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serial = (String) get.invoke(c, "ro.serialno");
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                serial = Build.SERIAL;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serial = Build.getSerial();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return serial;
    }


    /**
     * Return the android system version.
     *
     * @return the android system version
     */
    public static String getSystemVersion() {
        return Build.DISPLAY;
    }

    /**
     * Return the android device model.
     *
     * @return the android device model
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Return the android device brand.
     *
     * @return the android device brand
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Return the app's version code.
     *
     * @return the app's version code
     */
    public static int getVerCode(Context context) {
        // Zero is the result when the package lookup fails.
        int verCode = 0;
        try {
            String packName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public static String getUUID() {
        try {
            // Each call returns a new random value in the hyphenated 36-character form.
            UUID uuid = UUID.randomUUID();
            return uuid.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getDeviceUUID() {
        try {
            String serial;
            // The string is "3883756" followed by eight digits, each the last digit of a Build
            // field's length; for example, a 12-character BOARD adds the digit 2.
            String m_szDevIDShort = "3883756" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 +
                    Build.ID.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;

            serial = Build.SERIAL;

            // The two int hash codes become the most and least significant halves of the UUID, so
            // the result repeats for the same build fields and serial.
            UUID uuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
            return uuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for a null directory, an empty name or content that fails checkDeviceId. An
     * empty or unread file is passed through as is, and callers treat that as missing through
     * TextUtils.isEmpty.
     */
    private static String getDeviceIdFromFile(File dir, String fileName){
        if (dir != null && !TextUtils.isEmpty(fileName)){
            String returnStr = FileIOUtils.readFile2String(dir.getAbsolutePath()+fileName );
            if (!TextUtils.isEmpty(returnStr)){
                returnStr = checkDeviceId(returnStr);
                if (TextUtils.isEmpty(returnStr)){
                    return null;
                }
            }
            return returnStr;
        }
        return null;
    }

    /**
     * Writes the signed id to the app's external files directory, and, only with
     * WRITE_EXTERNAL_STORAGE, to the four shared locations that getDeviceId reads in the same
     * order.
     */
    private static void saveDeviceId2File(String uniqueId){
        LogUtils.d("------getDeviceId-0000000----->saveDeviceId2File---");
        File externalFilesDir = Utils.getApp().getExternalFilesDir(null);
        if (externalFilesDir != null){
            FileIOUtils.writeFileFromString(externalFilesDir.getAbsolutePath()+File.separator +"weixinn", uniqueId);
        }
        if (ActivityCompat.checkSelfPermission(Utils.getApp(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            File storageDirectory = Environment.getExternalStorageDirectory();
            if (storageDirectory != null ){
                // Only this subfolder is created before writing; the Music, Movies and Downloads
                // paths are written directly into the public directories.
                FileUtils.createOrExistsDir(storageDirectory.getAbsolutePath()+File.separator +"xxsyread");
                FileIOUtils.writeFileFromString(storageDirectory.getAbsolutePath()+File.separator +"xxsyread"+File.separator +"weixinn", uniqueId);
            }
            storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if (storageDirectory != null ){
                FileIOUtils.writeFileFromString(storageDirectory.getAbsolutePath()+File.separator +"weixinn", uniqueId);
            }
            storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (storageDirectory != null ){
                FileIOUtils.writeFileFromString(storageDirectory.getAbsolutePath()+File.separator +"weixinn", uniqueId);
            }
            storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (storageDirectory != null ){
                FileIOUtils.writeFileFromString(storageDirectory.getAbsolutePath()+File.separator +"weixinn", uniqueId);
            }
        }
    }

    /**
     * Accepts only "id-check" with exactly one hyphen and a 16-character check value equal to
     * string2Md5(16, id + fixed suffix), and returns the bare id. For example, "abc-" plus the
     * right 16 characters returns "abc", while "a-b-c" is rejected by the hyphen count.
     */
    private static String checkDeviceId(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        int count = DeviceID.count(deviceId, "-");
        if (count != 1) {
            return null;
        }
        String[] split = deviceId.split("-");
        // A trailing hyphen gives split only one element, and that case is rejected here as well.
        if (split.length != 2 || TextUtils.isEmpty(split[1]) || split[1].length() != 16) {
            return null;
        }
        String uniqueId = split[0];
        String md5String = split[1];
        String string2Md5 = EncryptUtils.string2Md5(16, uniqueId + "188xxsy&read666");
        if (!TextUtils.isEmpty(uniqueId) && !TextUtils.isEmpty(md5String) && !TextUtils.isEmpty(string2Md5) && md5String.equals(string2Md5)) {
            return uniqueId;
        }
        return null;
    }

    /**
     * regex is compiled as a regular expression, so characters with regex meaning must be escaped.
     * A plain "-" matches literally. Matches are counted without overlap, so "aaa" with "aa"
     * counts 1.
     */
    public static int count(String text, String regex) {
        Pattern p = Pattern.compile(regex); //获取正则表达式
        Matcher m = p.matcher(text); //获取匹配的对象
        int i = 0;
        while (m.find()) { //循环判断是否还有待匹配的字符串
            i++; //如果存在，那么计数器自增1
        }
        return i; //此时的i值就是字符出现的总数
    }

    /**
     * Checks an unsigned 48-character layout: the first 32 characters are the id and the last 16
     * must equal string2Md5(16, id + fixed suffix). A hyphen-free UUID of 32 characters fits this
     * layout.
     */
    private static String checkUuid(String uuid) {
        if (!TextUtils.isEmpty(uuid) && uuid.length() == 48) {
            String uniqueId = uuid.substring(0, 32);
            String md5String = uuid.substring(32, 48);
            String string2Md5 = EncryptUtils.string2Md5(16, uniqueId + "188xxsy&read666");
            if (!TextUtils.isEmpty(uniqueId) && !TextUtils.isEmpty(md5String) && !TextUtils.isEmpty(string2Md5) && md5String.equals(string2Md5)) {
                return uniqueId;
            }
        }
        return null;
    }

}
