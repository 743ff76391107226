package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class game_screen_twoPlayer extends Activity {
	TextView statusText1;
	TextView statusText2;
	TextView statusText3;
	TextView statusText4;
	TextView statusText5;
	TextView statusText6;
	TextView statusText7;
	MediaPlayer soundPlayer1;
	PlayerSlot[] playerSlots;
	MediaPlayer soundPlayer2;
	BitmapFactory.Options bitmapOptions;
	MediaPlayer soundPlayer3;
	boolean[] cardFlags;
	MediaPlayer soundPlayer4;
	boolean[][] cardFlagGrid;
	KeyguardManager keyguardManager;
	boolean[] seatFlags;
	KeyguardManager.KeyguardLock keyguardLock;
	int[] cardIndexes;
	int[] cardOrder;
	int currentIndex;
	Pass pass;
	int[][] handMatrix;
	Float startX;
	int[][] trickMatrix;
	Float startY;
	Float endX;
	Float endY;
	TextView sessionStatText1;
	boolean animationRunning;
	TextView sessionStatText2;
	TextView sessionStatText3;
	TextView sessionStatText4;
	TextView sessionStatText5;
	TextView sessionStatText6;
	ImageView tableCardView1;
	ImageView tableCardView2;
	Thread gameThread;
	ImageView tableCardView3;
	TranslateAnimation moveAnimation;
	TranslateAnimation returnAnimation;
	ImageView topCardView;
	ImageView bottomCardView;
	Bitmap cardBitmap;
	Bitmap backBitmap;
	ImageView cardImage1;
	ImageView cardImage2;
	ImageView cardImage3;
	ImageView cardImage4;
	ImageView cardImage5;
	View mainView;
	ImageView cardImage6;
	ImageView cardImage7;
	ImageView cardImage8;
	Handler handler;
	ImageView cardImage9;
	ImageView cardImage10;
	ImageView cardImage11;
	ImageView cardImage12;
	TextView messageText;
	boolean gamePaused = false;
	boolean gameOver = false;
	int[] deck = new int[52];
	Context context = this;
	GameTask gameTask = null;
	int tally1 = 0;
	int tally2 = 0;
	int tally3 = 0;
	int tally4 = 0;
	/**
	 * Thirteen slots hold one hand: the 52-card deck split across the four seats tracked by the
	 * seat arrays is 52 / 4 = 13.
	 */
	ImageView[] handCardViews = new ImageView[13];
	int points1 = 0;
	int points2 = 0;
	int[] seatValues1 = { 0, 0, 0, 0 };
	int position1 = 0;
	int position2 = 0;
	int[] seatValues2 = { 0, 0, 0, 0 };
	int position3 = 0;
	int[] seatValues3 = { 0, 0, 0, 0 };
	FrameLayout seatFrame1 = null;
	FrameLayout seatFrame2 = null;
	FrameLayout seatFrame3 = null;
	FrameLayout seatFrame4 = null;
	LinearLayout cardRow = null;
	LinearLayout.LayoutParams cardRowParams = null;
	/**
	 * -1 is never a valid array index, so it marks that no card has been picked yet.
	 */
	int selectedIndex = -1;
	boolean isFirstDeal = true;
	boolean stateFlag1 = false;
	boolean stateFlag2 = false;
	boolean stateFlag3 = false;
	boolean stateFlag4 = false;
	/**
	 * Uses the same -1 convention for no suit chosen.
	 */
	int chosenSuit = -1;
	int moveCount = 0;
	int dealCount = 0;
	int[] seatCounts = new int[4];
	boolean stateFlag5 = false;
	boolean stateFlag6 = false;
	boolean stateFlag7 = false;
	int sessionValue1 = 0;
	int sessionValue2 = 0;
	int sessionValue3 = 0;

	/**
	 * Prepare the session stats dialog view and bind its labels.
	 */
	private Dialog createSessionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("THIS SESSION");
		// Inflated with no parent, so any layout params on the root of the session stats layout
		// are ignored; the dialog sizes the view itself.
		View dialogView = View.inflate(getBaseContext(), appres.LayoutIds.sessionStats, null);
		builder.setView(dialogView);

		// These six fields are rebound on every call, so they always point at the labels of the
		// most recently built dialog; fill them only after this runs.
		sessionStatText1 = (TextView) dialogView.findViewById(appres.ViewIds.sessionStat1);
		sessionStatText2 = (TextView) dialogView.findViewById(appres.ViewIds.sessionStat2);
		sessionStatText3 = (TextView) dialogView.findViewById(appres.ViewIds.sessionStat3);
		sessionStatText4 = (TextView) dialogView.findViewById(appres.ViewIds.sessionStat4);
		sessionStatText5 = (TextView) dialogView.findViewById(appres.ViewIds.sessionStat5);
		sessionStatText6 = (TextView) dialogView.findViewById(appres.ViewIds.sessionStat6);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// nothing additional: dismissing handled by dialog
			}
		});
		// The dialog is only built here, not shown; the caller decides when to show it.
		return builder.create();
	}

}
