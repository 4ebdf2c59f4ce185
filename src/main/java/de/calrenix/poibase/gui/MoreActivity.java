package de.calrenix.poibase.gui;

import android.os.Bundle;

import de.calrenix.poibase.R;

/**
 * The "more" menu screen. Its layout more_activity holds the MoreFragment list and the navigation
 * bar, the same way options_activity holds the options list.
 */
public class MoreActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_activity);
	}
}
