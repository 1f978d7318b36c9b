package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK: a kit that Fabric.with starts. Nothing is sent anywhere.
 */
public abstract class Kit {
}
