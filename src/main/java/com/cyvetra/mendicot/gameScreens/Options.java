/*
 * Runs the settings screen. onCreate reads the saved player name and picture path from the
 * "Mendicot" preferences and finds the views. onStart shows those values and attaches the
 * listeners. The shared prefsEditor commits each change immediately: the player name (managed
 * dialog 0, via onCreateDialog and onPrepareDialog), AI difficulty, and voice chat. The picture
 * button starts a gallery or camera activity with request code 1 or 2. onActivityResult then shows
 * the returned bitmap, copies it into the media store, and saves that copy's file path plus the
 * current sample size. On the next onStart the path is decoded into the preview. Sign-in,
 * sign-out, stats and background selection are handed to the base class or to other screens.
 */
package com.cyvetra.mendicot.gameScreens;

import com.google.android.gms.ads.AdRequest;
import games.BaseGameActivity;
import resources.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.SignInButton;

import java.io.InputStream;

import voicechat.MessageUtils;

public class Options extends BaseGameActivity{
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Button aiButton, nameButton, picButton, bkgButton, voiceButton, statsButton, signOutButton;
    SignInButton signInButton;
    /**
     * Mirrors the "name" preference. It labels the name button and prefills the name dialog.
     */
    String playerName = "";
    ImageView picView;
    Bitmap picBitmap;
    /**
     * Decode settings shared by the preview code. Its inSampleSize is replaced in onStart for a
     * stored picture, and onActivityResult saves that value under "samplingsize".
     */
    BitmapFactory.Options decodeOptions;
    Context context = this;
    /**
     * Holds "not set" while no picture has been chosen. onStart uses that value to pick the
     * bundled default image.
     */
    String picPath;
    Thread pickerThread = null;
    /**
     * Builds the name dialog. The input is limited to 8 characters, a counter shows the characters
     * left, and OK commits a non-empty name to the preferences and to the button label.
     */
    private Dialog createNameDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Player Name");
        View nameLayout = View.inflate(getBaseContext(), R.layout.player_name_dialog, null);
        builder.setView(nameLayout);
        final TextView counter = (TextView)nameLayout.findViewById(R.id.characters_left);
        final EditText nameInput = (EditText)nameLayout.findViewById(R.id.name_input);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The id 0 matches the dialog id, so onPrepareDialog can find this field with
        // dialog.findViewById(id). Changing either value alone leaves onPrepareDialog with a null
        // field.
        nameInput.setId(0);
        // The counter below computes 8 minus the current length. With "Alex" typed it shows 4, so
        // both 8s must change together.
        nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        nameInput.setMaxLines(1);
        nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    //Empty Method
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //Empty Method
                }
                @Override
                public void afterTextChanged(Editable s) {
                    int charactersLeft = 8 - s.length();
                    counter.setText(String.valueOf(charactersLeft));
                }
            });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = nameInput.getText().toString();
                // Only the exact empty string is rejected. The stored name is then left as it was,
                // and the keyboard is still hidden below.
                if(name.equals("")){
                    Toast.makeText(getApplicationContext(), "Please Enter a Name", Toast.LENGTH_SHORT).show();
                }else{
                    playerName = name;
                    prefsEditor.putString("name", playerName);
                    prefsEditor.commit();
                    nameButton.setText(name);
                }
                // Both buttons hide the soft keyboard, which can otherwise stay open after the
                // dialog closes.
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            }
        });
        return builder.create();
    }
    /**
     * The framework calls this only the first time showDialog(0) runs and then reuses the dialog.
     * Any id other than 0 gets null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 0:
                result = createNameDialog();
                break;
        }
        return result;
    }
    /**
     * Runs before every display of the cached dialog. It resets the text to the current playerName
     * and selects all of it, so typing replaces the old name.
     */
    protected void onPrepareDialog(final int id, Dialog dialog) {
        switch(id){
            case 0:
                EditText name = (EditText)dialog.findViewById(id);
                name.setText(playerName);
                name.selectAll();
                break;
        }
    }
    /**
     * Decodes the returned content URI at full size without decodeOptions. Returns null if the
     * stream cannot be opened or decoded, or if any exception is thrown.
     */
    public Bitmap readBitmapFromIntent(Intent data){
        try{
            InputStream stream = context.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Looks up the file path stored in the DATA column of the first row for a media URI.
     */
    public String getImagePathFromUri(Uri aUri) {
        String imagePath;
        String[] projection = { Media.DATA };
        Cursor cursor = getContentResolver().query(aUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
        cursor.moveToFirst();
        imagePath = cursor.getString(column_index);
        cursor.close();
        return imagePath;
    }
    @Override
    public void onSignInFailed() {

    }
    @Override
    public void onSignInSucceeded() {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns here, so neither the view nor the preferences change.
        if(resultCode != RESULT_OK) return;
        switch(requestCode){
            // Request code 1 is the gallery. The picked image is decoded, shown, and copied into
            // the media store, and the file path of that copy becomes picPath.
            case 1:
                try{
                    if(data.getData() != null) {
                        picBitmap = readBitmapFromIntent(data);
                        if(picBitmap == null){
                            picView.setImageResource(R.drawable.default_picture);
                        }
                        else{
                            picView.setImageBitmap(picBitmap);
                            ContentResolver cr = context.getContentResolver();
                            // insertImage returns the URI string of the new media entry. That URI
                            // is then resolved to a file path.
                            String url = Media.insertImage(cr, picBitmap, "Title", null);
                            Uri uri = Uri.parse(url);
                            picPath = getImagePathFromUri(uri);
                        }

                    }else{
                        picView.setImageResource(R.drawable.default_picture);
                    }
                } catch(Exception e){
                    // Errors are only logged. The code then goes on to save whatever picPath
                    // currently holds.
                    Log.d("MendicotLogs", "****************ERROR WHILE TRYING TO SET DP FROM GALLERY: " + e);
                }
               break;
            // Request code 2 is the camera. With no output location set, the capture result
            // carries its bitmap in the "data" extra.
            case 2:
                Bundle extras = data.getExtras();
                picBitmap = (Bitmap)extras.get("data");
                if(picBitmap == null){
                    picView.setImageResource(R.drawable.default_picture);
                }
                else{
                    picView.setImageBitmap(picBitmap);
                    ContentResolver cr = context.getContentResolver();
                    String url = Media.insertImage(cr, picBitmap, "Title", null);
                    // A media store that saves nothing leaves the stored picture as it was.
                    if (url == null) break;
                    Uri uri = Uri.parse(url);
                    picPath = getImagePathFromUri(uri);
                }
                break;
        }
        // Runs for both request codes. The current picPath, possibly unchanged, and the current
        // inSampleSize are written to the shared preferences.
        Log.d("MendicotLogs", "###################### URI " + picPath + "###########################");
        SharedPreferences.Editor editor = getSharedPreferences("Mendicot", MODE_PRIVATE).edit();
        editor.putString("pic", picPath);
        editor.putInt("samplingsize", decodeOptions.inSampleSize);
        editor.commit();
    }
    @Override
    public void onBackPressed() {
        // Only finishes this screen, returning to the activity that opened it.
        Options.this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature request comes first because window features must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        //ConfigAds
        try {
            AdView adView = (AdView) findViewById(R.id.ad_view);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }catch(Exception e){
            e.printStackTrace();
        }
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        decodeOptions.inScaled = true;
        decodeOptions.inDither = true;
        // Starting sample size: 2 halves each dimension. onStart replaces it only when a stored
        // picture path exists.
        decodeOptions.inSampleSize = 2;
        decodeOptions.inPurgeable = true;
        nameButton = (Button)findViewById(R.id.name_button);
        bkgButton = (Button)findViewById(R.id.background_button);
        picButton = (Button)findViewById(R.id.picture_button);
        statsButton = (Button)findViewById(R.id.stats_button);
        picView = (ImageView)findViewById(R.id.picture_view);
        aiButton = (Button)findViewById(R.id.ai_button);
        signInButton = (SignInButton)findViewById(R.id.sign_in_button);
        signOutButton = (Button)findViewById(R.id.sign_out_button);
        voiceButton = (Button)findViewById(R.id.voice_chat_button);
        prefs = getSharedPreferences("Mendicot", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Defaults for a first run: "Player" as the name and the "not set" sentinel as the picture
        // path.
        playerName = prefs.getString("name", "Player");
        picPath = prefs.getString("pic", "not set");
        Log.d("MendicotLogs", "oncreate called");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references held by the activity once it is destroyed.
        playerName = null;
        picButton = null;
        bkgButton = null;
        aiButton = null;
        statsButton = null;
        nameButton = null;
        picView = null;
        context = null;
        picBitmap = null;
        decodeOptions = null;
        prefs = null;
        prefsEditor = null;
        picPath = null;
        pickerThread = null;
        System.gc();
    }
    @Override
    protected void onStart() {
        super.onStart();
        nameButton.setText(playerName);
        // With no stored picture, the bundled default is decoded with decodeOptions and stretched
        // to a fixed 300x200. Passing false turns off filtering.
        if (picPath.equals("not set")) {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_picture, decodeOptions);
            defaultBitmap = Bitmap.createScaledBitmap(defaultBitmap, 300, 200, false);
            picView.setImageBitmap(defaultBitmap);
        }
        else{
            try{
                // The sample size comes from MessageUtils for a 100x100 target and is kept in
                // decodeOptions. The next onActivityResult therefore saves this value as
                // "samplingsize".
                decodeOptions.inSampleSize = MessageUtils.calcSampleSizeFromFile(decodeOptions, 100, 100, picPath);
                Bitmap decoded = BitmapFactory.decodeFile(picPath, decodeOptions);
                // A missing or unreadable file falls back to the placeholder
                picBitmap = decoded == null ? null : Bitmap.createScaledBitmap(decoded, 300, 200, false);
                if (picBitmap == null) {
                    picView.setImageResource(R.drawable.default_picture);
                } else {
                    picView.setImageBitmap(picBitmap);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        aiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] options = {"Easy", "Difficult"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Options.this);
                builder.setTitle("A.I Difficulty Level");
                int checkItem = 0;
                // An unset AI preference counts as "Difficult", so item 1 is checked. The
                // comparison ignores case.
                if(prefs.getString("AI", "Difficult").equalsIgnoreCase("Easy"))checkItem = 0;
                else checkItem = 1;
                builder.setSingleChoiceItems(options, checkItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int choice) {
                                // The choice index matches the options array: 0 stores "Easy" and
                                // 1 stores "Difficult". The change is committed at once and the
                                // dialog closes on selection, with no OK step.
                                switch (choice){
                                    case 0 :
                                        prefsEditor.putString("AI", "Easy");
                                        prefsEditor.commit();
                                        break;
                                    case 1 :
                                        prefsEditor.putString("AI", "Difficult");
                                        prefsEditor.commit();
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }
                );
                builder.create().show();
            }
        });
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // signIn and signOut are not defined here, so they come from BaseGameActivity.
                signIn();
            };
        });
        signOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
                Toast.makeText(getApplicationContext(), "Signed out successfully.", Toast.LENGTH_SHORT).show();
            };
        });
        statsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("com.ttp.mendicot.STATS"));
            }
        });
        nameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shows managed dialog 0. The first call builds it through onCreateDialog, and
                    // every call refreshes it through onPrepareDialog.
                    showDialog(0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        picButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] options = {"Gallery", "Camera"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select Image");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int choice) {
                        // The list has only two items, so pickerThread is always assigned before
                        // start(). Codes 1 (gallery) and 2 (camera) must match the switch in
                        // onActivityResult.
                        if(choice == 0){
                            pickerThread = new Thread(){
                                @Override
                                public void run() {
                                    Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                                    photoPickerIntent.setType("image/*");
                                    startActivityForResult(photoPickerIntent, 1);
                                }
                            };
                        }
                        if(choice == 1){
                            pickerThread = new Thread(){
                                @Override
                                public void run() {
                                    Intent photoPickerIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                    startActivityForResult(photoPickerIntent, 2);
                                }
                            };
                        }
                        pickerThread.start();
                    }
                });
                builder.create().show();
            }
        });
        bkgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent("com.ttp.mendicot.SELECTBKG"));
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice chat counts as enabled when unset, so "Enable" (index 0) is checked. Index
                // 0 stores true and index 1 stores false.
                boolean isEnabled = prefs.getBoolean("isVoiceChatEnabled", true);
                final CharSequence[] options = {"Enable", "Disable"};
                AlertDialog.Builder builder = new AlertDialog.Builder(Options.this);
                builder.setTitle("Enable/Disable Voice Chat");
                builder.setSingleChoiceItems(options, isEnabled ? 0 : 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int choice) {
                                switch (choice){
                                    case 0 :
                                        prefsEditor.putBoolean("isVoiceChatEnabled", true);
                                        prefsEditor.commit();
                                        break;
                                    case 1 :
                                        prefsEditor.putBoolean("isVoiceChatEnabled", false);
                                        prefsEditor.commit();
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }
                );
                builder.create().show();
            }
        });
    }
}
