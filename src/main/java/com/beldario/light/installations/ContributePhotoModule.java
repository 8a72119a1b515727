/*
 * Photo contributions take nothing from JSON; populate ignores its input and getFragment returns a
 * new ContributePhotoModuleFragment.
 */
package com.beldario.light.installations;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public class ContributePhotoModule extends InstallationModule {

	@Override
	public void populate(JSONObject data) {
	}

	@Override
	public Fragment getFragment() {
		return new ContributePhotoModuleFragment();
	}
}
