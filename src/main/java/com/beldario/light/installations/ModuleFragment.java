/*
 * Base fragment for module views. onCreate restores the module from the "module" byte-array
 * argument and looks up its installation, so subclasses can use both fields in onCreateView.
 */
package com.beldario.light.installations;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.beldario.light.data.InstallationsData;
import com.jalralio.widgets.Serializer;

public class ModuleFragment extends Fragment {
	protected InstallationModule module;
	protected Installation installation;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    	byte[] bytes = this.getArguments().getByteArray("module");
    	this.module = (InstallationModule)Serializer.deserialize(bytes);
    	// When no installation matches the module's id, the about-light installation is used
    	// instead.
    	this.installation = InstallationsData.getInstance().getByID(this.module.installationID);
    	if(installation==null)
    		installation = InstallationsData.getInstance().getAboutLightInstallation();
	}
}
