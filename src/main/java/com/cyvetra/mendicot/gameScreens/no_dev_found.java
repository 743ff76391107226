/*
 * Shows a screen with an ad banner, reached when no device was found. Back returns to the
 * host-or-join screen. Ad setup is wrapped so any failure is only logged.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import resources.R;

public class no_dev_found extends Activity{
	/**
	 * Finishes this screen and opens the host-or-join screen, so pressing back again does not
	 * return here.
	 */
	public void onBackPressed() {
		Intent intent = new Intent("com.ttp.mendicot.HOST_JOIN");
		finish();
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.no_dev_found_layout);
		final AdView adView;
		// Ad setup is guarded so a failure leaves this screen shown. Overriding onAdFailedToLoad hides the ad
		// view and overriding onAdLoaded shows it.
		try {
			  adView = (AdView) findViewById(R.id.adView);
			 AdRequest adRequest=new AdRequest.Builder().build();
              adView.setAdListener(new AdListener() {
                  @Override
                  public void onAdFailedToLoad(LoadAdError adError) {
                      adView.setVisibility(View.GONE);
                      super.onAdFailedToLoad(adError);
                  }
                  @Override
                  public void onAdLoaded() {
                      adView.setVisibility(View.VISIBLE);
                      super.onAdLoaded();
                  }
              });
               adView.loadAd(adRequest);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only asks the VM to collect; this activity keeps no fields to clear.
		System.gc();
	}
}
