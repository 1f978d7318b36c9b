package com.norvinex.adUnitJAR.sdkimpl;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.norvinex.adUnitJAR.utils.AFUtils;
import com.norvinex.appbooster.jar.af_Log;
import com.norvinex.appbooster.jar.tools.af_Network;

/**
 * Background task that reports the first pending app install. On an "OK" reply it moves that
 * install to the reported list and persists events.
 */
public class DefaultAFAdSDK$sendAppInstallsAsyncTask extends AsyncTask<Object, Void, Void> {
    private static final String CLASS_TAG = "AFAdSDK.DefaultAFAdSDK";

    final DefaultAFAdSDK sdk;

    public DefaultAFAdSDK$sendAppInstallsAsyncTask(DefaultAFAdSDK sdk) {
        super();
        this.sdk = sdk;
    }

    @Override
    protected Void doInBackground(Object... params) {
        try {
            // Defaults used when the display cannot be read. Any failure below leaves size "phone"
            // with whatever density was already set.
            String deviceType = "ldpi";
            String deviceSize = "phone";

            try {
                WindowManager windowManager = (WindowManager)sdk.mContext.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    throw new Exception();
                }
                Display display = windowManager.getDefaultDisplay();
                if (display == null) {
                    throw new Exception();
                }
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                // Maps Android density buckets to labels. Any density not listed falls back to
                // "ldpi".
                switch (metrics.densityDpi) {
                case 120:
                    deviceType = "ldpi";
                    break;
                case 160:
                    deviceType = "mdpi";
                    break;
                case 240:
                    deviceType = "hdpi";
                    break;
                case 213:
                    deviceType = "tv";
                    break;
                case 320:
                    deviceType = "xhdpi";
                    break;
                case 480:
                    deviceType = "xxhdpi";
                    break;
                case 400:
                    deviceType = "400";
                    break;
                case 640:
                    deviceType = "xxxhdpi";
                    break;
                default:
                    deviceType = "ldpi";
                    break;
                }

                double x = Math.pow(metrics.widthPixels/metrics.xdpi, 2);
                double y = Math.pow(metrics.heightPixels/metrics.ydpi, 2);
                // Diagonal in inches, e.g. 1080x1920 px at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59,
                // so "phone".
                Double screenInches = Math.sqrt(x+y);

                // Tablet only when the diagonal reaches 6.5 inches and landscape ads are allowed.
                if (screenInches >= 6.5 && AFUtils.areLandscapeAdsAllowed()) {
                    deviceSize = "tablet";
                } else {
                    deviceSize = "phone";
                }

            } catch (Exception e) {
                deviceSize = "phone";
            }
            String theAddress;
            synchronized (this) {
                // Nothing to send when the pending list is null or empty.
                if (sdk.mSendingAppInstalls == null) {
                    return null;
                }
                if (sdk.mSendingAppInstalls.isEmpty()) {
                    return null;
                }
                theAddress = "http://tracker.example/callback.php?source=appsfiresdk&auto=1&appid=" + sdk.mSendingAppInstalls.get(0).getAppId() + "&idfa=" + sdk.mDeviceUUID + "&d_n=" + deviceSize + ";" + deviceType;
            }
            af_Log.e(CLASS_TAG, "send app install to webservice");
            String result = af_Network.getRequest(theAddress);
            // Only an exact "OK" body counts as success. A null or any other reply leaves the head
            // entry pending.
            if (result != null) {
                if (!result.equals("OK")) {
                    af_Log.e(CLASS_TAG, "webservice responded: " + result);
                }
            }
            if (result != null && result.equals("OK")) {
                synchronized (this) {
                    boolean found = false;
                    // Adds no duplicate by package name. An entry whose comparison throws counts
                    // as not matching.
                    for (int i = 0; !found && i < sdk.mReportedAppInstalls.size(); i++) {
                        try {
                            if (sdk.mReportedAppInstalls.get(i).getAppPackageName().equals(sdk.mSendingAppInstalls.get(0).getAppPackageName())) {
                                found = true;
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                    if (!found) {
                        sdk.mReportedAppInstalls.add(sdk.mSendingAppInstalls.get(0));
                    }
                    // The head is removed only after success, so a failed send retries the same
                    // install.
                    sdk.mSendingAppInstalls.remove(0);
                    sdk.saveEvents();
                    // The in-flight flag is cleared on both success and failure so a later send
                    // can start.
                    sdk.mIsSendingAppInstalls = false;
                    af_Log.e(CLASS_TAG, "app installs sent successfully");
                }
            } else {
                synchronized (this) {
                    sdk.mIsSendingAppInstalls = false;
                    af_Log.e(CLASS_TAG, "error sending app installs, will retry");
                }
            }
            return null;
        } catch (RuntimeException e) {
            af_Log.e(CLASS_TAG, "exception publishing app install: " + e.toString());
            return null;
        }
    }
}
