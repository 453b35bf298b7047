package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the old ad SDK's AdRequest, which no registry serves: it only holds the test devices.
 */
public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public Set<String> testDevices = new HashSet<String>();

	public AdRequest addTestDevice(String device) {
		testDevices.add(device);
		return this;
	}
}
