/*
 * Rebuilds Campaigns from a Parcel through the package-private Parcel constructor, and sizes typed
 * arrays for the Parcelable framework.
 */
package com.norvinex.adUnitJAR.adUnit;

import android.os.Parcel;
import android.os.Parcelable;

class CampaignsCreator implements Parcelable.Creator<Campaigns> {
	public Campaigns createFromParcel(Parcel in) {
		return new Campaigns(in);
	}

	public Campaigns[] newArray(int size) {
		return new Campaigns[size];
	}
}
