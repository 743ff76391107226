/*
 * Sets up the player's profile, a name and a display picture, and stores both in the "Mendicot"
 * shared preferences under "name", "pic" and "samplingsize". onCreate restores the saved values
 * into the screen. The name button opens dialog 0, and the picture button opens a gallery chooser
 * whose result arrives in onActivityResult as request 11. That handler decodes the picked image
 * with the shared sampleOptions and saves its path and sample factor. The start button goes to the
 * game-mode screen only when both a name and a picture are set.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import resources.R;

import java.io.File;

public class newgame extends Activity {
    ImageView picView;
    /**
     * The activity itself, kept so inner listeners can build dialogs and toasts that need an
     * activity context.
     */
    Context context = this;
    Bitmap picBitmap = null;
    String playerName;
    /**
     * Holds the sentinel "not set" until a picture path is restored or picked; the start button
     * tests for that exact text.
     */
    String picPath;
    Button nameButton;
    Button picButton;
    Button startButton;
    Uri picUri;
    File pictureFile;
    File thumbnailFile;
    /**
     * Shared by calculateInSampleSize and every decode; its inSampleSize changes as each method
     * runs, so set it just before each decode.
     */
    BitmapFactory.Options sampleOptions;

    /**
     * Reads only the image bounds and returns a downscale factor taken from the smaller side. A
     * 3000x2000 image with a 100x100 target is wider than tall, so the result is round(2000/100) =
     * 20. A 1000x1500 portrait gives round(1000/100) = 10. An image within both limits gives 1. A
     * thin 150x40 image gives round(0.4) = 0. Any exception is logged and 1 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight, String filePath) {
        int inSampleSize=1;
        try{
            // Bounds only, at full size, so a factor left on the shared options does not shrink them.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(filePath, options);
            // Cleared before returning so the caller's next decode with these options yields
            // pixels, not only bounds.
            options.inJustDecodeBounds = false;
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            Log.d("MendicotLogs","jjr orig dim: "+width+" x "+height);
            if (height > reqHeight || width > reqWidth) {
                // Calculate ratios of height and width to requested height and
                // width
                if (width > height) {
                    inSampleSize = Math.round((float) height / reqHeight);
                } else {
                    inSampleSize = Math.round((float) width / reqWidth);
                }
            }
        }catch(Exception e){
            Log.d("MendicotLogs", "jjr error "+e);
            e.printStackTrace();
        }
        return inSampleSize;
    }

    /**
     * Builds the rename dialog. Input is capped at 8 characters on one line, and a counter shows
     * how many remain.
     */
    private Dialog createNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change Name:");
        View layout = View.inflate(getBaseContext(),
                R.layout.player_name_dialog, null);
        builder.setView(layout);
        final TextView counterView = (TextView) layout.findViewById(R.id.characters_left);
        final EditText nameEdit = (EditText) layout.findViewById(R.id.name_input);
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The fixed id 0 is how onPrepareDialog finds this field again, since it looks the field
        // up with findViewById(0).
        nameEdit.setId(0);
        nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
        nameEdit.setMaxLines(1);
        nameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 8; for example "Ann" shows 5.
                counterView.setText(String.valueOf(8 - s.length()));
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = nameEdit.getText().toString();
                // An empty name is refused with a toast and the earlier name is kept; the dialog
                // still closes and the keyboard is hidden.
                if (name.equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "Please Enter a Name", Toast.LENGTH_SHORT).show();
                } else {
                    playerName = name;
                    SharedPreferences settings = getSharedPreferences("Mendicot",
                            MODE_PRIVATE);
                    Editor editor = settings.edit();
                    editor.putString("name", playerName);
                    // commit() writes synchronously, so the new name is saved before this handler
                    // returns.
                    editor.commit();
                    nameButton.setText(name);
                }
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        });
        return builder.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 stops here whatever its result, because the picture branch below excludes it.
        if (resultCode != RESULT_OK && requestCode == 1) {
            return;
        }
        if (resultCode == RESULT_OK
                && requestCode == 1) {
            // On success this screen is finished first and the game-mode screen is started next,
            // so this screen leaves the back stack.
            finish();
            Intent intent = new Intent(
                    "com.ttp.mendicot.GAMEMODE");
            startActivity(intent);
        }
        // Only request 11 produces a path. A result without one keeps the stored "pic".
        if (resultCode == RESULT_OK && requestCode != 1) {
            String picPathNew = null;

            // request 11: image picked from the gallery
            if(requestCode == 11){
                // The picked item's content URI; a null URI leaves picPathNew null, so nothing is
                // saved.
                Uri pickedUri = data.getData();
                if(pickedUri!=null){
                    String[] columns = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getContentResolver().query(pickedUri, columns, null,
                            null, null);
                    // Only the first row of the query is read; no cursor, row or column gives no path.
                    if (cursor != null) {
                        if (cursor.moveToFirst() && cursor.getColumnCount() > 0) picPathNew = cursor.getString(0);
                        cursor.close();
                    }
                    // Computes a factor for a roughly 100x100 target and leaves it on the shared
                    // options, so the decode below and the saved "samplingsize" both use it.
                    sampleOptions.inSampleSize = calculateInSampleSize(sampleOptions, 100, 100, picPathNew);
                    Bitmap decodedBitmap = BitmapFactory.decodeFile(picPathNew, sampleOptions);

                    int sizeHeight = 200;
                    int sizeWidth = 300 ;
                    // Stretched to a fixed 300x200 whatever the source aspect ratio; passing false
                    // turns off filtering.
                    picBitmap = decodedBitmap == null ? null : Bitmap.createScaledBitmap(decodedBitmap, sizeWidth, sizeHeight, false);
                    // A path that decodes to no picture is not kept; the picture shown stays.
                    if (picBitmap == null) {
                        picPathNew = null;
                    } else {
                        picView.setImageBitmap(picBitmap);
                    }
                }
            }

            Log.d("MendicotLogs","###################### URI "+picPathNew+"###########################");
            // Without a decodable path the earlier "pic" and "samplingsize" stay saved.
            if (picPathNew == null) return;

            SharedPreferences settings = getSharedPreferences("Mendicot", MODE_PRIVATE);
            Editor editor = settings.edit();
            editor.putString("pic", picPathNew);
            // Saved so onCreate can decode the same file with the same factor next time.
            editor.putInt("samplingsize", sampleOptions.inSampleSize);
            picPath = picPathNew;
            editor.commit();
        }
    }

    /**
     * Finishes this screen and opens the menu instead of returning to whatever lies beneath.
     */
    public void onBackPressed() {
        finish();
        Intent intent = new Intent("com.ttp.mendicot.MENU");
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newgame_layout);
        // Defaults for every decode here; inSampleSize 2 is the fallback factor, and it is
        // restored after the startup decode.
        sampleOptions = new BitmapFactory.Options();
        sampleOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        sampleOptions.inScaled = true;
        sampleOptions.inDither = true;
        sampleOptions.inSampleSize = 2;
        sampleOptions.inPurgeable = true;
        nameButton = (Button) findViewById(R.id.nameButton);
        picView = (ImageView) findViewById(R.id.picView);
        startButton = (Button) findViewById(R.id.startButton);
        picButton = (Button) findViewById(R.id.picButton);
        SharedPreferences settings = getSharedPreferences("Mendicot", MODE_PRIVATE);
        // "not set" and an empty name are the markers for "never chosen"; the start button tests
        // for both.
        picPath = settings.getString("pic", "not set");
        playerName = settings.getString("name", "");
        if (playerName.equals("") == false) {
            nameButton.setText(playerName);
        }
        if (picPath.equals("not set") == false) {
            try {
                // Decodes with the factor saved alongside the path, defaulting to 2 when none was
                // saved.
                sampleOptions.inSampleSize = settings.getInt("samplingsize", 2);
                Bitmap savedBitmap = BitmapFactory.decodeFile(picPath, sampleOptions);
                int sizeHeight = 200;
                int sizeWidth = 300;
                picBitmap = Bitmap.createScaledBitmap(savedBitmap, sizeWidth,sizeHeight, false);
                // Puts back the default factor. If decoding or scaling throws first, the saved
                // factor stays on the options, but a new pick recomputes it before its own decode.
                sampleOptions.inSampleSize = 2;
                if (picBitmap == null) {
                    picView.setImageResource(R.drawable.default_picture);
                }
                picView.setImageBitmap(picBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        nameButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                try {
                    // showDialog(0) builds the dialog once through onCreateDialog and calls
                    // onPrepareDialog before each showing.
                    showDialog(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        startButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Toast toast = null;
                // Picks one of four outcomes: both fields missing, name missing, picture missing,
                // or both set, which starts the game-mode screen; only the first three show a
                // toast.
                if (playerName.equals("") && picPath.equals("not set")) {
                    toast = Toast.makeText(context,
                            "Please enter your Name and choose a Display Pic",
                            Toast.LENGTH_SHORT);
                    // Centers the two-line message by reaching into the toast's default view.
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
                } else if (playerName.equals("")) {
                    toast = Toast.makeText(getApplicationContext(),
                            "Please enter your name", Toast.LENGTH_SHORT);

                } else {
                    if (picPath.equals("not set")) {
                        toast = Toast.makeText(getApplicationContext(),
                                "Please choose a Display Pic", Toast.LENGTH_SHORT);

                    } else {
                        try {
                            // finish() and startActivity() run on a new thread, not on the click
                            // handler's thread.
                            new Thread() {
                                public void run() {
                                    finish();
                                    Intent intent = new Intent("com.ttp.mendicot.GAMEMODE");
                                    startActivity(intent);
                                }
                            }.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (toast != null) {
                    toast.show();
                }
            }
        });
        picButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                // The only choice is the gallery, so any tap on an item launches the same chooser.
                final CharSequence[] items = {"Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Select Image");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request code 11 is the one onActivityResult treats as a picked image.
                        startActivityForResult(Intent.createChooser(intent,"Complete action using"), 11);
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Only id 0 has a dialog; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return createNameDialog();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every reference held by the activity, then asks the VM to collect.
        context = null;
        playerName = null;
        picPath = null;
        nameButton = null;
        picButton = null;
        startButton = null;
        picView = null;
        picBitmap = null;
        picUri = null;
        pictureFile = null;
        thumbnailFile = null;
        sampleOptions = null;
        System.gc();
    }

    /**
     * Runs before each showing of dialog 0, filling in the current name and selecting it all so
     * typing replaces it.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                EditText edit = (EditText) dialog.findViewById(0);
                edit.setText(playerName);
                edit.selectAll();
                break;
        }
    }

}
