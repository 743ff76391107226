package com.cyvetra.mendicot.gameScreens;

import a0.d_2;
import a0.g_2;
import a0.l_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdView;
import resources.ResId;
import resources.ResLayout;

public class no_dev_found extends Activity{
	/**
	 * Back closes this screen and returns to the host/join screen.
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
		setContentView(ResLayout.noDevFoundLayout);
		final AdView adView;
		// Ad setup is guarded so a failure leaves this screen shown. Overriding e hides the ad
		// view and overriding g shows it.
		try {
			  adView = (AdView) findViewById(ResId.adView);
			 g_2 adRequest=new g_2.a_2().g();
              adView.setAdListener(new d_2() {
                  @Override
                  public void e(l_2 i) {
                      adView.setVisibility(View.GONE);
                      super.e(i);
                  }
                  @Override
                  public void g() {
                      adView.setVisibility(View.VISIBLE);
                      super.g();
                  }
              });
               adView.b(adRequest);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
