/*
 * Shows saved game statistics, each as a plain counter and a TP counter, read from the "Mendicot"
 * shared preferences. onCreate loads the layout, tries to load a banner ad, opens the preferences
 * and binds twelve TextViews. onStart then calls updateStats, which copies each stored value into
 * its view, so the views must be bound first. Choosing any menu item zeroes every stored counter,
 * commits the change and redraws the screen.
 */
package com.cyvetra.mendicot.gameScreens;

import com.google.android.gms.ads.AdRequest;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import resources.R;

public class Stats  extends Activity {
	
	TextView totalGamesView,totalGamesTPView, gamesWonView, gamesWonTPView,gamesLostView,
	gamesLostTPView,cotsGivenView,cotsGivenTPView,cotsTakenView,cotsTakenTPView,minPlayedView,minPlayedTPView;
	
	SharedPreferences prefs;
	
	/**
	 * Each read defaults to 0, so a key that was never written shows "0". This relies on prefs and
	 * every view being set in onCreate; called earlier, it would throw a NullPointerException.
	 */
	public void updateStats(){
		
		
    	
        
    	/////totalgames
        int i=prefs.getInt("totalgames",0);
        totalGamesView.setText(String.valueOf(i));
        
      //totalgames multiplayer
        
        
         i = prefs.getInt("totalgamesTP", 0);
         totalGamesTPView.setText(String.valueOf(i));
         
         
         /////gameswon
          i=prefs.getInt("gameswon",0);
         gamesWonView.setText(String.valueOf(i));
         
         
         //gameswon multiplayer
          i = prefs.getInt("gameswonTP", 0);
          gamesWonTPView.setText(String.valueOf(i));
          
          
          
          /////gameslost
           i=prefs.getInt("gameslost",0);
          gamesLostView.setText(String.valueOf(i));
          
          //gameslost multiplayer
           i = prefs.getInt("gameslostTP", 0);
           gamesLostTPView.setText(String.valueOf(i));
           
           
           
           //cotsGiven
          i = prefs.getInt("cotsgiven", 0);
           cotsGivenView.setText(String.valueOf(i));
          
           
           //cotsGivenTP
           i = prefs.getInt("cotsgivenTP", 0);
           cotsGivenTPView.setText(String.valueOf(i));
           
           
           //cotsTaken
           i = prefs.getInt("cotstaken", 0);
           cotsTakenView.setText(String.valueOf(i));
          
          
           //cotsTakenTP
           i = prefs.getInt("cotstakenTP", 0);
           cotsTakenTPView.setText(String.valueOf(i));
         
          
         //minPlayed
           long l = prefs.getLong("minPlayed", 0);
           minPlayedView.setText(String.valueOf(l));
           
           
         //minPlayedTP
          l = prefs.getLong("minPlayedTP", 0);
           minPlayedTPView.setText(String.valueOf(l));
           
    		
    	}

	
	/**
	 * Back only finishes this activity and returns to whatever screen started it.
	 */
	@Override
	public void onBackPressed() {
		
		finish();
		

		
		
	}
	
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	 	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        setContentView(R.layout.id_low_c);
	        // Look up the AdView as a resource and load a request.
	        try{
		        AdView adView = (AdView)this.findViewById(R.id.idLowC);
		        adView.loadAd(new AdRequest.Builder().build());
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        	}
	        
	        
	        // These are the private preferences read by updateStats and cleared by the reset. The
	        // counts shown are whatever has been written under these keys.
	        prefs = getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
        
    	
            
    	/////stat views
            totalGamesView = (TextView)findViewById(R.id.idLowZ1);
            totalGamesTPView = (TextView)findViewById(R.id.idLowY1);
            gamesWonView = (TextView)findViewById(R.id.idLowO1);
            gamesWonTPView = (TextView)findViewById(R.id.idLowN1);
            gamesLostView = (TextView)findViewById(R.id.idLowK1);
            gamesLostTPView = (TextView)findViewById(R.id.idLowJ1);
            cotsGivenView = (TextView)findViewById(R.id.idLowC1);
            cotsGivenTPView = (TextView)findViewById(R.id.idLowB1);
            cotsTakenView = (TextView)findViewById(R.id.idLowF1);
            cotsTakenTPView = (TextView)findViewById(R.id.idLowE1);
            minPlayedView = (TextView)findViewById(R.id.idLowV1);
            minPlayedTPView = (TextView)findViewById(R.id.idLowU1);
           
	    
	    
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.stats_menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// References are cleared only after super.onDestroy(), once the activity is finished with
		// its views.
		prefs = null;
		minPlayedTPView=null;
		 minPlayedView=null;
		 cotsTakenTPView=null;
		 cotsTakenView=null;
		 cotsGivenTPView=null;
		 cotsGivenView=null;
		 gamesLostTPView=null;
		 gamesLostView=null;
		 gamesWonTPView=null;
		 gamesWonView=null;
		 totalGamesTPView=null;
		 totalGamesView=null;
		 
		System.gc();
	}
	/**
	 * The selected item is never inspected. Returning true marks the selection as handled.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Any menu item resets all stats
    	
		Editor edit = prefs.edit();
		
		edit.putInt("totalgames", 0);
        edit.putInt("gameswon",0);
        edit.putInt("gameslost",0);
        edit.putInt("cotsgiven",0);
        edit.putInt("cotstaken",0);
		edit.putLong("minPlayed",0);
        
        edit.putInt("totalgamesTP", 0);
        edit.putInt("gameswonTP", 0);
        edit.putInt("gameslostTP", 0);
        edit.putInt("cotsgivenTP", 0);
        edit.putInt("cotstakenTP", 0);
		edit.putLong("minPlayedTP", 0);
		
			// Commit writes the zeros before updateStats re-reads the keys, so every view shows 0
			// right after the reset.
			edit.commit();
		
		
    	updateStats();
		
			
			return true;			
			
			
		
    }
	/**
	 * onStart runs after onCreate and again each time the activity becomes visible. Values written
	 * elsewhere while this screen was hidden are therefore shown when the user comes back.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		updateStats();
	}
	
	
	
	
	
	
}
