/*
 * Collects device and network facts for statistics through one lazily created shared instance.
 * getInstance builds it on the first call, and the constructor resolves the network-state
 * permission, the app version and a fixed, read-only device map once. getNetworkType caches its
 * answer in networkType and asks shouldRefreshNetworkType, which updates lastCheckTime, so
 * repeated calls within about half a minute reuse the last result. When the permission check
 * fails, isNetworkAvailable and getNetworkType both give their no-network answer.
 */
package com.common.newstatistic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import statlog.StatLogger;
import statlog.TypeConverter;

public class SystemInformation {

    private static final Object lock = new Object();

    private static SystemInformation instance;
    private final Map<String, Object> deviceInfo;

    private final Context appContext;
    private final boolean networkAccessAllowed;

    private String appVersion;
    private final int refreshIntervalSeconds = 30;
    /**
     * Last computed network label, returned as is while the refresh interval has not passed.
     */
    private String networkType = "NULL";
    /**
     * Millisecond time of the last network-type probe; zero means none yet, which forces the first
     * probe.
     */
    long lastCheckTime;

    /**
     * Singleton for retrieving necessary system info
     */
    private SystemInformation(Context context) {
        // Keeps the application context so the singleton does not hold on to whichever Activity or
        // other context first asked for it.
        appContext = context.getApplicationContext();
        // Computed once; if it is false, both network methods return early for the lifetime of the
        // instance.
        networkAccessAllowed = hasPermission(appContext, "android.permission.ACCESS_NETWORK_STATE");
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // appVersion stays null when the package lookup fails.
            StatLogger.logError("NDStatistic.SystemInformation", "Exception occurred in getting app version");
        }
        deviceInfo = buildDeviceInfo(context);
    }

    private static String getCarrierName(Context context) {
        // The lookup table is rebuilt on every call; its keys are the MCC plus MNC strings
        // returned by getSimOperator.
        final Map<String, String> carrierNames = new HashMap<String, String>() {{

            // 中国移动运营商
            put("46000", "中国移动");
            put("46002", "中国移动");
            put("46007", "中国移动");
            put("46008", "中国移动");
            // 中国联通运营商
            put("46001", "中国联通");
            put("46006", "中国联通");
            put("46009", "中国联通");
            // 中国电信运营商
            put("46003", "中国电信");
            put("46005", "中国电信");
            put("46011", "中国电信");
            // 中国卫通运营商
            put("46004", "中国卫通");
            // 中国铁通运营商
            put("46020", "中国铁通");
        }};

        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();

            // get the carrier by mcc-mnc if we find a value in the map
            if (!TextUtils.isEmpty(simOperator) && carrierNames.containsKey(simOperator)) {
                return carrierNames.get(simOperator);
            } else {
                // If not found, get the carrier by getSimOperatorName
                String simOperatorName = telephonyManager.getSimOperatorName();
                if (!TextUtils.isEmpty(simOperatorName)) {
                    return simOperatorName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Map<String, Object> buildDeviceInfo(Context context) {
        Map<String, Object> m = new HashMap<>();
        // Get the OS Version number
        m.put("_os_ver", Build.VERSION.SDK_INT + "");

        // Get the Device Manufacturer
        String manufacturer = Build.MANUFACTURER;
        // Null build fields are stored as UNKNOWN so every key has a value; the screen sizes are
        // stored as boxed ints in pixels.
        m.put("_mfr", (manufacturer == null) ? "UNKNOWN" : manufacturer);

        // Get the Device Model
        String deviceModel = Build.MODEL;
        m.put("_dev_model", (deviceModel == null) ? "UNKNOWN" : deviceModel);

        // Get the Device Brand
        String brand = Build.BRAND;
        m.put("_brand", (brand == null) ? "UNKNOWN" : brand);

        // Get the Device screenHeight  screenWidth
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        m.put("_scr_height", metrics.heightPixels);
        m.put("_scr_width", metrics.widthPixels);

        // Get the Device CARRIER
        String carrierName = getCarrierName(context);
        if (!TextUtils.isEmpty(carrierName)) {
            m.put("_carrier", carrierName);
        } else {
            m.put("_carrier", "UNKNOWN");
        }

        // Wrapped read-only because getDeviceInfo hands the same map to every caller.
        return Collections.unmodifiableMap(m);
    }

    private boolean hasPermission(Context context, String permission) {
        Class<?> compatClass = null;
        try {
            // Looks up ContextCompat by reflection, first the old support-library class and then
            // the androidx one, so the check works with whichever is on the class path.
            compatClass = Class.forName("android.support.v4.content.ContextCompat");
        } catch (Exception e) {
            // ContextCompat class not found, we should try androidx ContextCompat
        }
        if (compatClass == null) {
            try {
                // If neither class can be loaded, the permission cannot be verified and the method
                // reports it as granted.
                compatClass = Class.forName(ContextCompat.class.getName());
            } catch (Exception e) {
                // ContextCompat class not found, and we've not been able to verify app permissions
                return true;
            }
        }

        Method mCheckPermMethod;
        int result;
        try {
            mCheckPermMethod = compatClass.getMethod("checkSelfPermission", Context.class, String.class);
            // Invokes the static checkSelfPermission and converts its result with
            // TypeConverter.toInt before comparing it with PERMISSION_GRANTED.
            result = TypeConverter.toInt(mCheckPermMethod.invoke(null, context, permission));

            if (result != PackageManager.PERMISSION_GRANTED) {
                // A denied permission is the only path that returns false, after logging the
                // manifest line to add.
                StatLogger.logWarn("NDStatistic.SystemInformation", "You can fix this by adding the following to your AndroidManifest.xml file:\n"
                        + "<uses-permission android:name=\"" + permission + "\" />");
            } else {
                return true;
            }
        } catch (Exception e) {
            StatLogger.logWarn("NDStatistic.SystemInformation", e.toString());
            // Any reflection or invocation failure is treated as granted.
            return true;
        }
        return false;
    }

    /**
     * Limits how often the network type is probed
     *
     * @return a boolean indicating whether the cached network type should be refreshed
     */
    private boolean shouldRefreshNetworkType() {
        long currentTime = System.currentTimeMillis();

        // The first call only records the time and asks for a probe.
        boolean checkNeeded = lastCheckTime == 0;
        if (checkNeeded) {
            lastCheckTime = currentTime;
            return true;
        }

        long deltaMs = currentTime - lastCheckTime;
        // Refreshes when the clock moved backwards or when the whole elapsed seconds exceed
        // refreshIntervalSeconds. Because of integer division, 30999 ms gives 30 and no refresh,
        // while 31000 ms gives 31 and a refresh.
        if (deltaMs < 0 || (deltaMs / 1000 > refreshIntervalSeconds)) {
            checkNeeded = true;
            // The time moves only when a refresh is granted, so the window counts from the last
            // probe, not from the last call.
            lastCheckTime = currentTime;
        }

        return checkNeeded;
    }

    public static SystemInformation getInstance(Context context) {
        SystemInformation result = null;
        // Only the first caller's context is used; contexts passed later are ignored.
        synchronized (lock) {
            if (instance == null) {
                result = new SystemInformation(context);
                instance = result;
            } else {
                result = instance;
            }
        }
        return result;
    }

    /**
     * Get information about the device we are running on
     *
     * @return A Map with device information
     */
    public Map<String, Object> getDeviceInfo() {
        return deviceInfo;
    }

    boolean isNetworkAvailable() {
        // Without the network-state permission the device is reported offline whatever its real
        // state.
        if (!networkAccessAllowed) {
            return false;
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // Connected means an active network exists and reports isConnected; a missing service
            // or any exception gives false.
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Get information about the current network type
     *
     * @return A String describing the current network type
     */
    @SuppressWarnings("ConstantConditions")
    public String getNetworkType() {

        // Same permission gate as isNetworkAvailable; the cached value is not touched.
        if (!networkAccessAllowed) {
            return "NULL";
        }

        if (!shouldRefreshNetworkType()) {
            return networkType;
        }

        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Prefer Wi-Fi
            NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi that is connected or still connecting takes precedence over any cellular
            // state.
            if (info != null && info.isConnectedOrConnecting()) {
                networkType = "WIFI";
                return networkType;
            }
        }

        TelephonyManager telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // Android Q, target 29 +
            boolean needReadPhoneNum = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && appContext.getApplicationInfo().targetSdkVersion >= 29;
            // On Android Q or later with target SDK 29 or above, the cellular generation is not
            // read, and any device with a telephony service and no Wi-Fi gets mobile_net.
            if (needReadPhoneNum) {
                networkType = "mobile_net";
                return networkType;
            }
            // Stays NETWORK_TYPE_UNKNOWN if getNetworkType throws, so the switch below matches
            // nothing after networkType was set to NULL.
            int networkTypeID = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            try {
                networkTypeID = telephony.getNetworkType();
            } catch (Exception e) {
                networkType = "NULL";
            }

            // Maps radio technologies to generation labels; an ID outside these cases, such as
            // NETWORK_TYPE_UNKNOWN, leaves networkType at its previous value.
            switch (networkTypeID) {
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    networkType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    networkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    networkType = "5G";
                    break;
            }
            return networkType;
        }

        // Reached only when there is no telephony service and no connected Wi-Fi; the cached label
        // is not updated on this path.
        return "NULL";
    }
}
