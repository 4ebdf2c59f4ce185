/*
 * Hosts OptionsFragment2 and carries two one-shot requests from the launching intent, for
 * background or diesel settings, which are read back through the take methods. The map engine is
 * paused while the activity is hidden if it has references, and resumed on return.
 */
package de.calrenix.poibase.gui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.here.android.mpa.common.MapEngine;

import de.calrenix.poibase.R;
import de.calrenix.poibase.app.PoibaseApp;

public class OptionsDetailsActivity extends BaseActivity
{
    public boolean backgroundSettingsRequested = false;  
    public boolean dieselSettingsRequested = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
    	String value = intent.getStringExtra("startBackgroundSettings");
    	// Only the exact string "true" sets the flag; a missing extra or a boolean extra leaves it
    	// false.
    	if((value != null) && (value.compareTo("true") == 0))
    	{
    		backgroundSettingsRequested = true;
    	}
    	else
    	{
    		backgroundSettingsRequested = false;
    	}
    	
    	value = intent.getStringExtra("startDieselSettings");
    	if((value != null) && (value.compareTo("true") == 0))
    	{
    		dieselSettingsRequested = true;
    	}
    	else
    	{
    		dieselSettingsRequested = false;
    	}
    	
		setContentView(R.layout.options_details_activity);

		FragmentManager fragmentManager = getSupportFragmentManager();
		OptionsFragment2 fragment = new OptionsFragment2();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A new fragment replaces the container's content on every onCreate, including recreation.
		transaction.replace(R.id.list_fragment, fragment);
		transaction.commit();
		
		PoibaseApp.getInstance().settings.ensureLoggedIn();
	}
	
	@Override
    public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
        // The new intent is stored, but the flags are parsed only in onCreate, so extras arriving
        // here do not change them.
        setIntent(intent);
    }
	
	@Override
	public void onAttachFragment(Fragment fragment) 
	{
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// The engine is paused only while it has resource references.
		if(MapEngine.getInstance().getResourceReferenceCount() > 0)
		{	
			MapEngine.getInstance().onPause();
        }
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Resumed whether or not it was paused here.
		MapEngine.getInstance().onResume();
        
		MapEngine.getInstance().getResourceReferenceCount();
	}
	
	public boolean takeBackgroundSettingsFlag()
	{
		// Returns the flag once and clears it, so a caller asking twice after a true request gets
		// true, then false.
		boolean retVal = backgroundSettingsRequested;
		backgroundSettingsRequested = false;
		return (retVal);
	}
	
	public boolean takeDieselSettingsFlag()
	{
		// Same one-shot read as the background flag.
		boolean retVal = dieselSettingsRequested;
		dieselSettingsRequested = false;
		return (retVal);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
    }	
	
}
