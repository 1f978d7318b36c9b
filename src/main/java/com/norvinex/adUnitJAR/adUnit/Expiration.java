/*
 * Parcelable wrapper around a single ttl int. writeToParcel writes it and the Parcel constructor,
 * reached through CREATOR, reads it back, so both must keep the same single-int layout.
 */
package com.norvinex.adUnitJAR.adUnit;

import android.os.Parcel;
import android.os.Parcelable;

public class Expiration implements Parcelable {
	
	int ttl;
	
	public Expiration () {
		
	}
	public int getTtl() {
		return ttl;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}
	
	public static final Parcelable.Creator<Expiration> CREATOR =  new ExpirationCreator();

	Expiration(Parcel in) {
		ttl = in.readInt();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ttl);
	}
}
