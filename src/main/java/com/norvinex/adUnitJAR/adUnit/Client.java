package com.norvinex.adUnitJAR.adUnit;

/**
 * The "client" object of an ad unit. No field of it is read.
 */
public class Client {

	public Client() {
	}
}
