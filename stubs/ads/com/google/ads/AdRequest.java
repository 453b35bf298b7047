package com.google.ads;

/**
 * Stand-in for the old ad SDK's AdRequest, which no registry serves: it takes test devices and
 * keeps nothing.
 */
public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addTestDevice(String device) {
	}
}
