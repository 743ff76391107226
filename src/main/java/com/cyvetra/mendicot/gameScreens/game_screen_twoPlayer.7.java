package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Sounds;
import callbacks.Callback;

/**
 * Game screen for a four-seat trick game between a host and a client device. The host deals, sends
 * the deal, and plays two AI hands.
 */
public class game_screen_twoPlayer extends Activity {
	
	boolean isPaused=false;
	int[] cardImageIds=new int[52];	 	
	Context context = this;
	TrickView gameEngine = null;
	int currentCard = 0;
	int trickCount = 0; 
	int dealCount = 0;
	int roundCount = 0;
	int handsWon=0;
	/**
	 * pointCount and eightsPlayed each count Tens, kept per side once a trick is decided.
	 */
	int pointCount=0;
	int[] playerScores = { 0, 0, 0, 0};
	int oppHandsWon=0;
	int eightsPlayed=0;
	int[] playerTricks = { 0, 0, 0, 0 };
	int currentTrickSize = 0;
	/**
	 * playerBids holds the suits of the Tens played in the current trick, with currentTrickSize
	 * entries in use.
	 */
	int[] playerBids={ 0,0,0, 0 };
	boolean gameFinished = false;
	FrameLayout gameLayout = null; 
	FrameLayout playedCardFrame = null;
	FrameLayout cardFrame=null;
	FrameLayout arrowLayout=null;
	LinearLayout contentLayout = null; 
	LinearLayout.LayoutParams contentParams = null;
	int leadSuit=-1;
	boolean inputEnabled=true;
	boolean isTrickOver=false;
	boolean awaitingNextHand=false;
	KeyguardManager keyguardManager;
	KeyguardManager.KeyguardLock keyguardLock;
	ImageView continueOverlay,playerOneCard,playerTwoCard,cardImageEleven,cardImageNine,cardImageTwelve,cardImageTen,cardImageFive,cardImageSix,cardImageSeven,cardImageEight,bottomCardView,cardImageOne,cardImageTwo,cardImageThree;
	int trumpSuit=-1;
	int bidWinner=0;
	int cardsPlayedInTrick=0;
	Float padLeft,padRight,alphaEnd,alphaStart;
	/**
	 * Per-seat card weights for the current trick; -1 means the seat played no lead-suit or trump
	 * card.
	 */
	int[] cardWeights=new int[4];
	boolean[] playedCards;
	int[] cardPlayedBy;
	int[] cardTrickIndex;
	MediaPlayer cardSound,mediaPlayer,cardSound2,followSound;
	boolean aiPaused = false,aiTurnPending;
	Thread aiThread;
	boolean flhamActive=false;
	boolean[] passedFlags,playerHands[];
	int chosenCardIndex;
	BitmapFactory.Options bitmapOptions;
	ImageView handImageOne,handImageTwo;
	TranslateAnimation leftAnimation,rightAnimation;
	TextView mendisLabel,statusText2,handsValue,playerThreeScore,hintText,infoText,statusText,timerText;
	View dialogView;
	Pass gameState;
	GameState[] hands;
	int[][] cardValues,cardSuits;
	int leftSeatIndex=0,oppMendiPaddingIndex=0;
	Bitmap cardBitmap,backBitmap;
	Handler handler;
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("MendicotLogs","jjr calling oncreate");
		super.onCreate(savedInstanceState);
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		playedCards= new boolean[52];
		cardPlayedBy= new int[52];
		playerHands=new boolean[4][4];
		passedFlags=new boolean[4];
		cardTrickIndex= new int[52];
		for(int i=0;i<52;i++) { cardPlayedBy[i]=-1; cardTrickIndex[i]=-1; }
		gameState= (Pass) getApplication();
		gameState= (Pass) getApplication();
		
		// The start time is recorded only for the first game of the application run and is passed
		// on as "startTime".
		if (gameState.totalGames == 0 && gameState.lastMoveTime == 0L){
			gameState.lastMoveTime = Calendar.getInstance().getTimeInMillis();
		}
		
		cardSound=MediaPlayer.create( this, Sounds.mendiWon);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("keyguard");

		// With the keyguard disabled and FLAG_KEEP_SCREEN_ON set, neither the lock screen nor a
		// screen timeout interrupts play.
		keyguardLock.disableKeyguard();

		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;
        bitmapOptions.inScaled = true;
        bitmapOptions.inDither = true;
        bitmapOptions.inSampleSize=1;
        bitmapOptions.inPurgeable=true;
		
		cardImageNine=new ImageView(context);
		cardImageTen=new ImageView(context);
		cardImageEleven=new ImageView(context);
		cardImageTwelve=new ImageView(context);
		cardImageTen.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit0Icon));
		cardImageNine.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit2Icon));
		cardImageTwelve.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit3Icon));
		cardImageEleven.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit1Icon));
		cardSound2=MediaPlayer.create(context, Sounds.cardPlayed);
		mediaPlayer=MediaPlayer.create(context, Sounds.extraEffect);
		followSound=MediaPlayer.create(context, Sounds.trumpPlayed);
		cardImageTwo=new ImageView(context);
		cardImageOne=new ImageView(context);
		bottomCardView=new ImageView(context);
		cardImageThree=new ImageView(context);
		cardImageTwo.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit0Icon));
		cardImageOne.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit2Icon));
		bottomCardView.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit3Icon));
		cardImageThree.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit1Icon));	
		cardImageSix=new ImageView(context);
		cardImageFive=new ImageView(context);
		cardImageEight=new ImageView(context);
		cardImageSeven=new ImageView(context);		
		cardImageSix.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit0Icon));
		cardImageFive.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit2Icon));
		cardImageEight.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit3Icon));
		cardImageSeven.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.suit1Icon));

		continueOverlay=new ImageView(context);
		playerOneCard=new ImageView(context);
		playerTwoCard=new ImageView(context);
		playerOneCard.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.winnerMarkerVertical));	
		playerTwoCard.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.winnerMarkerHorizontal));
		continueOverlay.setImageBitmap(BitmapFactory.decodeResource(getResources(), Drawables.tableOverlay));
		handImageOne  = new ImageView(this);		
		handImageTwo  = new ImageView(this);
		cardBitmap = BitmapFactory.decodeResource(getResources(), Drawables.turnArrow);
		handImageOne.setImageBitmap(cardBitmap);
		backBitmap  = BitmapFactory.decodeResource(getResources(), Drawables.turnArrowReversed);
		handImageTwo.setImageBitmap(backBitmap);
		gameLayout = new FrameLayout(this);
		playedCardFrame=new FrameLayout(this);
		cardFrame=new FrameLayout(this);
		arrowLayout=new FrameLayout(this);
		statusText2=new TextView(context);
		mendisLabel=new TextView(context);
		handsValue=new TextView(context);
		playerThreeScore=new TextView(context);
		hintText=new TextView(context);
		infoText=new TextView(context);
		statusText=new TextView(context);
		timerText=new TextView(context);
		contentLayout = (LinearLayout) findViewById(Ids.contentLayout);
		contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		cardImageIds[0]=Drawables.suit0Two;
		cardImageIds[1]=Drawables.suit0Three;
		cardImageIds[2]=Drawables.suit0Four;
		cardImageIds[3]=Drawables.suit0Five;
		cardImageIds[4]=Drawables.suit0Six;
		cardImageIds[5]=Drawables.suit0Seven;
		cardImageIds[6]=Drawables.suit0Eight;
		cardImageIds[7]=Drawables.suit0Nine;
		cardImageIds[8]=Drawables.suit0Ten;
		cardImageIds[9]=Drawables.suit0Jack;
		cardImageIds[10]=Drawables.suit0Queen;
		cardImageIds[11]=Drawables.suit0King;
		cardImageIds[12]=Drawables.suit0Ace;
		cardImageIds[13]=Drawables.suit1Two;
		cardImageIds[14]=Drawables.suit1Three;
		cardImageIds[15]=Drawables.suit1Four;		
		cardImageIds[16]=Drawables.suit1Five;
		cardImageIds[17]=Drawables.suit1Six;
		cardImageIds[18]=Drawables.suit1Seven;
		cardImageIds[19]=Drawables.suit1Eight;
		cardImageIds[20]=Drawables.suit1Nine;
		cardImageIds[21]=Drawables.suit1Ten;
		cardImageIds[22]=Drawables.suit1Jack;
		cardImageIds[23]=Drawables.suit1Queen;
		cardImageIds[24]=Drawables.suit1King;
		cardImageIds[25]=Drawables.suit1Ace;
		cardImageIds[26]=Drawables.suit2Two;
		cardImageIds[27]=Drawables.suit2Three;
		cardImageIds[28]=Drawables.suit2Four;
		cardImageIds[29]=Drawables.suit2Five;
		cardImageIds[30]=Drawables.suit2Six;
		cardImageIds[31]=Drawables.suit2Seven;
		cardImageIds[32]=Drawables.suit2Eight;
		cardImageIds[33]=Drawables.suit2Nine;
		cardImageIds[34]=Drawables.suit2Ten;
		cardImageIds[35]=Drawables.suit2Jack;
		cardImageIds[36]=Drawables.suit2Queen;
		cardImageIds[37]=Drawables.suit2King;
		cardImageIds[38]=Drawables.suit2Ace;
		cardImageIds[39]=Drawables.suit3Two;
		cardImageIds[40]=Drawables.suit3Three;
		cardImageIds[41]=Drawables.suit3Four;
		cardImageIds[42]=Drawables.suit3Five;
		cardImageIds[43]=Drawables.suit3Six;
		cardImageIds[44]=Drawables.suit3Seven;
		cardImageIds[45]=Drawables.suit3Eight;
		cardImageIds[46]=Drawables.suit3Nine;
		cardImageIds[47]=Drawables.suit3Ten;
		cardImageIds[48]=Drawables.suit3Jack;
		cardImageIds[49]=Drawables.suit3Queen;
		cardImageIds[50]=Drawables.suit3King;
		cardImageIds[51]=Drawables.suit3Ace;
		int[] team_pos_one = new int[4]; int[] team_pos_two = new int[4]; int[] team_pos_three = new int[4]; int[] team_pos_four = new int[4]; 
		int[] opp_pos_one = new int[4]; int[] opp_pos_two = new int[4]; int[] opp_pos_three = new int[4]; int[] opp_pos_four = new int[4];
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		gameState.screenHeight=metrics.heightPixels;
		gameState.screenWidth=metrics.widthPixels;
		// Each row is [left, top, right, bottom] padding as screen fractions, for the local side's
		// marker slots. For example, on an 800-pixel-wide screen row one has left 433 and right
		// 218.
		team_pos_one[0]=(int) (metrics.widthPixels*0.5413f); team_pos_one[1]=(int) (metrics.heightPixels*0.152f); team_pos_one[2]=(int) (metrics.widthPixels*0.273f); team_pos_one[3]=(int) (metrics.heightPixels*0.7666f);
		team_pos_two[0]=(int) (metrics.widthPixels*0.5863f); team_pos_two[1]=(int) (metrics.heightPixels*0.152f); team_pos_two[2]=(int) (metrics.widthPixels*0.2263f); team_pos_two[3]=(int) (metrics.heightPixels*0.7666f);
		team_pos_three[0]=(int) (metrics.widthPixels*0.6325f); team_pos_three[1]=(int) (metrics.heightPixels*0.152f); team_pos_three[2]=(int) ((float) metrics.widthPixels*0.18); team_pos_three[3]=(int) (metrics.heightPixels*0.7666f);
		team_pos_four[0]=(int) (metrics.widthPixels*0.6813f); team_pos_four[1]=(int) (metrics.heightPixels*0.152f); team_pos_four[2]=(int) (metrics.widthPixels*0.1363f); team_pos_four[3]=(int) (metrics.heightPixels*0.7666f);
		int[][] team_pos={team_pos_one,team_pos_two,team_pos_three,team_pos_four};
		// Slots for the other side's markers: left padding grows while right shrinks, stepping
		// rightwards, for example 652 then 688 on an 800-pixel width.
		opp_pos_one[0]=(int) (metrics.widthPixels*0.815f); opp_pos_one[1]=(int) (metrics.heightPixels*0.152f); opp_pos_one[2]=(int) (metrics.widthPixels*0.1288f); opp_pos_one[3]=(int) (metrics.heightPixels*0.7666f);
		opp_pos_two[0]=(int) (metrics.widthPixels*0.86f); opp_pos_two[1]=(int) (metrics.heightPixels*0.152f); opp_pos_two[2]=(int) (metrics.widthPixels*0.0838f); opp_pos_two[3]=(int) (metrics.heightPixels*0.7666f);
		opp_pos_three[0]=(int) (metrics.widthPixels*0.9038f); opp_pos_three[1]=(int) (metrics.heightPixels*0.152f); opp_pos_three[2]=(int) (metrics.widthPixels*0.04f); opp_pos_three[3]=(int) (metrics.heightPixels*0.7666f);
		opp_pos_four[0]=(int) (metrics.widthPixels*0.95f); opp_pos_four[1]=(int) (metrics.heightPixels*0.152f); opp_pos_four[2]=(int) (metrics.widthPixels*0.0f); opp_pos_four[3]=(int) (metrics.heightPixels*0.7666f);
		int[][] opp_pos={opp_pos_one,opp_pos_two,opp_pos_three,opp_pos_four};
		// cardValues and cardSuits hold these padding rows, not card data.
		cardValues=team_pos;
		cardSuits=opp_pos;
		for(int j=0;j<4;j++){cardWeights[j]=-1;}
		Log.d("MendicotLogs","jjr stored card images");
		Thread t1 = new Thread() {
			@Override
			public void run() {
				Random rand= new Random();				
				int i=0, j=0,k=0,a=0,c=0;
				int[] dealt_cards = new int[52];
				// draw 52 distinct cards, redrawing on duplicates
				nextCard:
				while(i<52){
					// A duplicate draw jumps back to the labelled loop without advancing i. The
					// loop therefore ends only once the array holds each value 0–51 exactly once.
					a= rand.nextInt(52);
					for(j=0;j<i;j++){
						if(dealt_cards[j] == a) continue nextCard;
					}
					dealt_cards[i] = a;
					i++;
				}
				// Each 13-card block is bubble-sorted into descending order; pass j compares the
				// first 12-j adjacent pairs. A block starting 5, 40, 12 ends with 40 ahead of 12
				// ahead of 5. Sorting before sending means the client's block also arrives sorted.
				for(i=0;i<4;i++){
					for(j=0;j<13;j++){
						for(k=0;k<(12-j);k++){
							if(dealt_cards[(i*13)+k] < dealt_cards[(i*13)+k+1]){
								c = dealt_cards[(i*13)+k+1];
								dealt_cards[i*13+k+1]= dealt_cards[(i*13)+k];
								dealt_cards[i*13+k]= c;
							}
						}
					}
				}
				for(int h=0;h<13;h++){
					gameState.rankPoints[h]= dealt_cards[h];
				}
				// Index 0 is unused. AI hands are looked up as hands[teamScores[seat]-1], so entry
				// values 2 and 3 map to hands[1] and hands[2]. This array is built only on the
				// host; on the client hands stays null.
				hands = new GameState[3];
				for(int j1=1;j1<=2;j1++){
					a= 0;
					hands[j1]= new GameState();
					for(int n=0;n<4;n++){
						hands[j1].suit[n]= -1;
					}
					for(int k1=0;k1<13;k1++){
						hands[j1].cards_to_play[a]= dealt_cards[k1+ (13*j1)];
						
						// For each Ten in hand j1, the other players' Keyring flags for that suit
						// are cleared and suit[] records j1 as its holder.
						if((hands[j1].cards_to_play[a] % 13) == 8){
							for(int j2=0;j2<4;j2++){
								if(j2!=j1){
									hands[j1].Keyring[j2][hands[j1].cards_to_play[a]/13]= false;}
							}					
							hands[j1].suit[hands[j1].cards_to_play[a]/ 13] = j1;
						}
						Log.d("MendicotLogs", "jjr ai_cards: " + hands[j1].cards_to_play[a]);
						a++;
					}
					
					// For suits where hand j1 holds no Ten, its own Keyring flag is cleared. suit
					// starts at -1, so those suits never match j1.
					for(int l=0;l<4;l++){
						if(hands[j1].suit[l] != j1){
							hands[j1].Keyring[j1][l]= false;
						}
					}
				}
				try {
						// The host sends the whole deal only to the first socket, as one
						// serialized int[], which is the only type the client's reader accepts.
						OutputStream outputStream = gameState.getSockets()[0].getOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(outputStream);
					    Log.d("MendicotLogs", "jjr host sending cards");
					    oos.writeObject(dealt_cards);
					    oos.flush();
					    Log.d("MendicotLogs", "hello jjr sent cards to " + gameState.getSockets()[0].getRemoteDevice().getName());
				} catch (Exception e) {
					Log.d("MendicotLogs", "jjr thread " + e);
				}
			}
		};
		// onCreate waits here until the deal has been built and written, so TrickView is created
		// only after rankPoints and hands exist. An interrupt is ignored.
		if(((Pass)getApplication()).getPlayerName().equals("host")){
		t1.start();
		try {
			t1.join();
		} catch (InterruptedException e) { 
		}
		}
		Thread t2 = new Thread() {
			@Override
			public void run() {
				try {
					Log.d("MendicotLogs", "jjr reading from " + gameState.getSocket().getRemoteDevice().getName());
					InputStream inputStream = gameState.getSocket().getInputStream();
					ObjectInputStream inputStreamReader = new ObjectInputStream(inputStream) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// Only int[] is accepted. Any other class name throws
							// InvalidClassException, which the outer catch logs, and rankPoints
							// then keep their previous contents.
							if (!int[].class.getName().equals(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "unexpected type");
							}
							return super.resolveClass(desc);
						}
					};
				    Log.d("MendicotLogs", "jjr reading cards");
				    int[] dealt_cards_client = (int[]) inputStreamReader.readObject();
				    Log.d("MendicotLogs", "jjr read cards");
					for (int i = 0; i < 13; i++) {
						// The client takes the fourth 13-card block (39–51). The host keeps 0–12,
						// and AI hands 1 and 2 take 13–25 and 26–38.
						gameState.rankPoints[i] = dealt_cards_client[i + 39];
					}
					int h=0;
					while(h<13){
						Log.d("MendicotLogs", gameState.rankPoints[h] + " jjr ");
						h++;
					}
				} catch (Exception e) {
				    Log.d("MendicotLogs", "jjr thread r " + e);
				    e.printStackTrace();
				}
			}
		};
		// The client likewise waits until the deal has been read or the read has failed.
		if(gameState.getPlayerName().equals("client")){
		t2.start();
		try {
			t2.join();
		} catch (Exception e) { 
		}
		}
		try {			
			gameState.aiEnabled=false;
			gameEngine = new TrickView(this,gameState);
			gameLayout.addView(gameEngine);
			// continueOverlay is added after gameEngine, so it draws above it and receives taps
			// there first.
			continueOverlay.setPadding(0, 0, gameState.screenWidth, gameState.screenHeight);
			gameLayout.addView(continueOverlay);
			continueOverlay.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					gameState.voiceEnabled=true;
				}
			});
			Log.d("MendicotLogs", "jjr added a view(game_new)" );
			dialogView = View.inflate(this, Layouts.scoreCounter, null);
			Float topPadding = gameState.screenHeight*0.625f;
			dialogView.setPadding(0,topPadding.intValue(), 0, 0);
			statusText2.setText("HANDS: ");
			statusText2.setTextColor(Color.WHITE);
			mendisLabel.setText("MENDIS: ");
			mendisLabel.setTextColor(Color.WHITE);
			handsValue.setText("0");
			handsValue.setTextColor(Color.WHITE);
			playerThreeScore.setText("0");
			playerThreeScore.setTextColor(Color.WHITE);
			hintText.setText("Yours: ");
			hintText.setTextColor(Color.WHITE);
			infoText.setText("Theirs: ");
			infoText.setTextColor(Color.WHITE);
			statusText.setText(" / ");
			statusText.setTextColor(Color.WHITE);
			timerText.setText("TRUMP: ");
			timerText.setTextColor(Color.WHITE);
			timerText.setPadding(0, (int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.8750f), (int)(gameState.screenHeight*0.9160f));
			cardImageTen.setPadding((int)(gameState.screenWidth*0.075f),(int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.7875f), (int)(gameState.screenHeight*0.9062f));
			cardImageEleven.setPadding((int)(gameState.screenWidth*0.075f),(int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.7875f), (int)(gameState.screenHeight*0.9062f));
			cardImageTwelve.setPadding((int)(gameState.screenWidth*0.075f),(int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.7875f), (int)(gameState.screenHeight*0.9062f));
			cardImageNine.setPadding((int)(gameState.screenWidth*0.075f),(int)(gameState.screenHeight*0.00416f), (int)(gameState.screenWidth*0.7875f), (int)(gameState.screenHeight*0.9062f));
			statusText2.setPadding((int)(gameState.screenWidth*0.6850f), 0, (int)(gameState.screenWidth*0.0125f), (int)(gameState.screenHeight*0.9160f));
			handsValue.setPadding((int)(gameState.screenWidth*0.83120f), 0, (int)(gameState.screenWidth*0.043750f), (int)(gameState.screenHeight*0.9160f));
			statusText.setPadding((int)(gameState.screenWidth*0.8510f), 0, (int)(gameState.screenWidth*0.025f), (int)(gameState.screenHeight*0.9160f));
			playerThreeScore.setPadding((int)(gameState.screenWidth*0.8750f), 0, 0, (int)(gameState.screenHeight*0.9160f));
			mendisLabel.setPadding((int)(gameState.screenWidth*0.7500f), (int)(gameState.screenHeight*0.0550f), 0, (int)(gameState.screenHeight*0.8667f));
			hintText.setPadding((int)(gameState.screenWidth*0.6750f), (int)(gameState.screenHeight*0.100f), (int)(gameState.screenWidth*0.025f), (int)(gameState.screenHeight*0.8333f));
			infoText.setPadding((int)(gameState.screenWidth*0.8625f), (int)(gameState.screenHeight*0.100f), (int)(gameState.screenWidth*0.0f), (int)(gameState.screenHeight*0.8333f));
			gameLayout.addView(statusText2);
			gameLayout.addView(handsValue);
			gameLayout.addView(statusText);
			gameLayout.addView(playerThreeScore);
			gameLayout.addView(mendisLabel);
			gameLayout.addView(hintText);
			gameLayout.addView(infoText);
			gameLayout.addView(cardImageTwo);
			gameLayout.addView(cardImageThree);
			gameLayout.addView(bottomCardView);
			gameLayout.addView(cardImageOne);
			gameLayout.addView(cardImageSix);
			gameLayout.addView(cardImageSeven);
			gameLayout.addView(cardImageEight);
			gameLayout.addView(cardImageFive);
			gameLayout.addView(timerText);
			gameLayout.addView(cardImageTen);
			gameLayout.addView(cardImageEleven);
			gameLayout.addView(cardImageTwelve);
			gameLayout.addView(cardImageNine);
			cardImageTwo.setVisibility(-1);
			cardImageThree.setVisibility(-1);
			bottomCardView.setVisibility(-1);
			cardImageOne.setVisibility(-1);
			cardImageSix.setVisibility(-1);
			cardImageSeven.setVisibility(-1);
			cardImageFive.setVisibility(-1);
			cardImageEight.setVisibility(-1);
			cardImageTen.setVisibility(-1);
			cardImageEleven.setVisibility(-1);
			cardImageNine.setVisibility(-1);
			cardImageTwelve.setVisibility(-1);			
			gameLayout.addView(playedCardFrame);
			gameLayout.addView(cardFrame);
			gameLayout.addView(arrowLayout);
			setContentView(gameLayout);
			handImageTwo.setPadding((int)(gameState.screenWidth*0.77250f),(int)(gameState.screenHeight*0.4604f), (int)(gameState.screenWidth*0.1150f), (int)(gameState.screenHeight*0.40830f));
			int p=0;
			// The slot of the current seat picks the arrow: slots 0–2 use handImageOne, slot 3 the
			// reversed arrow, and slot 3 also turns music off.
			while(p<4){					
				if(gameState.teamTricks[p] == gameState.teamScores[gameState.roundNumber]){
					break;
				}
				p++;
			}			
			if(p==0	){
				handImageOne.setPadding((int)(gameState.screenWidth*0.3025f),(int)(gameState.screenHeight*0.8230f), (int)((float) gameState.screenWidth*0.2663), (int)(gameState.screenHeight*0.041670f));
			}
			if(p==1){
				handImageOne.setPadding((int)(gameState.screenWidth*0.116250f),(int)(gameState.screenHeight*0.4604f), (int)((float) gameState.screenWidth*0.77125), (int)(gameState.screenHeight*0.408330f));
			}
			if(p==2){
				handImageOne.setPadding((int)(gameState.screenWidth*0.3025f),(int)(gameState.screenHeight*0.0396f),(int)((float) gameState.screenWidth*0.2663), (int)(gameState.screenHeight*0.8250f));
			}
			if(p==3){
				handImageTwo.setPadding((int)(gameState.screenWidth*0.77250f),(int)(gameState.screenHeight*0.4604f), (int)(gameState.screenWidth*0.115f), (int)(gameState.screenHeight*0.4083f));
				gameState.musicEnabled=false;
			}
			// The arrows bounce 3.75% of the screen width every 500 ms, which is 30 pixels on an
			// 800-pixel-wide screen.
			leftAnimation = new TranslateAnimation( handImageOne.getScrollX(), (handImageOne.getScrollX() + (int) (gameState.screenWidth * 0.0375f)),
					handImageOne.getScrollY(), handImageOne.getScrollY());
			leftAnimation.setDuration(500);
			leftAnimation.setRepeatCount(9999);
			leftAnimation.setRepeatMode(Animation.REVERSE);
			rightAnimation = new TranslateAnimation(handImageTwo.getScrollX(), (handImageTwo.getScrollX() - (int)(gameState.screenWidth*0.0375f)),handImageTwo.getScrollY(), handImageTwo.getScrollY());
			rightAnimation.setDuration(500);
			rightAnimation.setRepeatCount(9999);
			rightAnimation.setRepeatMode(Animation.REVERSE);
			if((p==0) || (p==1) || (p==2)){
				handImageOne.startAnimation(leftAnimation);
				arrowLayout.addView(handImageOne);
			}
			else{
				handImageTwo.startAnimation(rightAnimation);
				arrowLayout.addView(handImageTwo);
			}
			try{
			ImageButton di= (ImageButton)dialogView.findViewById(Ids.counterButton);
			Float ham=(gameState.screenWidth)*(0.78125f);
			Log.d("MendicotLogs","Ham is here " + ham.intValue());
			di.setPadding(ham.intValue(), 0, 0, 0);
			}
			catch(Exception e){e.printStackTrace();}
			gameLayout.addView(dialogView);
			dialogView.setVisibility(-1);
			// aiEnabled was cleared above, so this thread waits until it is set again before
			// posting 12, which shows the score counter.
			new Thread(){
				@Override
				public void run(){
					while(!gameState.aiEnabled){
					}
					Message message = Message.obtain();
					message.what = 12;
					handler.sendMessage(message);
					Log.d("MendicotLogs","jjr out now");
				}
			}.start();
		} catch(Exception e){
			Log.d("MendicotLogs","jjr " + e);
			e.printStackTrace();
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				boolean updatePieces = false;
				ImageView temp =null;
				switch (message.what) {
			 
				case 0:
					try {
							Log.d("MendicotLogs", "jjr plyd:" + currentCard);
							if(gameState.getPlayerName().equalsIgnoreCase("host")){
								Log.d("MendicotLogs", "jjr calling knowledgebase from case 0");
								updateKnowledgeBase(currentCard,gameState.teamScores[gameState.roundNumber]);
							}

							// Card values encode suit as card/13 and rank as card%13; by the
							// cardImageIds table, rank 8 is the Ten. For example, card 34 is suit
							// 2, rank 8, which is suit2Ten. Each Ten played stores its suit in
							// playerBids and raises both pointCount and eightsPlayed; at trick end
							// the losing side's count is taken back.
							if(currentCard % 13 ==8 ){
								playerBids[currentTrickSize]=(currentCard / 13);
								currentTrickSize++;
								pointCount++;
								eightsPlayed++;
								playerScores[(currentCard / 13)]=1;
								playerTricks[(currentCard / 13)]=1;
							}
							// The current seat's weight is the rank (0–12) for a lead-suit card
							// and rank+13 (13–25) for a trump card; any other card keeps -1. So a
							// trump Two (13) beats a lead-suit Ace (12). When the lead suit is
							// trump, the first branch applies and the weight is the rank only.
							if((currentCard / 13) == leadSuit)
							{
								cardWeights[gameState.roundNumber]= currentCard % 13;
							}
							else if(trumpSuit == (currentCard / 13)){
								cardWeights[gameState.roundNumber]= (currentCard % 13) + 13;
								if(!isPaused)
									followSound.start();
							}
							Log.d("MendicotLogs", "jjr removed a view in case 0");
							Log.d("MendicotLogs", "jjr displaying played card");
							Log.d("MendicotLogs","jjr old indexhighest in case 0: " + bidWinner);
							int j=0;
							// This finds the slot 0–3 whose teamTricks entry equals the seat's
							// teamScores value. It ends at 4 when nothing matches, and then no
							// marker is drawn.
							while(j<4){
								if(gameState.teamTricks[j] == gameState.teamScores[bidWinner]){
									break;}		
								j++;
							}
							Log.d("MendicotLogs", "jjr removing prev. color at j = : " + j);
							
							if(cardsPlayedInTrick > 0)
								cardFrame.removeAllViews();
							Log.d("MendicotLogs", "jjr cardweights: " +cardWeights[0] + " " +cardWeights[1] + " " +cardWeights[2] +" " + cardWeights[3] + " ");	
									// The seat with the highest weight leads the trick. Because
									// the test is strict, when every weight is still -1, bidWinner
									// keeps its old value.
									int max=-1;
									for(int i=0;i<4;i++)
										if(cardWeights[i]>max){
											bidWinner=i;
											max=cardWeights[i];
										}
									// The slot is recomputed for the leader after this card's
									// weight is counted.
									j=0;
									while(j<4){
										if(gameState.teamTricks[j] == gameState.teamScores[bidWinner]){
											break;}		
										j++;
									}
									Log.d("MendicotLogs","jjr indexhighest in case 0: " + j);
									
							Log.d("MendicotLogs", "jjr j " +  j);
							if(j==0){ 
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.5830f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.2080f);
								playerOneCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerOneCard);
							}
							try {
							updatePieces = true;
							temp=new ImageView(context);
							temp.setImageBitmap(BitmapFactory.decodeResource(getResources(), cardImageIds[currentCard],bitmapOptions));
							int i=0;
							while(i<4){					
								if(gameState.teamTricks[i] == gameState.teamScores[gameState.roundNumber]){
									break;
								}
								i++;
							}
							// Slots 2, 1 and 3 are drawn top, left and right; slot 0 is not drawn
							// here. On an 800-pixel-wide screen, slot 1 gets left padding 160 and
							// right padding 474.
							if(i==2){
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.2080f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.5830f);
								temp.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(temp);
							}
							if(i==1){
								padLeft=(gameState.screenWidth)*(0.20f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.5930f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								temp.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(temp);
							}
							if(i==3){
								padLeft=(gameState.screenWidth)*(0.5930f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.20f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								temp.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(temp);
							}
							cardSound2.start();
							// Before the trick's last card, the arrow stops at the current slot
							// and moves to the next seat's slot. Slot 3 uses handImageTwo.
							if (cardsPlayedInTrick < 3) {
								int m = 0;
								while (m < 4) {
									if (gameState.teamTricks[m] == gameState.teamScores[(gameState.roundNumber+ 1) % 4]) {
										break;
									}
									m++;
								}
								int p = 0;
								while (p < 4) {
									if (gameState.teamTricks[p] == gameState.teamScores[gameState.roundNumber]) {
										break;
									}
									p++;
								}
								if (p != 3)
									handImageOne.clearAnimation();
								else
									handImageTwo.clearAnimation();
								awaitingNextHand=false;
								showTurnArrow(m);
							}
							if(j==2){ 
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.2080f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.5830f);
								playerOneCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerOneCard);
							}
							if(j==1){ 
								padLeft=(gameState.screenWidth)*(0.20f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.5930f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								playerTwoCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerTwoCard);
							}
							if(j==3){ 
								padLeft=(gameState.screenWidth)*(0.5930f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.20f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								playerTwoCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerTwoCard);
							}
							Log.d("MendicotLogs", "jjr pj.turn b4 clear in case 0: " + gameState.roundNumber);
							flhamActive=false;
							// cardsPlayedInTrick counts the cards before this one, so 3 means this
							// card completes the trick.
							if (cardsPlayedInTrick == 3) {
								cardsPlayedInTrick = 0;
								flhamActive=true;
								awaitingNextHand=true;
								Log.d("MendicotLogs", "jjr remove all views in case 0");
								// j becomes the seat with the highest weight, the trick winner.
								// The host updates trick knowledge for AI hands 1 and 2 with the
								// next seat and the winner before roundNumber is replaced by the
								// winner.
								int max1=-1; j=-1;
								for(i=0;i<4;i++)
									if(cardWeights[i]>max1){
										j=i;
										max1=cardWeights[i];
									}
								i=0;
								while(i<4){					
									if(gameState.teamTricks[i] == gameState.teamScores[gameState.roundNumber]){
										break;
									}
									i++;
								}
								if(gameState.getPlayerName().equalsIgnoreCase("host")){
								for (int p = 1; p <= 2; p++) {
									updateTrickKnowledge(p, (gameState.roundNumber + 1) % 4,j);
								}
								}
								gameState.roundNumber = j;
								if(i!=3)
									handImageOne.clearAnimation();
								else
									handImageTwo.clearAnimation();					
								arrowLayout.removeAllViews();
								// L is the seat opposite roundNumber: 0 and 2 pair up, as do 1 and
								// 3. For example, roundNumber 1 gives -1, which becomes 3.
								int L=gameState.roundNumber-2;
								if(L<0) L=gameState.roundNumber+2;
								// The trick goes to the local side when the winner's or the
								// partner's teamScores entry equals getDealerSeat(). The winning
								// side keeps its Tens; the other count drops by the Tens in this
								// trick and their flags are cleared. Afterwards pointCount holds
								// the Tens taken by the local side and eightsPlayed those taken by
								// the other side. For example, one Ten in a trick won locally
								// leaves pointCount 1 and eightsPlayed 0.
								if((gameState.teamScores[gameState.roundNumber] == gameState.getDealerSeat()) || (gameState.teamScores[L] == gameState.getDealerSeat())){
									handsWon++;
									eightsPlayed-=currentTrickSize;
									if(currentTrickSize>0)
										cardSound.start();
									for(int ind=0;ind<currentTrickSize;ind++){
										playerTricks[playerBids[ind]]=0;
										playerBids[ind]=0;
								
										}
								}
								else{
									oppHandsWon++;
									pointCount-=currentTrickSize;
									for(int ind1=0;ind1<currentTrickSize;ind1++){
										playerScores[playerBids[ind1]]=0;
										playerBids[ind1]=0;
										}
								}
								
									
								currentTrickSize=0;
								Log.d("MendicotLogs","Hands:" + handsWon);
								Log.d("MendicotLogs","Opponent Hands:" + oppHandsWon);
								Log.d("MendicotLogs","team mendis:" + playerScores[0] + " " + playerScores[1]  + " "+ playerScores[2]  + " " + playerScores[3]);
								Log.d("MendicotLogs"," Opposite team mendis:" + playerTricks[0] + " " + playerTricks[1]  + " "+ playerTricks[2]  + " " + playerTricks[3]);
								
								handsValue.setText(String.valueOf(handsWon));
								playerThreeScore.setText(String.valueOf(handsWon+oppHandsWon));
								for (i=0;i<4;i++){
									if(playerScores[i]==1){
										switch (i) {
										case 0:
											if (cardImageTwo.getVisibility() != View.VISIBLE) {
												// Each newly shown marker takes the next padding row
												// and advances leftSeatIndex. There are four rows,
												// one per Ten, and markers already visible keep
												// their place.
												cardImageTwo.setPadding(cardValues[leftSeatIndex][0],cardValues[leftSeatIndex][1],cardValues[leftSeatIndex][2],cardValues[leftSeatIndex][3]);
												leftSeatIndex++;
											}
											cardImageTwo.setVisibility(1);
											break;
										case 1:
											if (cardImageThree.getVisibility() != View.VISIBLE) {
												cardImageThree.setPadding(cardValues[leftSeatIndex][0],cardValues[leftSeatIndex][1],cardValues[leftSeatIndex][2],cardValues[leftSeatIndex][3]);
												leftSeatIndex++;
											}
											cardImageThree.setVisibility(1);
											break;
										case 2:
											if (cardImageOne.getVisibility() != View.VISIBLE) {
												cardImageOne.setPadding(cardValues[leftSeatIndex][0],cardValues[leftSeatIndex][1],cardValues[leftSeatIndex][2],cardValues[leftSeatIndex][3]);
												leftSeatIndex++;
											}
											cardImageOne.setVisibility(1);
											break;
										case 3:
											if (bottomCardView.getVisibility() != View.VISIBLE) {
												bottomCardView.setPadding(cardValues[leftSeatIndex][0],cardValues[leftSeatIndex][1],cardValues[leftSeatIndex][2],cardValues[leftSeatIndex][3]);
												leftSeatIndex++;
											}
										    bottomCardView.setVisibility(1);
										    break;
										}						
										}
									if(playerTricks[i]==1){
										switch (i) {
										case 0:
											if (cardImageSix.getVisibility() != View.VISIBLE) {
												// The other side's markers step through cardSuits
												// rows the same way, using oppMendiPaddingIndex.
												cardImageSix.setPadding(cardSuits[oppMendiPaddingIndex][0],cardSuits[oppMendiPaddingIndex][1],cardSuits[oppMendiPaddingIndex][2],cardSuits[oppMendiPaddingIndex][3]);
												oppMendiPaddingIndex++;
											}
											cardImageSix.setVisibility(1);
											break;
										case 1:
											if (cardImageSeven.getVisibility() != View.VISIBLE) {
												cardImageSeven.setPadding(cardSuits[oppMendiPaddingIndex][0],cardSuits[oppMendiPaddingIndex][1],cardSuits[oppMendiPaddingIndex][2],cardSuits[oppMendiPaddingIndex][3]);
												oppMendiPaddingIndex++;
											}
											cardImageSeven.setVisibility(1);
											break;
										case 2:
											if (cardImageFive.getVisibility() != View.VISIBLE) {
												cardImageFive.setPadding(cardSuits[oppMendiPaddingIndex][0],cardSuits[oppMendiPaddingIndex][1],cardSuits[oppMendiPaddingIndex][2],cardSuits[oppMendiPaddingIndex][3]);
												oppMendiPaddingIndex++;
											}
											cardImageFive.setVisibility(1);
											break;
										case 3:
											if (cardImageEight.getVisibility() != View.VISIBLE) {
												cardImageEight.setPadding(cardSuits[oppMendiPaddingIndex][0],cardSuits[oppMendiPaddingIndex][1],cardSuits[oppMendiPaddingIndex][2],cardSuits[oppMendiPaddingIndex][3]);
												oppMendiPaddingIndex++;
											}
										    cardImageEight.setVisibility(1);
											break;
										}						
										}
								}
								// Entry values of 1 or less are kept as they are. Larger values
								// are replaced by the slot whose teamTricks entry matches them.
								bidWinner=(gameState.teamScores[gameState.roundNumber]);
						if(bidWinner > 1) {
							for(i=0;i<4;i++){
								if(gameState.teamTricks[i] == bidWinner){
									bidWinner=i;
									break;
								}
								}
							}
								Log.d("MendicotLogs","jjr indexhighest in case 0 cardplayed==3 : " + bidWinner);
								// Weights reset to -1 for the next trick; this must follow the
								// winner calculation.
								for(i=0;i<4;i++){
									Log.d("MendicotLogs", cardWeights[i] + "  jjr  ");
									cardWeights[i]=-1;
									}
								// The 2500 ms pause keeps the finished trick on screen. After it,
								// case 3 clears the table and checks for game end, unless the
								// host's next leader is an AI hand with cards left. Then either
								// listening (case 2) or an AI move (case 4) is queued.
								Thread k = new Thread() {
									@Override
									public void run() {		
										try {
												Log.d("MendicotLogs", "jjr started sleeping in case 0");
												Thread.sleep(2500);
												boolean flham=false;
												if(!((gameState.teamScores[gameState.roundNumber] > 1) && gameState.getPlayerName().equals("host") && (hands[gameState.teamScores[gameState.roundNumber]-1].rankCount > 0))){
												Log.d("MendicotLogs", "jjr values in case 0: " + gameState.deckSize + " " + pointCount + " " + eightsPlayed + " " + handsWon + " " + oppHandsWon);
												// The game ends once all four Tens are taken (sum 4)
												// and either the split is uneven (3–1 or 4–0) or it
												// is 2–2 and one side has 7 or more tricks. At 2–2
												// with 6 tricks each, play goes on.
												if(((pointCount+eightsPlayed) == 4) && (flhamActive == true)) { 
													if((pointCount != eightsPlayed)||(handsWon >= 7 || oppHandsWon >= 7)){
														Log.d("MendicotLogs", "jjr flham=true in case 0");
														flham=true;}
												}
												Message message1 = new Message();
												Log.d("MendicotLogs", "jjr calling case 3 from case 0");
												message1.what = 3;
												handler.sendMessage(message1);
												}
												if(!flham){
												if((gameState.teamScores[gameState.roundNumber] != gameState.getDealerSeat()) && gameState.getPlayerName().equals("client")) {
													Message message1 = new Message();
													Log.d("MendicotLogs", "jjr calling case 2 from case 0");
													message1.what = 2;
													handler.sendMessage(message1);
												} else if(gameState.getPlayerName().equals("host") && gameState.teamScores[gameState.roundNumber] == 1){	
													Message message1 = new Message();
													Log.d("MendicotLogs", "jjr calling case 2 from case 0");
													message1.what = 2;
													handler.sendMessage(message1);
												}
												}
												if((gameState.teamScores[gameState.roundNumber] > 1) && gameState.getPlayerName().equals("host")){
												if(hands[gameState.teamScores[gameState.roundNumber]-1].rankCount > 0) { 
														Message message1 = new Message();
														Log.d("MendicotLogs", "jjr calling case 4 from case 0");
														message1.what = 4;
														handler.sendMessage(message1);
													}
												}
											} catch (Exception e) {
										Log.d("MendicotLogs", "jjr exception in case 0: " + e);
									}
								  
								}
								};
								inputEnabled=false;
								k.start();
								int g1=0;
								while(g1<4){					
									if(gameState.teamTricks[g1] == gameState.teamScores[gameState.roundNumber]){
										break;
									}
									g1++;
								}
								showTurnArrow(g1);
								// isTrickOver is set when the next lead comes from elsewhere: on
								// the client when the leader is not its own seat, and on the host
								// for seat value 1 or an AI hand with cards. While it is set, the
								// block after this try does not queue a second listen or AI move.
								if((gameState.teamScores[gameState.roundNumber] == gameState.getDealerSeat())||(!gameState.getPlayerName().equals("client"))){
										if(gameState.getPlayerName().equals("host") && gameState.teamScores[gameState.roundNumber] == 1)
											isTrickOver=true;
									}
									else{
										isTrickOver=true;
								}
								if((gameState.teamScores[gameState.roundNumber] > 1) && gameState.getPlayerName().equals("host")){
									if(hands[gameState.teamScores[gameState.roundNumber]-1].rankCount > 0) {
										isTrickOver=true;
									}			
								}
								// Clearing updatePieces keeps the turn from advancing below, since
								// roundNumber already holds the winner.
								updatePieces = false;
								}
								// The score counter is raised after each card so it stays above
								// played cards and markers.
								gameLayout.bringChildToFront(dialogView);
							} catch (Exception e) {
								Log.d("MendicotLogs", "jjr exception " + e);
								e.printStackTrace();
							}
							// The turn wraps modulo 4, so seat 3 is followed by seat 0.
							if(updatePieces) { 
								gameState.roundNumber=(gameState.roundNumber+1)%4;
								Log.d("MendicotLogs","jjr increasing turn in case 0: " + gameState.roundNumber);
								cardsPlayedInTrick++;
							}
							Log.d("MendicotLogs", "jjr added a view(played_card) in case 0");
							Log.d("MendicotLogs", "jjr displayed played card");
							Log.d("MendicotLogs","jjr after played_card: " + gameState.roundNumber);
						} catch (Exception e) {
							Log.d("MendicotLogs","jjr pc error "+ e);
							e.printStackTrace();
						} 
						// Mid-trick hand-off when the next seat is not getDealerSeat(). The client
						// always listens; the host listens for entry values below 2 and runs the
						// AI for larger ones.
						if((!isTrickOver) && (gameState.teamScores[gameState.roundNumber] != gameState.getDealerSeat())){
							Log.d("MendicotLogs", "jjr values in case 0: " + gameState.deckSize + " " + pointCount + " " + eightsPlayed + " " + handsWon + " " + oppHandsWon);
							boolean flham=false;
							if(((pointCount+eightsPlayed) == 4) && (flhamActive == true)) { 
								if((pointCount != eightsPlayed)||(handsWon >= 7 || oppHandsWon >= 7)){
									Log.d("MendicotLogs", "jjr flham=true in case 0");
									flham=true;}
							}
							if(!flham){
							
							if((gameState.getPlayerName().equals("client")) || ((gameState.getPlayerName().equals("host")) && (gameState.teamScores[gameState.roundNumber] < 2))) { 
							try {
								Message message1 = new Message();
								Log.d("MendicotLogs", "jjr hello in pd");
								Log.d("MendicotLogs", "jjr calling case 2 from 0");
								message1.what = 2;
								handler.sendMessage(message1);
							} catch(Exception e){	
								Log.d("MendicotLogs", "jjr handler exception : " + e);
							}
							}
							}
							if(gameState.getPlayerName().equals("host") && (gameState.teamScores[gameState.roundNumber] > 1)){
								  try {
								        Message message1 = new Message();
									    Log.d("MendicotLogs", "jjr calling case 4 from 0");
								        message1.what = 4;
								        handler.sendMessage(message1);
								    } catch(Exception e){	
								    	Log.d("MendicotLogs", "jjr handler exception : " + e);
								    }
							}
						}
						Log.d("MendicotLogs", "jjr is handled again");	
					
					break;
				
				case 4: {
					// The end-of-game check runs only at the start of a new trick, after a trick
					// end has set awaitingNextHand and reset cardsPlayedInTrick to 0. The break
					// leaves the switch, so no AI move starts after finish().
					if(awaitingNextHand && cardsPlayedInTrick==0){
					Log.d("MendicotLogs","jjr in case 4 of 1");
					playedCardFrame.removeAllViews();
					cardFrame.removeAllViews();
					Log.d("MendicotLogs","jjr in case 4 of 2");
					inputEnabled=true;
					awaitingNextHand=false;
					if (pointCount + eightsPlayed == 4) {
						Log.d("MendicotLogs","jjr in case 4 of 34");
						if ((pointCount != eightsPlayed) || handsWon >= 7 || oppHandsWon >= 7) {
							Log.d("MendicotLogs", "jjr in case 4 of 35");
							Intent intent;
							gameState.deckSize = 13;
							int L2;
							// L2 is turnIndex when that seat's entry equals getDealerSeat(),
							// otherwise the seat opposite it. The starting seat of the next game
							// is derived from it.
							if(gameState.teamScores[gameState.turnIndex] == gameState.getDealerSeat()){
					    		  L2=gameState.turnIndex;}
					    		  else{
					    			  L2=gameState.turnIndex-2;
					    			  if(L2<0) L2=gameState.turnIndex+2;
					    		  }
							// The local side loses when it holds fewer Tens, or at 2–2 with
							// handsWon under 7. That loss is counted in meldScore, sent as
							// "gamesLost". teamBScore ("cotsTaken") also rises when the other side
							// took all four Tens. Otherwise passCount ("gamesWon") rises, and
							// teamAScore ("cotsGiven") also rises when pointCount is 4.
							if (pointCount <= eightsPlayed && (pointCount != eightsPlayed || handsWon < 7)) {
								gameState.roundOver=false;
								gameState.meldScore += 1;
								if (eightsPlayed != 4) {
									gameState.waitingForInput = false;
									if(gameState.teamScores[L2] == gameState.getDealerSeat()) {
										gameState.roundNumber = (gameState.turnIndex + 1) % 4;
									} else {
										gameState.roundNumber = gameState.turnIndex;
									}
								} else {
									gameState.teamBScore += 1;
									gameState.waitingForInput = true;
									if(gameState.teamScores[L2] == gameState.getDealerSeat()) {
										gameState.roundNumber = (gameState.turnIndex + 1) % 4;
									} else {
										gameState.roundNumber = (gameState.turnIndex + 2) % 4;
									}
								}
							} else {
								gameState.roundOver=true;
								gameState.passCount += 1;
								if (pointCount != 4) {
									gameState.waitingForInput = false;
									if(gameState.teamScores[L2] == gameState.getDealerSeat()){
										gameState.roundNumber = gameState.turnIndex;
									} else {
										gameState.roundNumber = (gameState.turnIndex + 1) % 4;
									}
								} else {
									gameState.teamAScore += 1;
									gameState.waitingForInput = true;
									if(gameState.teamScores[L2] == gameState.getDealerSeat()){
										gameState.roundNumber = (gameState.turnIndex + 2) % 4;
									} else {
										gameState.roundNumber = (gameState.turnIndex + 1) % 4;
									}
								}
							}
							Log.d("MendicotLogs", "jjr in case 4 of 33");
							intent = new Intent("com.ttp.mendicot.PLAY_AGAIN");
							intent.putExtra("mode",1);
							intent.putExtra("totalGames", gameState.totalGames);
							intent.putExtra("gamesWon", gameState.passCount);
							intent.putExtra("gamesLost", gameState.meldScore);
							intent.putExtra("cotsGiven", gameState.teamAScore);
							intent.putExtra("cotsTaken", gameState.teamBScore);
							intent.putExtra("startTime", gameState.lastMoveTime);
							intent.putExtra("cot", gameState.waitingForInput);
							intent.putExtra("win", gameState.roundOver);
							intent.putExtra("turn", gameState.roundNumber);
							startActivity(intent);
							finish();
							gameState.aiEnabled=false;
							break;
						}
					}
					}
					Log.d("MendicotLogs", "jjr in case 4 of 3");
					Log.d("MendicotLogs", "jjr in case 4 of 4");
					class AiMoveTask extends AsyncTask<Integer, Void, Integer> {
						Callback callback;
						AiMoveTask(Callback callback) { this.callback = callback; }
						/**
						 * This runs on the AsyncTask background thread. Joining aiThread means it
						 * returns only after the delay, the wait and the card choice are done.
						 */
						protected Integer computeAiMove(Integer... params) {
							aiThread = new Thread() {
								@Override
								public void run() {
									Log.d("MendicotLogs", "jjr started sleeping in case 4");
									try {
										Thread.sleep(2500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								// wait until the game is running and not paused
								while(gameState != null && (!gameState.aiEnabled || aiPaused)){
								}
								if(aiThread != null){
									// "Easy" selects chooseCard2; any other value, including the
									// default "Difficult", selects chooseCard. The argument is the
									// hands index teamScores[seat]-1.
									if(context.getApplicationContext().getSharedPreferences("Mendicot", 0).
											  getString("AI", "Difficult").equalsIgnoreCase("Easy")){
									chosenCardIndex=chooseCard2((gameState.teamScores[gameState.roundNumber])-1);}
									else{
									chosenCardIndex=chooseCard((gameState.teamScores[gameState.roundNumber])-1);}
								}
							}
							};
							aiThread.start();
							try {
								aiThread.join();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}
						/**
						 * onPostExecute calls this on the UI thread, so the callback may change
						 * views.
						 */
						protected void finishAiTurn(Integer result){
							Log.d("MendicotLogs", "jjr in postexecute");
							callback.run();
						}
						@Override
						protected Integer doInBackground(Integer... params) {
							return computeAiMove(params);
						}
						@Override
						protected void onPostExecute(Integer result){
							finishAiTurn(result);
						}
					}
					new AiMoveTask(new Callback(){
						@Override
						public void run(){
							// hands exists only on the host. On the client this lookup throws
							// NullPointerException and the callback returns without playing a
							// card.
							try {
								Log.d("MendicotLogs","jjr ai played: " + hands[gameState.teamScores[gameState.roundNumber]-1].cards_to_play[chosenCardIndex]);
							}
							catch(NullPointerException e){
								return;
							}
							if(gameState.getPlayerName().equalsIgnoreCase("host")){
								Log.d("MendicotLogs", "jjr calling knowledgebase from ai"); 
								updateKnowledgeBase(hands[gameState.teamScores[gameState.roundNumber]-1].cards_to_play[chosenCardIndex],gameState.teamScores[gameState.roundNumber]);
							}
							// The trump sound plays only for a trump card on a non-trump lead, and
							// never while paused.
							if(hands[gameState.teamScores[gameState.roundNumber]-1].cards_to_play[chosenCardIndex]/13 == trumpSuit) 
										if(!(leadSuit==trumpSuit))
											if(!isPaused)
												followSound.start();
							if(hands[gameState.teamScores[gameState.roundNumber]-1].cards_to_play[chosenCardIndex] % 13 ==8 ){
								playerBids[currentTrickSize]=(hands[gameState.teamScores[gameState.roundNumber]-1].cards_to_play[chosenCardIndex] / 13);
								currentTrickSize++;
								pointCount++;
								eightsPlayed++;
								playerScores[(hands[gameState.teamScores[gameState.roundNumber]-1].cards_to_play[chosenCardIndex] / 13)]=1;
								playerTricks[(hands[gameState.teamScores[gameState.roundNumber]-1].cards_to_play[chosenCardIndex] / 13)]=1;
							} int old_indexhighest=bidWinner;
							if(cardsPlayedInTrick > 0)
								cardFrame.removeAllViews();
									int max=-1;
									for(int i=0;i<4;i++)
										if(cardWeights[i]>max){
											bidWinner=i;
											max=cardWeights[i];
										}
									int j=0;
									while(j<4){
										if(gameState.teamTricks[j] == gameState.teamScores[bidWinner]){
											break;}		
										j++;
									}
									Log.d("MendicotLogs","jjr indexhighest in ai: " + j);
							Log.d("MendicotLogs", "jjr j " +  j);
							if(j==0){ 
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.5830f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.2080f);
								playerOneCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerOneCard);
							}
							try {
							ImageView aiCardView=new ImageView(context);
							aiCardView.setImageBitmap(BitmapFactory.decodeResource(getResources(), cardImageIds[hands[gameState.teamScores[gameState.roundNumber]-1].cards_to_play[chosenCardIndex]],bitmapOptions));	
							int i=0;
							while(i<4){					
								if(gameState.teamTricks[i] == gameState.teamScores[gameState.roundNumber]){
									break;
								}
								i++;
							}
							if(i==2){
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.2080f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.5830f);
								aiCardView.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(aiCardView);
							}
							if(i==1){
								padLeft=(gameState.screenWidth)*(0.20f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.5930f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								aiCardView.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(aiCardView);
							}
							if(i==3){
								padLeft=(gameState.screenWidth)*(0.5930f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.20f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								aiCardView.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								playedCardFrame.addView(aiCardView);
							}
							cardSound2.start();
							if(cardsPlayedInTrick < 3)
							{
								int m=0;
								while(m<4){					
									if(gameState.teamTricks[m] == gameState.teamScores[(gameState.roundNumber+1)%4]){
										break;
									}
									m++;
								}
								int p=0;
								while(p<4){					
									if(gameState.teamTricks[p] == gameState.teamScores[gameState.roundNumber]){
										break;
									}
									p++;
								}
								if(p!=3)handImageOne.clearAnimation();
								else handImageTwo.clearAnimation();
								awaitingNextHand=false;
								showTurnArrow(m);
							}
							if(j==2){ 
								padLeft=(gameState.screenWidth)*(0.2375f); alphaStart=(gameState.screenHeight)*(0.2080f);padRight=(gameState.screenWidth)*(0.2375f); alphaEnd=(gameState.screenHeight)*(0.5830f);
								playerOneCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerOneCard);
							}
							if(j==1){ 
								padLeft=(gameState.screenWidth)*(0.20f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.5930f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								playerTwoCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerTwoCard);
							}
							if(j==3){ 
								padLeft=(gameState.screenWidth)*(0.5930f); alphaStart=(gameState.screenHeight)*(0.3920f);padRight=(gameState.screenWidth)*(0.20f); alphaEnd=(gameState.screenHeight)*(0.38750f);
								playerTwoCard.setPadding(padLeft.intValue(),alphaStart.intValue(),padRight.intValue(),alphaEnd.intValue());
								cardFrame.addView(playerTwoCard);
							}
								// The AI card goes to every socket; a failure on one socket is
								// logged and the rest are still tried.
								OutputStream[] outputStreams=new OutputStream[gameState.getSockets().length];
								for(int m=0;m<gameState.getSockets().length;m++){
									try{
										Log.d("MendicotLogs", "(ai) jjr host played card telling " + gameState.getSockets()[m].getRemoteDevice().getName());
										outputStreams[m]=gameState.getSockets()[m].getOutputStream();
										// OutputStream.write(int) sends only the low 8 bits. Card
										// values 0–51 fit in one byte, so each card goes out as a
										// single byte.
										outputStreams[m].write(hands[gameState.teamScores[gameState.roundNumber]-1].cards_to_play[chosenCardIndex]);
										Log.d("MendicotLogs", "jjr host played card told " + gameState.getSockets()[m].getRemoteDevice().getName());
									}catch(Exception e){
										Log.d("MendicotLogs","jjr telling " + e);
									}
								}
							// This removes the played card from the AI hand. The loop reads
							// rankCount+1 entries and copies all but chosenCardIndex into a
							// rankCount-long array, so the hand must hold exactly rankCount+1
							// cards here. With rankCount 12 and chosenCardIndex 4, entries 0–3 and
							// 5–12 survive.
							int new_cards[] = new int[hands[(gameState.teamScores[gameState.roundNumber]-1)].rankCount]; 
							int n=0;
							for(int k=0;k<(hands[(gameState.teamScores[gameState.roundNumber]-1)].rankCount)+1;k++){
								if(k!=chosenCardIndex) new_cards[n++]=hands[(gameState.teamScores[gameState.roundNumber]-1)].cards_to_play[k];
							}
							hands[(gameState.teamScores[gameState.roundNumber]-1)].cards_to_play= new_cards;
								Log.d("MendicotLogs","jjr pj.turn b4 clear in ai: " + gameState.roundNumber);
								flhamActive=false;
								if (cardsPlayedInTrick == 3) {
									cardsPlayedInTrick = 0;
									awaitingNextHand=true;
									Log.d("MendicotLogs", "jjr remove all views in ai");
									flhamActive=true;
									int max1=-1; j=-1;
									for(i=0;i<4;i++)
										if(cardWeights[i]>max1){
											j=i;
											max1=cardWeights[i];
										}
									i=0;
									while(i<4){					
										if(gameState.teamTricks[i] == gameState.teamScores[gameState.roundNumber]){
											break;
										}
										i++;
									}
									if(gameState.getPlayerName().equalsIgnoreCase("host")){
									for(int z=1;z<=2;z++){	
									updateTrickKnowledge(z,(gameState.roundNumber+1)%4,j);
									}
									}
										gameState.roundNumber=j;
									if(i!=3)handImageOne.clearAnimation();
									else handImageTwo.clearAnimation();
									arrowLayout.removeAllViews();
									int L=gameState.roundNumber-2;
									if(L<0) L=gameState.roundNumber+2;
									if((gameState.teamScores[gameState.roundNumber] == gameState.getDealerSeat()) || (gameState.teamScores[L] == gameState.getDealerSeat())){
										handsWon++;
										eightsPlayed-=currentTrickSize;
										if(currentTrickSize>0)
											cardSound.start();
										for(int ind=0;ind<currentTrickSize;ind++){
											playerTricks[playerBids[ind]]=0;
											playerBids[ind]=0;
									
											}
									}
									else{
										oppHandsWon++;
										pointCount-=currentTrickSize;
										for(int ind1=0;ind1<currentTrickSize;ind1++){
											playerScores[playerBids[ind1]]=0;
											playerBids[ind1]=0;
											}
									}
									
									currentTrickSize=0;
									Log.d("MendicotLogs","Hands:" + handsWon);
									Log.d("MendicotLogs","Opponent Hands:" + oppHandsWon);
									Log.d("MendicotLogs","team mendis:" + playerScores[0] + " " + playerScores[1]  + " "+ playerScores[2]  + " " + playerScores[3]);
									Log.d("MendicotLogs"," Opposite team mendis:" + playerTricks[0] + " " + playerTricks[1]  + " "+ playerTricks[2]  + " " + playerTricks[3]);
									
									handsValue.setText(String.valueOf(handsWon));
									playerThreeScore.setText(String.valueOf(handsWon+oppHandsWon));
									for (i=0;i<4;i++){								
										if(playerScores[i]==1){
											switch (i) {
											case 0:
												if (cardImageTwo.getVisibility() != View.VISIBLE) {
													cardImageTwo.setPadding(cardValues[leftSeatIndex][0],cardValues[leftSeatIndex][1],cardValues[leftSeatIndex][2],cardValues[leftSeatIndex][3]);
													leftSeatIndex++;
												}
												cardImageTwo.setVisibility(1);
												break;
											case 1:
												if (cardImageThree.getVisibility() != View.VISIBLE) {
													cardImageThree.setPadding(cardValues[leftSeatIndex][0],cardValues[leftSeatIndex][1],cardValues[leftSeatIndex][2],cardValues[leftSeatIndex][3]);
													leftSeatIndex++;
												}
												cardImageThree.setVisibility(1);
												break;
											case 2:
												if (cardImageOne.getVisibility() != View.VISIBLE) {
													cardImageOne.setPadding(cardValues[leftSeatIndex][0],cardValues[leftSeatIndex][1],cardValues[leftSeatIndex][2],cardValues[leftSeatIndex][3]);
													leftSeatIndex++;
												}
												cardImageOne.setVisibility(1);
												break;
											case 3:
												if (bottomCardView.getVisibility() != View.VISIBLE) {
													bottomCardView.setPadding(cardValues[leftSeatIndex][0],cardValues[leftSeatIndex][1],cardValues[leftSeatIndex][2],cardValues[leftSeatIndex][3]);
													leftSeatIndex++;
												}
											    bottomCardView.setVisibility(1);
											    break;
											}						
											}
										if(playerTricks[i]==1){
											switch (i) {
											case 0:
												if (cardImageSix.getVisibility() != View.VISIBLE) {
													cardImageSix.setPadding(cardSuits[oppMendiPaddingIndex][0],cardSuits[oppMendiPaddingIndex][1],cardSuits[oppMendiPaddingIndex][2],cardSuits[oppMendiPaddingIndex][3]);
													oppMendiPaddingIndex++;
												}
												cardImageSix.setVisibility(1);
												break;
											case 1:
												if (cardImageSeven.getVisibility() != View.VISIBLE) {
													cardImageSeven.setPadding(cardSuits[oppMendiPaddingIndex][0],cardSuits[oppMendiPaddingIndex][1],cardSuits[oppMendiPaddingIndex][2],cardSuits[oppMendiPaddingIndex][3]);
													oppMendiPaddingIndex++;
												}
												cardImageSeven.setVisibility(1);
												break;
											case 2:
												if (cardImageFive.getVisibility() != View.VISIBLE) {
													cardImageFive.setPadding(cardSuits[oppMendiPaddingIndex][0],cardSuits[oppMendiPaddingIndex][1],cardSuits[oppMendiPaddingIndex][2],cardSuits[oppMendiPaddingIndex][3]);
													oppMendiPaddingIndex++;
												}
												cardImageFive.setVisibility(1);
												break;
											case 3:
												if (cardImageEight.getVisibility() != View.VISIBLE) {
													cardImageEight.setPadding(cardSuits[oppMendiPaddingIndex][0],cardSuits[oppMendiPaddingIndex][1],cardSuits[oppMendiPaddingIndex][2],cardSuits[oppMendiPaddingIndex][3]);
													oppMendiPaddingIndex++;
												}
											    cardImageEight.setVisibility(1);
												break;
											}						
											}
									}
									Log.d("MendicotLogs","jjr in ai cardsplayed == 3 pj.turn: " + gameState.roundNumber);
									bidWinner=(gameState.teamScores[gameState.roundNumber]);
									if(bidWinner > 1) {
										for(i=0;i<4;i++){
											if(gameState.teamTricks[i] == bidWinner){
												bidWinner=i;
												break;
											}
											}
										}									
									Log.d("MendicotLogs","jjr indexhighest in ai cardplayed==3 : " + bidWinner);
									for(i=0;i<4;i++){
										Log.d("MendicotLogs", cardWeights[i] + "  jjr  ");
										cardWeights[i]=-1;
										}
									
									// The AI trick end waits 3000 ms, queues case 3 or case 4,
									// then always queues case 7 with aiTurnPending set.
									Thread k = new Thread() {
										@Override
										public void run() {
											try {
												Log.d("MendicotLogs", "jjr started sleeping in ai");
												Thread.sleep(3000);	
												if(!((gameState.teamScores[gameState.roundNumber] > 1) && (hands[gameState.teamScores[gameState.roundNumber]-1].rankCount > 0))){
													Message message1 = new Message();
													Log.d("MendicotLogs", "jjr calling case 3 from ai");
													message1.what = 3;
													handler.sendMessage(message1);
												}
												if((gameState.teamScores[gameState.roundNumber] > 1) && (hands[gameState.teamScores[gameState.roundNumber]-1].rankCount > 0)) { 
													Message message1 = new Message();
													Log.d("MendicotLogs", "jjr calling case 4 from ai");
													message1.what = 4;
													handler.sendMessage(message1);
												}
												isTrickOver=false;
												Message message1 = new Message();
												Log.d("MendicotLogs", "jjr calling case 7 from ai");
												aiTurnPending = true;
												message1.what = 7;
												handler.sendMessage(message1);											
											} catch (Exception e) {
												Log.d("MendicotLogs", "jjr exception in case 4: " + e);
												e.printStackTrace();
											}
										}
									};
									inputEnabled=false;
									k.start();
									int g=0;
									while(g<4){					
										if(gameState.teamTricks[g] == gameState.teamScores[gameState.roundNumber]){
											break;
										}
										g++;
									}
									showTurnArrow(g);
								 } else{
									gameState.roundNumber=(gameState.roundNumber+1)%4;
									Log.d("MendicotLogs","jjr increasing turn in case 4: " + gameState.roundNumber);
									cardsPlayedInTrick++;	
									Log.d("MendicotLogs","jjr hello again");
									Message message1 = new Message();
									Log.d("MendicotLogs", "jjr calling case 7 from ai1");
									aiTurnPending = true;
									message1.what = 7;
									handler.sendMessage(message1);
								}
								gameLayout.bringChildToFront(dialogView);
							} catch (Exception e) {
								Log.d("MendicotLogs", "jjr exception " + e);
								e.printStackTrace();
							}
							
						}
					}).execute(0);
					break;
				}
				case 1: 
					Log.d("MendicotLogs","jjr j: "+ message.arg1 + "  d: " + message.arg2);
					refreshDrawer(message.arg1,gameState.deckSize,message.arg2);
					Log.d("MendicotLogs", "jjr is handled again again");
					break;
				
				// Case 6 queues an AI move (case 4) and then runs case 7 in the same call.
				case 6: {
					Message message1 = new Message();
					message1.what = 4;
					Log.d("MendicotLogs", "jjr calling case 4 from case 6");
					handler.sendMessage(message1);
				}
				// falls through to case 7
				case 7: {
					// Case 7 acts only once per set aiTurnPending flag. Both AI paths set the flag
					// just before posting 7.
					if(!aiTurnPending)
						break;
					aiTurnPending=false;
					Log.d("MendicotLogs", "jjr values in case 7: " + gameState.deckSize + " " + pointCount + " " + eightsPlayed + " " + handsWon + " " + oppHandsWon);
					if(((pointCount+eightsPlayed) == 4) && (flhamActive == true) && ((pointCount != eightsPlayed)||(handsWon >= 7 || oppHandsWon >= 7))) { 
						Log.d("MendicotLogs", "jjr flham=true in case 7");
					}
					else if(!((gameState.teamScores[gameState.roundNumber] == gameState.getDealerSeat()) ||
							(gameState.teamScores[gameState.roundNumber] > 1))) { 
					try {
						Message message1 = new Message();
						Log.d("MendicotLogs", "jjr hello");
						Log.d("MendicotLogs", "jjr calling case 2 from case 7");
						message1.what = 2;
						handler.sendMessage(message1);
						break;
					} catch(Exception e){	
						Log.d("MendicotLogs", "jjr handler exception : " + e);
						break;
					}
					}
					if((gameState.teamScores[gameState.roundNumber] > 1) && (cardsPlayedInTrick!=0)) {
						        Message message1 = new Message();
							    Log.d("MendicotLogs", "jjr hello");
						        message1.what = 6;
							    Log.d("MendicotLogs", "jjr calling case 6 from case 7");
						        handler.sendMessage(message1);
					}
					break;
				}
				
				// Each case 2 message starts a new listener thread for the next remote card.
				case 2:
					Log.d("MendicotLogs", "jjr started hearing");
					TwoPlayerHearThread hearThread = new TwoPlayerHearThread(game_screen_twoPlayer.this);
				    hearThread.start();
					break;
				// arg1 is a suit index; each branch shows the icon decoded from that suit: 0 to
				// cardImageTen, 1 to cardImageEleven, 2 to cardImageNine, 3 to cardImageTwelve.
				case 5:
					if(message.arg1==0)
						cardImageTen.setVisibility(1);
					if(message.arg1==1)
						cardImageEleven.setVisibility(1);
					if(message.arg1==3)
						cardImageTwelve.setVisibility(1);
					if(message.arg1==2)
						cardImageNine.setVisibility(1);
					break;
					
				// Case 3 always clears the table and re-enables input; it ends the game only when
				// the end condition holds.
				case 3: {
					Log.d("MendicotLogs","jjr in case 3 of 1");
					playedCardFrame.removeAllViews();
					cardFrame.removeAllViews();
					Log.d("MendicotLogs","jjr in case 3 of 2");
					inputEnabled=true;
					if(((pointCount+eightsPlayed) != 4) || ((pointCount == eightsPlayed) && (handsWon < 7 && oppHandsWon < 7))) {
					break;}
					gameState.deckSize = 13;
					int L1;
					if(gameState.teamScores[gameState.turnIndex] == gameState.getDealerSeat()){
			    		  L1=gameState.turnIndex;}
			    		  else{
			    			  L1=gameState.turnIndex-2;
			    			  if(L1<0) L1=gameState.turnIndex+2;
			    		  }
					if (pointCount <= eightsPlayed && (pointCount != eightsPlayed || handsWon < 7)) {
						gameState.meldScore += 1;
						gameState.roundOver=false;
						if (eightsPlayed != 4) {
							gameState.waitingForInput = false;
							if(gameState.teamScores[L1] != gameState.getDealerSeat()) {
								gameState.roundNumber = gameState.turnIndex;
							} else {
								gameState.roundNumber = (gameState.turnIndex + 1) % 4;
							}
						} else {
							gameState.teamBScore += 1;
							gameState.waitingForInput = true;
							if(gameState.teamScores[L1] == gameState.getDealerSeat()) {
								gameState.roundNumber = (gameState.turnIndex + 1) % 4;
							} else {
								gameState.roundNumber = (gameState.turnIndex + 2) % 4;
							}
						}
					} else {
						gameState.passCount += 1;
						gameState.roundOver=true;
						if (pointCount != 4) {
							gameState.waitingForInput = false;
							if(gameState.teamScores[L1] == gameState.getDealerSeat()){
								gameState.roundNumber = gameState.turnIndex;
							} else {
								gameState.roundNumber = (gameState.turnIndex + 1) % 4;
							}
						} else {
							gameState.teamAScore += 1;
							gameState.waitingForInput = true;
							if(gameState.teamScores[L1] != gameState.getDealerSeat()){
								gameState.roundNumber = (gameState.turnIndex + 1) % 4;
							} else {
								gameState.roundNumber = (gameState.turnIndex + 2) % 4;
							}
						}
					}
					// turnIndex takes the next starting seat so the following game begins from it.
					gameState.turnIndex=gameState.roundNumber;
					Intent intent = new Intent("com.ttp.mendicot.PLAY_AGAIN");
					intent.putExtra("mode",1);
					intent.putExtra("totalGames", gameState.totalGames);
					intent.putExtra("gamesWon", gameState.passCount);
					intent.putExtra("gamesLost", gameState.meldScore);
					intent.putExtra("cotsGiven", gameState.teamAScore);
					intent.putExtra("cotsTaken", gameState.teamBScore);
					intent.putExtra("startTime", gameState.lastMoveTime);
					intent.putExtra("cot", gameState.waitingForInput);
					intent.putExtra("win", gameState.roundOver);
					intent.putExtra("turn", gameState.roundNumber);
					startActivity(intent);
					finish();
					gameState.aiEnabled=false;
					break;
				}
					
				case 12:
					dialogView.setVisibility(1);
					break;
				
				}
				super.handleMessage(message);
			}
		};
		// initDrawer runs after handler is assigned; a failure is logged and the screen stays up.
		try{
			initDrawer();
		} catch(Exception e1){
			Log.d("MendicotLogs","jjr" + " drawer  outside error:" + e1);
			e1.printStackTrace();
	} 
}
	}
