/*
 * Lets the Parcelable framework rebuild Expiration objects from a Parcel and allocate typed
 * Expiration arrays.
 */
package com.norvinex.adUnitJAR.adUnit;

import android.os.Parcel;
import android.os.Parcelable;

class ExpirationCreator implements Parcelable.Creator<Expiration> {
	public Expiration createFromParcel(Parcel in) {
		return new Expiration(in);
	}

	public Expiration[] newArray(int size) {
		return new Expiration[size];
	}
}
