/*
 * Parcelable record of a campaign's id and alltime value. Its parcel form carries only the alltime
 * int, which writeToParcel writes and the Parcel constructor used by CREATOR reads back from the
 * same position.
 */
package com.norvinex.adUnitJAR.adUnit;

import android.os.Parcel;
import android.os.Parcelable;

public class Campaigns implements Parcelable {
	long id;
	int alltime;
	
	public Campaigns () {
		
	}
	
	public int getAlltime() {
		return alltime;
	}
	public void setAlltime(int alltime) {
		this.alltime = alltime;
	}

	public static final Parcelable.Creator<Campaigns> CREATOR = new CampaignsCreator();

	Campaigns(Parcel in) {
		alltime = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(alltime);
	}

}
