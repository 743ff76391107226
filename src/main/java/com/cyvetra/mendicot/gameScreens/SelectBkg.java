/*
 * Lets the player choose one of five game backgrounds from a horizontal gallery of previews, and
 * stores the choice. onCreate binds the views, prepares the bitmap decode options and records the
 * screen size. onStart paints the current background from pass.backStyle, attaches the adapter,
 * decodes one 300×200 preview per background and wires the listeners. Scrolling the gallery
 * repaints the layout behind it and remembers the index; the button writes that index to the
 * "Mendicot" preferences under "back", copies it into pass.backStyle and closes the screen.
 * GalleryAdapter counts items from backgrounds but draws them from previews, so the two arrays
 * must stay the same length.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class SelectBkg extends Activity 
{
	
	Context context = this;
	RelativeLayout backgroundLayout;
	Gallery gallery;
	Button setButton;
	/**
	 * Index chosen in the gallery. It starts at 0 and changes only in onItemSelected, so the
	 * button saves whatever that listener last recorded.
	 */
	int selectedIndex = 0;
	BitmapFactory.Options options;
	
	/**
	 * Indexed both by gallery position and by pass.backStyle, so any stored style must lie in 0 to
	 * 4.
	 */
	int backgrounds []= {resources.R.drawable.background0, resources.R.drawable.background1, 
			resources.R.drawable.background2, resources.R.drawable.background3, resources.R.drawable.background4};  
	Pass pass;
	int screenWidth, screenHeight;
	/**
	 * One preview per entry of backgrounds, filled in onStart and read by GalleryAdapter.getView.
	 */
	Bitmap previews[];
	
	@Override
	public void onBackPressed()
	{
		// Leaves without touching the preferences or pass.backStyle, so the previous background
		// stays in force.
		finish();
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(resources.R.layout.select_bkg);
        pass = (Pass) this.getApplication();
        backgroundLayout = (RelativeLayout) findViewById(resources.R.id.bkgLayout);
        setButton = (Button) findViewById(resources.R.id.setBkgButton);
        gallery = (Gallery) findViewById(resources.R.id.bkgGallery);
        
        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inScaled = true;
        options.inDither = true;
        // Decodes at half width and half height before each preview is stretched to 300×200, so a
        // full-size background is never held in memory.
        options.inSampleSize = 2; 
        options.inPurgeable = true;
        
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
    	// GalleryAdapter.getView sizes every item from these two values.
    	screenWidth = dm.widthPixels;
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		gallery = null;
		setButton = null;
		context = null;
		backgroundLayout = null;
		backgrounds = null;
		pass = null;
		previews = null;
		options = null;	
		// Drops the references to the views and bitmaps, then asks for a collection.
		System.gc();
	}
    
    @Override
    protected void onStart() 
    {
        super.onStart(); 
        // Paints the saved background first, so the screen opens on the current choice.
        backgroundLayout.setBackgroundResource(backgrounds[pass.backStyle]);
        gallery.setAdapter(new GalleryAdapter(context));	
        gallery.setSelection(pass.backStyle);
        
        // Filled just after the adapter is set; getView reads these entries when the gallery
        // builds its items.
        previews = new Bitmap[5];
        for (int i = 0; i< previews.length; i++)
        	previews[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), backgrounds[i], options), 300, 200, false);
        
        
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
        	public void onItemSelected(AdapterView p, View v, int i, long id) 
        	{
  	          // Previews the choice on the layout without saving it.
  	          backgroundLayout.setBackgroundResource(backgrounds [i]);
  	          selectedIndex = i;
        	}

	        public void onNothingSelected(AdapterView p) 
	        {
	  	      // With nothing selected, the screen returns to the stored style, both in the
	  	      // background and in the gallery position.
	  	      backgroundLayout.setBackgroundResource(backgrounds[pass.backStyle]);
	  	      gallery.setSelection(pass.backStyle);
	        }
        });
        
        // With this off, a fling reports a selection only where it settles, so the background is
        // not reloaded for each item it passes.
        gallery.setCallbackDuringFling(false);
        
        setButton.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) 
			{
				Toast t = Toast.makeText(context, "In-game background set", Toast.LENGTH_SHORT);
			    // Takes the toast's first child as its text view in order to centre the message;
			    // this relies on the default toast layout.
			    TextView toastText = (TextView) ((ViewGroup)t.getView()).getChildAt(0);
			    toastText.setGravity(Gravity.CENTER_HORIZONTAL);
			    t.show();
				SharedPreferences.Editor e = getSharedPreferences("Mendicot", MODE_PRIVATE).edit();
          	    e.putInt("back",selectedIndex);
          	    // commit writes synchronously, so the value is stored before finish. SinglePlayer
          	    // reads the same "back" key when it paints its table.
          	    e.commit();
          	    // Also updates the style held by the application object, so later reads of
          	    // pass.backStyle see it without reloading preferences.
          	    pass.backStyle =selectedIndex;
          	    finish();
			}
        	
        });
               
    }
    
    class GalleryAdapter extends BaseAdapter
    {    	    	
        private Context context;
        
        int itemBackground;

        public GalleryAdapter(Context c) {
            context = c;
            TypedArray a = obtainStyledAttributes(resources.StyleableAttrs.attrIds);
            // Resource id of the item frame taken from the styled attribute, or 0 when the theme
            // sets none; 0 leaves items without a background.
            itemBackground = a.getResourceId(resources.StyleableAttrs.attrIndex, 0);
            a.recycle();
        }
        
        public int getCount() {
            return backgrounds.length;
        }

        public Object getItem(int position) {
            // Both the item and its id are the position itself; getView looks the preview up by
            // that same position.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
           // A new ImageView is built on each call; convertView is not reused.
           ImageView imageView = new ImageView(context);
           imageView.setImageBitmap(previews[position]);
           // Each item is 37.5% of the screen width by 16.2% of its height, cut to whole pixels.
           // On a 1080×1920 screen that gives 405×311.
           Float width = (float) (0.375*screenWidth);
           Float height = (float) (0.162*screenHeight);
           imageView.setLayoutParams(new Gallery.LayoutParams(width.intValue(), height.intValue()));
           imageView.setScaleType(ImageView.ScaleType.FIT_XY);
           imageView.setBackgroundResource(itemBackground);
           return imageView;
        }
     }
}
