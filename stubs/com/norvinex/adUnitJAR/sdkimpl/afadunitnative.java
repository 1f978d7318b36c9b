package com.norvinex.adUnitJAR.sdkimpl;

/**
 * Stand-in for the native host bridge (JNI) that receives SDK events once
 * extEnableJNIFeatures() was called. No native host exists here: events are dropped.
 */
public class afadunitnative {

	public static void onSdkEvent(int code, String arg) {
	}
}
