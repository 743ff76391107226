/*
 * Shows the discovery layout without a title bar and at once starts the activity registered for
 * the client-connect intent action.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import resources.R;

public class connecting extends Activity
{

	protected void onCreate(Bundle savedInstanceState)   
	{
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.id_discovery);
		Intent i = new Intent("com.ttp.mendicot.CLIENT_CONNECT");
		startActivity(i);

	}
	
}
