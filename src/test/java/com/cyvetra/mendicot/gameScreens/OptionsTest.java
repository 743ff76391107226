/*
 * Robolectric tests drive the profile screens by clicking their views, answering their dialogs and
 * feeding activity results, then check the "Mendicot" shared preferences, the latest toast and the
 * intents each screen starts. galleryPicture registers DeviceMedia for the "media" authority and
 * writes a 600x400 PNG as image 1. It wires the resolver's input stream for image 1 and its output
 * stream for image 2, so gallery picks and camera saves reach real files in the temporary folder.
 * DeviceDialogs replaces showDialog so that managed dialogs have their views before they are
 * prepared. The helpers chain a click, the newest dialog and the result request, and
 * pictureRequest joins the picker thread before it reads the request.
 */
package com.cyvetra.mendicot.gameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cyvetra.mendicot.DeviceSupport.idle;
import static com.cyvetra.mendicot.DeviceSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;
import com.cyvetra.mendicot.DeviceSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import resources.R;

/** The profile screens: Options, Stats, SelectBkg and newgame. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OptionsTest.DeviceDialogs.class, DeviceSupport.LegacyToast.class})
public class OptionsTest {

    // A fresh folder for each test, removed afterwards; galleryPicture points DeviceMedia.dir at
    // it, so picture files never carry over between tests.
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Stands in for the device's media store: image N is the file "N" in a folder, _data its path. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself, so the test can only reach it
         * through class fields; it must be set before any query runs.
         */
        static File dir;
        /**
         * Count of images in the fake store; insert pre-increments, so with images = 1 the first
         * insert answers .../2, which is the Uri galleryPicture gives an output stream.
         */
        static int images;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // For example, images 1 becomes 2 and the returned Uri is the given one with "/2"
            // appended.
            return Uri.withAppendedPath(uri, String.valueOf(++images));
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row in one _data column, whatever projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            // The path is built from the last Uri segment whether or not that file exists, so an
            // id such as "gone" still yields a path, just one that does not decode.
            cursor.addRow(new Object[] {new File(dir, uri.getLastPathSegment()).getPath()});
            return cursor;
        }
        /**
         * Update and delete claim one row but change nothing; getType answers PNG for every Uri.
         */
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 1; }
        @Override public String getType(Uri uri) { return "image/png"; }
    }

    /**
     * Stands in for the device's showDialog, which creates a managed dialog before preparing it;
     * Robolectric prepares it uncreated, when the dialog's views are not there yet.
     */
    @Implements(Activity.class)
    public static class DeviceDialogs extends ShadowActivity {
        /**
         * Dialogs by id for this activity's shadow: the first showDialog for an id creates one,
         * later calls reuse it and only prepare it again, as the device does.
         */
        private final java.util.Map<Integer, Dialog> dialogs = new java.util.HashMap<>();

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            try {
                Dialog dialog = dialogs.get(id);
                if (dialog == null) {
                    // onCreateDialog is protected on Activity, so it is reached by reflection;
                    // invoking it on realActivity dispatches to the screen's own override.
                    dialog = (Dialog) call("onCreateDialog", id);
                    // create() builds the dialog's views now, so onPrepareDialog on the next line
                    // can find them.
                    dialog.create();
                    dialogs.put(id, dialog);
                }
                // Prepare runs on every show, new or cached, after creation.
                call("onPrepareDialog", id, dialog);
                dialog.show();
                return true;
            } catch (ReflectiveOperationException e) {
                // Wrapped so a reflection failure fails the test, since showDialog's signature
                // cannot declare a checked exception.
                throw new AssertionError(e);
            }
        }

        private Object call(String name, Object... args) throws ReflectiveOperationException {
            // The overload is chosen by argument count: one argument means onCreateDialog(int),
            // two mean onPrepareDialog(int, Dialog).
            Method method = args.length == 1 ? Activity.class.getDeclaredMethod(name, int.class)
                    : Activity.class.getDeclaredMethod(name, int.class, Dialog.class);
            method.setAccessible(true);
            return method.invoke(realActivity, args);
        }
    }

    /** A picture in the device's gallery: a PNG file in the media folder, and its content Uri. */
    private Uri galleryPicture() throws Exception {
        // Static provider state is reset for each test; images starts at 1 because image 1 is the
        // file written below.
        DeviceMedia.dir = folder.getRoot();
        DeviceMedia.images = 1;
        // "media" is the authority of MediaStore content Uris, so resolver queries on
        // EXTERNAL_CONTENT_URI land in DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uri = Uri.withAppendedPath(images, "1");
        File file = new File(DeviceMedia.dir, "1");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 600x400 size is what the sample-size assertions in the tests depend on.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStream(uri, new FileInputStream(file));
        // Where the media store writes the next picture that is inserted.
        resolver.registerOutputStream(Uri.withAppendedPath(images, "2"), new FileOutputStream(new File(DeviceMedia.dir, "2")));
        return uri;
    }

    // The same preference file the screens read and write; Robolectric resets it between tests, so
    // each test starts from an empty store.
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Mendicot", Context.MODE_PRIVATE);
    }

    /** Opens the name dialog from the name button, types the text and presses OK. */
    private static void enterName(Activity screen, int nameButton, String typed) {
        screen.findViewById(nameButton).performClick();
        // The newest dialog is the one the click just showed; its text field is looked up by id 0.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(0)).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted main-looper work so the stored name and button label are updated before the
        // caller asserts.
        idle();
    }

    private static Activity open(Intent intent) {
        return DeviceSupport.start(intent).get();
    }

    private static void pickInDialog(Activity screen, int button, int item) {
        screen.findViewById(button).performClick();
        // Selects the item at that index of the newest alert dialog as if it were tapped.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Chooses the item of the picture dialog; returns the request that the choice's thread makes. */
    private static ShadowActivity.IntentForResult pictureRequest(Options options, int item) throws InterruptedException {
        pickInDialog(options, R.id.picture_button, item);
        // The choice starts the request on pickerThread; without the join the next line could run
        // before the request exists and return null.
        options.pickerThread.join();
        return shadowOf(options).getNextStartedActivityForResult();
    }

    @Test
    public void optionsStoresNameLevelAndVoiceChat() throws Exception {
        Options options = (Options) open(new Intent("com.ttp.mendicot.OPTIONS"));
        // Before any entry the name button shows the default "Player".
        assertEquals("Player", ((Button) options.findViewById(R.id.name_button)).getText().toString());
        enterName(options, R.id.name_button, "Alexandria");
        // "Alexandria" has ten characters and only the first eight, "Alexandr", are stored and
        // shown.
        assertEquals("Alexandr", prefs().getString("name", null));
        assertEquals("Alexandr", ((Button) options.findViewById(R.id.name_button)).getText().toString());
        pickInDialog(options, R.id.ai_button, 0);
        // Item 0 of the AI dialog stores "Easy".
        assertEquals("Easy", prefs().getString("AI", null));
        pickInDialog(options, R.id.voice_chat_button, 1);
        // The default true in getBoolean means false can only come from item 1 having written it.
        assertFalse(prefs().getBoolean("isVoiceChatEnabled", true));
    }

    @Test
    public void emptyNameIsRefusedAndStoredNameStays() {
        // commit writes synchronously, so the name is stored before the activity reads it.
        prefs().edit().putString("name", "Asha").commit();
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        enterName(options, R.id.name_button, "");
        assertEquals("Asha", prefs().getString("name", null));
        assertEquals("Please Enter a Name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsStoresPictureFromGallery() throws Exception {
        Uri picked = galleryPicture();
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        // Item 0 of the picture dialog asks the gallery for content with request code 1.
        ShadowActivity.IntentForResult request = pictureRequest(options, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals(1, request.requestCode);
        // Delivers the gallery's answer carrying the picked Uri as its data.
        shadowOf(options).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        String pic = prefs().getString("pic", "not set");
        assertTrue(pic, new File(pic).isFile());
        // The stored path names a file other than "1", so the picture is kept under a new name and
        // not as the picked file.
        assertFalse(new File(pic).getName().equals(picked.getLastPathSegment()));
        assertEquals(2, prefs().getInt("samplingsize", 0));
        // Opened again on a stored 600x400 picture, measured whole for a 100x100 target.
        prefs().edit().putString("pic", new File(DeviceMedia.dir, "1").getPath()).commit();
        assertEquals(4, Robolectric.buildActivity(Options.class).setup().get().decodeOptions.inSampleSize);
    }

    @Test
    public void optionsStoresPictureFromCamera() throws Exception {
        // Called only for the provider and the output stream of image 2; the returned Uri is not
        // needed.
        galleryPicture();
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        // Item 1 asks the camera, with request code 2.
        ShadowActivity.IntentForResult request = pictureRequest(options, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        assertEquals(2, request.requestCode);
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // The photo comes back as a Bitmap in the "data" extra, as ACTION_IMAGE_CAPTURE returns
        // its small picture.
        shadowOf(options).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The insert gives image 2, and the _data query maps it to the file "2" in the folder.
        assertEquals(new File(DeviceMedia.dir, "2").getPath(), prefs().getString("pic", null));
        // A non-empty file shows the bitmap was written through the registered output stream.
        assertTrue(new File(DeviceMedia.dir, "2").length() > 0);
    }

    /** The device's media store saves nothing (no store to write to): the photo is not kept. */
    @Test
    public void cameraPictureTheMediaStoreCannotSaveKeepsTheStoredOne() throws Exception {
        // The file "1" is never written here and no provider is registered, so an insert into the
        // media store has nothing to reach.
        String stored = new File(folder.getRoot(), "1").getPath();
        prefs().edit().putString("pic", stored).commit();
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        ShadowActivity.IntentForResult request = pictureRequest(options, 1);
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        shadowOf(options).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(stored, prefs().getString("pic", null));
    }

    @Test
    public void optionsSignsInAndOut() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        assertFalse(options.isSignedIn());
        options.findViewById(R.id.sign_in_button).performClick();
        // Sign-in completes through posted work, which idle runs before the check.
        idle();
        assertTrue(options.isSignedIn());
        options.findViewById(R.id.sign_out_button).performClick();
        assertFalse(options.isSignedIn());
        assertEquals("Signed out successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statsShowsTotalsAndMenuResetsThem() throws Exception {
        // The fifth statistic has no stored value, so it shows 0.
        prefs().edit().putInt("totalgames", 7).putInt("gameswonTP", 3).putInt("cotstaken", 1).putLong("minPlayedTP", 42).commit();
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        options.findViewById(R.id.stats_button).performClick();
        Stats stats = (Stats) open(shadowOf(options).getNextStartedActivity());
        // Views and expected texts pair by index: the first view shows totalgames 7, the fourth
        // minPlayedTP 42.
        int[] views = {R.id.idLowZ1, R.id.idLowN1, R.id.idLowF1, R.id.idLowU1, R.id.idLowO1};
        String[] shown = {"7", "3", "1", "42", "0"};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], ((TextView) stats.findViewById(views[i])).getText().toString());
        }
        RoboMenu menu = new RoboMenu(stats);
        assertTrue(stats.onCreateOptionsMenu(menu));
        // Selecting the first item of the options menu resets the totals.
        assertTrue(stats.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(0)));
        // The default -1 means 0 proves a value was written, not that the key was missing.
        assertEquals(0, prefs().getInt("totalgames", -1));
        assertEquals(0, prefs().getLong("minPlayedTP", -1));
        // The screen's views are refreshed as well as the stored values.
        assertEquals("0", ((TextView) stats.findViewById(R.id.idLowZ1)).getText().toString());
        assertEquals("0", ((TextView) stats.findViewById(R.id.idLowU1)).getText().toString());
    }

    @Test
    public void selectBkgSavesTheChosenBackground() throws Exception {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        options.findViewById(R.id.background_button).performClick();
        SelectBkg select = (SelectBkg) open(shadowOf(options).getNextStartedActivity());
        Gallery gallery = (Gallery) select.findViewById(R.id.bkgGallery);
        assertEquals(5, gallery.getCount());
        // idle lets the gallery report the new selection before the button reads it.
        gallery.setSelection(3);
        idle();
        select.findViewById(R.id.setBkgButton).performClick();
        // Index 3 is stored in preferences and on the Pass application, which is the screen's
        // Application.
        assertEquals(3, prefs().getInt("back", -1));
        assertEquals(3, ((Pass) select.getApplication()).backStyle);
        assertEquals("In-game background set", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
    }

    @Test
    public void newgameStartsOnlyWithNameAndPicture() throws Exception {
        Uri picked = galleryPicture();
        newgame screen = (newgame) open(new Intent("com.ttp.mendicot.NEWGAME"));
        screen.findViewById(R.id.startButton).performClick();
        // With neither name nor picture the toast names both.
        assertEquals("Please enter your Name and choose a Display Pic", ShadowToast.getTextOfLatestToast());
        enterName(screen, R.id.nameButton, "Ravi");
        assertEquals("Ravi", prefs().getString("name", null));
        screen.findViewById(R.id.startButton).performClick();
        assertEquals("Please choose a Display Pic", ShadowToast.getTextOfLatestToast());
        // Start with a name but no picture starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        pickInDialog(screen, R.id.picButton, 0);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // newgame asks for its picture with request code 11.
        assertEquals(11, request.requestCode);
        // The same request is also queued as a plain start; draining it keeps the later poll from
        // reading it instead of the game mode intent.
        shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Unlike Options, newgame stores the picked file's own _data path, here the file "1".
        assertEquals(new File(DeviceMedia.dir, picked.getLastPathSegment()).getPath(), prefs().getString("pic", null));
        // 600x400 measured whole for a 100x100 target.
        assertEquals(4, prefs().getInt("samplingsize", 0));
        screen.findViewById(R.id.startButton).performClick();
        Intent[] next = new Intent[1];
        // Start's intent arrives later, so it is polled; the one-element array lets the lambda
        // hand it out, as a lambda can only capture effectively final locals.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, "the game mode screen");
        assertEquals("com.ttp.mendicot.GAMEMODE", next[0].getAction());
        assertTrue(screen.isFinishing());
    }

    /**
     * A pick that gives no picture (no Uri, a provider that gives no cursor, or a file that no
     * longer decodes) keeps the stored one, and Start still goes on.
     */
    @Test
    public void newgamePickWithoutPictureKeepsTheStoredOne() throws Exception {
        Uri picked = galleryPicture();
        String stored = new File(DeviceMedia.dir, picked.getLastPathSegment()).getPath();
        prefs().edit().putString("name", "Ravi").putString("pic", stored).putInt("samplingsize", 4).commit();
        // With invalid data refused, the third result's missing file yields no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as the device's decoder: no file, no bitmap
        newgame screen = Robolectric.buildActivity(newgame.class).setup().get();
        // No data at all, a Uri whose authority has no registered provider, and an id whose _data
        // path names no file.
        Intent[] results = {new Intent(), new Intent().setData(Uri.parse("content://com.example.documents/document/7")),
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "gone"))};
        for (Intent result : results) {
            pickInDialog(screen, R.id.picButton, 0);
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).getNextStartedActivity();
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
            assertEquals(stored, prefs().getString("pic", null));
            // The stored sampling size stays 4 after every failed pick.
            assertEquals(4, prefs().getInt("samplingsize", 0));
        }
        // Start still proceeds because the name and stored picture are still there.
        screen.findViewById(R.id.startButton).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, "the game mode screen");
        assertEquals("com.ttp.mendicot.GAMEMODE", next[0].getAction());
    }

    @Test
    public void newgameBackReturnsToMenu() {
        newgame screen = Robolectric.buildActivity(newgame.class).setup().get();
        screen.onBackPressed();
        // Back goes to the menu action and closes the screen.
        assertEquals("com.ttp.mendicot.MENU", shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }
}
