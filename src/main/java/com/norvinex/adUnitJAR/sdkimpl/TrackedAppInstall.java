/*
 * Serializable holder for an app id and its package name, set once by the constructor and read
 * through the package-private getters.
 */
package com.norvinex.adUnitJAR.sdkimpl;

import java.io.Serializable;

class TrackedAppInstall implements Serializable {
    static final long serialVersionUID = 1L;

    long mAppId;
    String mAppPackageName;

    TrackedAppInstall(long appId, String appPackageName) {
        super();
        this.mAppId = appId;
        this.mAppPackageName = appPackageName;
    }

    long getAppId() {
        return mAppId;
    }

    String getAppPackageName() {
        return mAppPackageName;
    }
}
