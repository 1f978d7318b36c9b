/*
 * Holds five integer screen-support values (any density, small, normal, large and xlarge screens)
 * behind getters and setters, and lets the object be passed as an Android Parcelable.
 * writeToParcel writes the five ints in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two sides must always change together.
 */
package com.norvinex.adUnitJAR.adUnit;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportedOnScreens implements Parcelable {
	int	anyDensity;
	int	largeScreens;
	int	normalScreens;
	int	smallScreens;
	int	xlargeScreens;

	public SupportedOnScreens() {

	}

	public int getAnyDensity() {

		return anyDensity;
	}

	public void setAnyDensity(int anyDensity) {

		this.anyDensity = anyDensity;
	}

	public int getLargeScreens() {

		return largeScreens;
	}

	public void setLargeScreens(int largeScreens) {

		this.largeScreens = largeScreens;
	}

	public int getNormalScreens() {

		return normalScreens;
	}

	public void setNormalScreens(int normalScreens) {

		this.normalScreens = normalScreens;
	}

	public int getSmallScreens() {

		return smallScreens;
	}

	public void setSmallScreens(int smallScreens) {

		this.smallScreens = smallScreens;
	}

	public int getXlargeScreens() {

		return xlargeScreens;
	}

	public void setXlargeScreens(int xlargeScreens) {

		this.xlargeScreens = xlargeScreens;
	}

	// //////////////////////////////////////////
	// Parcel Implementation
	// //////////////////////////////////////////
	public static final Parcelable.Creator<SupportedOnScreens>	CREATOR	= new Creator<SupportedOnScreens>() {

		@Override
		public SupportedOnScreens createFromParcel(Parcel source) {
			return new SupportedOnScreens(source);
		}

		@Override
		public SupportedOnScreens[] newArray(int size) {
			return new SupportedOnScreens[size];
		}

	};

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; a Parcel stores no field
	 * names, so reordering either side would silently swap values between fields.
	 */
	SupportedOnScreens(Parcel in) {
		anyDensity = in.readInt();
		largeScreens = in.readInt();
		normalScreens = in.readInt();
		smallScreens = in.readInt();
		xlargeScreens = in.readInt();
	}

	@Override
	public int describeContents() {

		// No file descriptors or special objects are written, so there are no content flags to
		// report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Write in the same order as member declarations
		dest.writeInt(anyDensity);
		dest.writeInt(largeScreens);
		dest.writeInt(normalScreens);
		dest.writeInt(smallScreens);
		dest.writeInt(xlargeScreens);
	}

}
