package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK: a kit the app hands to Fabric.with. Nothing is sent anywhere.
 */
public abstract class Kit {
}
