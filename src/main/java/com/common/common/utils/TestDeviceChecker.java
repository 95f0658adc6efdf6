/*
 * Decides whether the device counts as a test device and, if it does, reports it once through
 * PayManagerHelper, storing a local flag so later calls skip the report.
 */
package com.common.common.utils;

import android.os.Build;

import com.common.common.helper.PayManagerHelper;
import com.common.route.pay.callback.ReportTestDeviceCallback;

import netstate.InnerNetChecker;

public class TestDeviceChecker {

    public static void checkAndReportTestDevice() {
        boolean isInnerNet = InnerNetChecker.isInnerNet();
        boolean errorDevice = Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22;
        // On API 21 or 22 only the inner-network check decides; on any other level only the log
        // switch does. For example, API 22 with logging on but no inner network gives false.
        boolean check = (AppLogger.isShowLog() && !errorDevice) || (errorDevice && isInnerNet);
        AppLogger.log("TestDevice", "COMLogger.isShowLog():" + AppLogger.isShowLog() + ",errorDevice:" + errorDevice + ",isInnerNet:" + isInnerNet + ",check:" + check);
        if (check) {
            AppLogger.log("TestDevice", "test device");
            boolean isSend = LocalStorage.getInstance().getBoolean("DBT_TEST_DEVICE", false);
            if (!isSend) {
                PayManagerHelper.getInstance().reportTestDevice(new ReportTestDeviceCallback() {
                    @Override
                    public void onFailed(String errCode, String errMsg) {
                        AppLogger.log("TestDevice", "onFailed");
                    }

                    @Override
                    public void onSuccess() {
                        AppLogger.log("TestDevice", "onSuccess");
                        // The flag is written only on success, so a failed report is retried the
                        // next time this method runs.
                        LocalStorage.getInstance().putBoolean("DBT_TEST_DEVICE", true);
                    }
                });
            } else {
                AppLogger.log("TestDevice", "test device already report");
            }
        }
    }

}
