/*
 * Shows an animated splash screen, then opens the main menu after three seconds. onCreate builds a
 * full-screen FrameLayout in code, decodes the logo and four corner images, pads each corner image
 * into one quarter of the screen and prepares the animations and the delayed-exit thread. onStart
 * runs a block on the UI thread that starts the animations, adds the five views to the root layout
 * and starts the exit thread. The exit thread sleeps, clears the layout, fires the
 * "com.ttp.mendicot.MENU" intent and finishes the activity.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Splash extends Activity

{
	ImageView logoView, cornerViewTopLeft, cornerViewBottomLeft, cornerViewTopRight, cornerViewBottomRight;
	RotateAnimation topLeftSpin, topRightSpin, bottomLeftSpin, bottomRightSpin;
	ScaleAnimation scaleAnimation;
	Thread animationThread, delayedExitThread;
	FrameLayout rootLayout; 
	/**
	 * Screen width and height in pixels, read in onCreate and used for the paddings and pivots.
	 */
	int x,y;
	
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which requestWindowFeature requires.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootLayout = new FrameLayout(this);
        setContentView(rootLayout);
        
        logoView = new ImageView(this);
        logoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), resources.R.drawable.splash_logo));
        
        final DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    y = dm.heightPixels;
	    x = dm.widthPixels;
	               
        cornerViewTopLeft = new ImageView(this);
        cornerViewTopLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), resources.R.drawable.splash_top_left));
        
        cornerViewBottomLeft = new ImageView(this);
        cornerViewBottomLeft.setImageBitmap(BitmapFactory.decodeResource(getResources(), resources.R.drawable.splash_bottom_left));
        
        cornerViewTopRight = new ImageView(this);
        cornerViewTopRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), resources.R.drawable.splash_top_right));
        
        cornerViewBottomRight= new ImageView(this);
        cornerViewBottomRight.setImageBitmap(BitmapFactory.decodeResource(getResources(), resources.R.drawable.splash_bottom_right));
  
        // The padding pushes each image into one quarter of the screen: TopLeft to the upper left,
        // BottomRight to the upper right, TopRight to the lower left and BottomLeft to the lower
        // right. At 1280×800, TopLeft gets 25, 10, 666 and 410 px.
        cornerViewTopLeft.setPadding((int)(0.02F*x), (int)(0.0125F*y), (int)(0.5208F*x), (int)(0.5125F*y));
        cornerViewBottomRight.setPadding((int)(0.5208F*x), (int)(0.0125F*y),(int)(0.0208F*x) ,(int)(0.5125F*y));
        cornerViewTopRight.setPadding((int)(0.02F*x), (int)(0.5125F*y),(int)(0.5208F*x) ,(int)(0.0125F*y));
        cornerViewBottomLeft.setPadding((int)(0.5208F*x), (int)(0.5125F*y),(int)(0.0208F*x) ,(int)(0.0125F*y));
        
        // Grows the logo from nothing to full size about the screen centre over 2000 ms. No repeat
        // count is set, so it plays once.
        scaleAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.ABSOLUTE, (float)(x*0.5), ScaleAnimation.ABSOLUTE, (float)(y*0.5));
        scaleAnimation.setRepeatMode(Animation.REVERSE);        
        scaleAnimation.setDuration(2000);
        
        // Rocks between 5 and -5 degrees, 300 ms each way, without end, pivoting at the centre of
        // the upper-left quarter. The three spins below do the same about the centres of the
        // upper-right, lower-left and lower-right quarters.
        topLeftSpin = new RotateAnimation(5,-5, (float)(x*0.25) ,(float)(y*0.25));
        topLeftSpin.setInterpolator(new LinearInterpolator());
        topLeftSpin.setRepeatCount(Animation.INFINITE);
        topLeftSpin.setRepeatMode(Animation.REVERSE);
        topLeftSpin.setDuration(300);
        
        topRightSpin = new RotateAnimation(-5,5, (float)(x*0.75), (float)(y*0.25));
        topRightSpin.setInterpolator(new LinearInterpolator());
        topRightSpin.setRepeatCount(Animation.INFINITE);
        topRightSpin.setRepeatMode(Animation.REVERSE);
        topRightSpin.setDuration(300);
        
        bottomLeftSpin = new RotateAnimation(-5,5, (float)(x*0.25) ,(float)(y*0.75));
        bottomLeftSpin.setInterpolator(new LinearInterpolator());
        bottomLeftSpin.setRepeatCount(Animation.INFINITE);
        bottomLeftSpin.setRepeatMode(Animation.REVERSE);
        bottomLeftSpin.setDuration(300);
        
        bottomRightSpin = new RotateAnimation(5,-5, (float)(x*0.75) ,(float)(y*0.75));
        bottomRightSpin.setInterpolator(new LinearInterpolator());
        bottomRightSpin.setRepeatCount(Animation.INFINITE);
        bottomRightSpin.setRepeatMode(Animation.REVERSE);
        bottomRightSpin.setDuration(300);
               
      // Started only from the onStart block, so its sleep runs off the UI thread.
      delayedExitThread = new Thread()
        {
        	public void run()
        	{
        		try
        		{
        			Thread.sleep(3*1000);
        			runOnUiThread(new Thread()
        			{
        				public void run()
        				{
        					try 
        					{
        						// Clearing the views is posted to the UI thread, since views can
        						// only be changed there.
        						rootLayout.removeAllViews();
        						rootLayout.destroyDrawingCache();
        					}
        					catch(Exception e)
        					{
        						e.printStackTrace();
        					}
        				}
        			});
        			// The menu is opened by action name, so an activity must be registered for
        			// that action.
        			Intent menu = new Intent("com.ttp.mendicot.MENU");
        			startActivity(menu);
        			finish();
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        };
        
    }
	
	protected void onDestroy()
	{
		super.onDestroy();
		// Wakes the waiting thread, so a splash left early opens no menu.
		delayedExitThread.interrupt();
		rootLayout = null;
		System.gc();
	}
	
	 protected void onStart()
	 {
	        super.onStart();

	        animationThread = new Thread()
	        {
	        	public void run()
	        	{
	        		logoView.startAnimation(scaleAnimation);
	        		cornerViewTopLeft.startAnimation(topLeftSpin);
	        		// Each corner view gets the spin whose pivot matches the quarter its padding
	        		// fills, which is why three of the view names and animation names differ.
	        		cornerViewBottomLeft.startAnimation(bottomRightSpin);
	        		cornerViewTopRight.startAnimation(bottomLeftSpin);
	        		cornerViewBottomRight.startAnimation(topRightSpin);
	        		// Each view is first removed from any earlier parent, so that a later onStart
	        		// can add it again; adding a view that still has a parent throws.
	        		try 
					{
						((FrameLayout) cornerViewTopLeft.getParent()).removeView(cornerViewTopLeft);
					} 
					catch (Exception e) {}
					try 
					{
						((FrameLayout) cornerViewBottomLeft.getParent()).removeView(cornerViewBottomLeft);
					} 
					catch (Exception e) {}
					try 
					{
						((FrameLayout) cornerViewTopRight.getParent()).removeView(cornerViewTopRight);
					} 
					catch (Exception e) {}
					try 
					{
						((FrameLayout) cornerViewBottomRight.getParent()).removeView(cornerViewBottomRight);
					}
					catch (Exception e) {}
					try
					{
						((FrameLayout) logoView.getParent()).removeView(logoView);
					}
					catch (Exception e) {}
					// The order of adding sets the drawing order: the logo, added last, is drawn
					// over the corners.
					rootLayout.addView(cornerViewTopLeft);
					rootLayout.addView(cornerViewBottomLeft);
	        		rootLayout.addView(cornerViewTopRight);
	        		rootLayout.addView(cornerViewBottomRight);
	        		rootLayout.addView(logoView);
	        		try
	        		{
	        			delayedExitThread.start();
	        		}
	        		catch(IllegalStateException e)
	        		{
	        			e.printStackTrace();
	        		}
	        	}
	        };
	        try
	        {
		        // onStart runs on the UI thread, so runOnUiThread executes the block immediately.
		        runOnUiThread(animationThread);
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        
	    }
}
