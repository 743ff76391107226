/*
 * Sets up a window without a title bar, then formats the package manager's versionName for this
 * package into the about_version string shown in the version view.
 */
package com.cyvetra.mendicot.gameScreens;

import resources.R;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/** About screen opened by Menu's About: the app's name and its version from the manifest. */
public class About extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        TextView versionView =(TextView)findViewById(R.id.about_version);
        try{
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionView.setText(getString(R.string.about_version, version));
        }catch(PackageManager.NameNotFoundException e){
            // On failure the version view keeps its layout text.
            e.printStackTrace();
        }
    }
}
