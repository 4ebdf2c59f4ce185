/*
 * Shows the options layout, then asks the app settings to ensure a login.
 */
package de.calrenix.poibase.gui;

import android.os.Bundle;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public class OptionsActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.options_activity);
		
		PoibaseApp.getInstance().settings.ensureLoggedIn();
	}
}
