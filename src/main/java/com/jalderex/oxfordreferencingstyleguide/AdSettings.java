/*
 * Names the ad types; AdManager.setupAds passes DEFAULT, the only one.
 */
package com.jalderex.oxfordreferencingstyleguide;

public final class AdSettings {
	public enum Type {
		DEFAULT
	}
}
