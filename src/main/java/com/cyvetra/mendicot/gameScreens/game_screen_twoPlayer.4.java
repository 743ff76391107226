package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two-player game screen; hands[1] and hands[2] each keep their own record of which seats may
 * still hold or have run out of each suit.
 */
public class game_screen_twoPlayer extends Activity{
	Bitmap cardBitmap,backBitmap;
	TranslateAnimation leftAnimation,rightAnimation;
	ImageView handImageOne,handImageTwo,cardImageOne,cardImageThree;
	TextView statusText2;
	BitmapFactory.Options bitmapOptions;

	Handler handler;
	boolean isPaused=false,gameFinished=false;
	boolean[] playedCards;
	int[] cardTrickIndex,cardPlayedBy;
	int[] cardImageIds=new int[52];

	int passCount;
	int handsWon=0,pointCount=0;
	int oppHandsWon=0,eightsPlayed=0;
	Pass gameState;
	GameState[] hands;
	Thread aiThread;
	boolean[] passedFlags;
	boolean[][] playerHands;

	public boolean seatHasSuit(int seat,int suit){
		for(int k=0; k<hands[seat].rankCount; k++){
			if(hands[seat].ranks[k]/13==suit)
				return true;
		}
		return false;
	}
	public boolean canPlaySuit(int seat,int suit){
		int n=0;

		// Rank 8 counts nothing, ranks above 8 count two, others one. Holding ranks 10 and 3 with
		// none of the top four played gives 2+1-4 = -1, so false.
		for(int k=0; k<hands[seat].rankCount; k++){
			if(hands[seat].ranks[k]/13==suit){
				if(hands[seat].ranks[k]%13==8)
					continue;
				if(hands[seat].ranks[k]%13>8)
					n=n+2;
				else
					n++;
			}
		}
		// the four highest cards of the suit still out count against the hand
		for(int k=0; k<4; k++){
			if(!playedCards[(suit+1)*13-1-k])
				n--;
		}

		Log.d("MendicotLogs", suit+" jjr canplay n = "+ n);
		return (n>0);
	}
	
	public boolean deckHasLeadSuit(){
		for(int k=0;k<gameState.cardCount;k++){
			if(gameState.cards[k]/13==leadSuit)
				return true;
		}
		return false;
	}

	boolean isSoundOn=false;

	public boolean canRunTo(int firstRank,int[] ourSuitCards,int lastIndex){
		int j=0;
		// Walks ranks from 12 down to just above firstRank; each must be the next held card or
		// already played. ourSuitCards must be in descending rank order and hold at least one
		// card.
		for(int k=12;k!=firstRank;k--){
			if(ourSuitCards[j]%13==k){
				j++;
			}
			else{
				if(!playedCards[(ourSuitCards[j]/13)*13+k])
					return false;
			}

			if(j>lastIndex)
				return false;
		}
		return true;
	}

	public int countLeast(int index){
		int[] n=new int[4];
		for(int k=0;k<hands[index].rankCount;k++){
			switch(hands[index].ranks[k]/13){
			case 0: n[0]++;
			break;
			case 1: n[1]++;
			break;
			case 2: n[2]++;
			break;
			case 3: n[3]++;
			break;
			}
		}
		Log.d("MendicotLogs", "jjr in countLeast: "+n[0]+" "+n[1]+" "+n[2]+" "+n[3]);
		int minm=100,minmIndex=-1,maxm=0,maxmIndex=-1;

		// Once the first card is played, trump is skipped here and only weighed for the maximum
		// below; before that, suits marked played for either neighbour are skipped.
		for(int k=0;k<4;k++){
			if(firstCardPlayed && k==trumpSuit)
				continue;
			if(!firstCardPlayed && (hands[index].played[(index+1)%4][k] || hands[index].played[(index+3)%4][k]))
				continue;
			if(n[k]>0 && n[k]<minm && hands[index].suits[k]!=index){
				Log.d("MendicotLogs", "jjr in countLeast new MIN,MININDEX: "+n[k]+" "+k);
				minm=n[k];
				minmIndex=k;
			}
			else if(n[k]!=1 || hands[index].suits[k]!=index){
				if(n[k]>maxm){
					Log.d("MendicotLogs", "jjr in countLeast new MAX,MAXINDEX: "+n[k]+" "+k);
					maxm=n[k];
					maxmIndex=k;
				}
			}
		}
		if(firstCardPlayed && n[trumpSuit]>maxm){
			Log.d("MendicotLogs", "jjr in countLeast new MAX,MAXINDEX: "+n[trumpSuit]+" "+trumpSuit);
			maxm=n[trumpSuit];
			maxmIndex=trumpSuit;
		}
		Log.d("MendicotLogs", "jjr in countLeast final MIN,MININDEX: "+minm+" "+minmIndex);
		Log.d("MendicotLogs", "jjr in countLeast final MAX,MAXINDEX: "+maxm+" "+maxmIndex);
		// With no suit found either way, fall back to the suit of the last card in ranks; this
		// needs rankCount above 0.
		if(minm==100 && maxm==0)
			maxmIndex=hands[index].ranks[hands[index].rankCount-1]/13;
		// The shortest eligible suit wins; the longest is used only when none qualifies.
		return ((minm==100)?maxmIndex:minmIndex);
	}

	public void drawArrow(int direction){
		handImageOne.clearAnimation();
		handImageTwo.clearAnimation();
		arrowLayout.removeAllViews();
		// No arrow once pointCount and eightsPlayed total 4 while awaiting the next hand, unless
		// pointCount equals eightsPlayed and neither side has 7 hands.
		if((pointCount+eightsPlayed==4) && awaitingNextHand && ((pointCount!=eightsPlayed) || (handsWon>=7) || (oppHandsWon>=7))){
			Log.d("MendicotLogs", "jjr returned from draw arrow");
			return;
		}
		if(direction==0){
			Log.d("MendicotLogs", "jjr = 0");
			handImageOne.setPadding((int)(gameState.screenWidth*0.3025f),(int)(gameState.screenHeight*0.823f),(int)(gameState.screenWidth*0.2663),(int)(gameState.screenHeight*0.04167f));
			gameState.arrowOnLeft=true;
		}
		if(direction==1){
			Log.d("MendicotLogs", "jjr = 1");
			handImageOne.setPadding((int)(gameState.screenWidth*0.11625f),(int)(gameState.screenHeight*0.4604f),(int)(gameState.screenWidth*0.77125),(int)(gameState.screenHeight*0.40833f));
			gameState.arrowOnLeft=true;
		}
		if(direction==2){
			Log.d("MendicotLogs", "jjr = 2");
			handImageOne.setPadding(242,19,213,396);
			handImageOne.setPadding((int)(gameState.screenWidth*0.3025f),(int)(gameState.screenHeight*0.0396f),(int)(gameState.screenWidth*0.2663),(int)(gameState.screenHeight*0.825f));
			gameState.arrowOnLeft=true;
		}
		if(direction==3){
			Log.d("MendicotLogs", "jjr = 3");
			handImageTwo.setPadding((int)(gameState.screenWidth*0.7725f),(int)(gameState.screenHeight*0.4604f),(int)(gameState.screenWidth*0.115f),(int)(gameState.screenHeight*0.4083f));
			gameState.arrowOnLeft=false;
		}
		// A direction outside 0 to 3 keeps the side set by the previous call.
		if(gameState.arrowOnLeft){
			handImageOne.startAnimation(leftAnimation);
			arrowLayout.addView(handImageOne);
		}
		else{
			handImageTwo.startAnimation(rightAnimation);
			arrowLayout.addView(handImageTwo);
		}

		// Keeps dialogView above the arrow just added.
		gameLayout.bringChildToFront(dialogView);
	}
	public boolean hasPossibleSuit(int index,int j){
		for(int k=0;k<4;k++){
			if(hands[index].possible[j][k])
				return true;
		}
		return false;
	}


	// records a played card and what it reveals about the player's remaining suits
	public void recordCard(int index,int trickIndex){
		playedCards[index]=true;
		// passCount advances here, so after a trick the last four entries of cardTrickIndex are
		// its cards in play order.
		cardTrickIndex[passCount++]=index;
		Log.d("MendicotLogs", "jjr in knowledgeBase: "+passCount);
		cardPlayedBy[index]=trickIndex;
		int suit=index/13,tempTrump;
		// Not following suit shows the seat is out of the lead suit; only hands[1] and hands[2]
		// are updated.
		if(suit!=leadSuit){
			playerHands[trickIndex][leadSuit]=true;
			for(int k=1;k<3;k++)
				hands[k].played[trickIndex][leadSuit]=true;
			tempTrump=trumpSuit;
			Log.d("MendicotLogs", suit+"jjraa  "+tempTrump+"   "+playerHands[(trickIndex+1)%4][leadSuit]+"   "+passedFlags[(trickIndex+1)%4]);
			if(suit==trumpSuit && index%13!=8&&(!playerHands[(trickIndex+1)%4][leadSuit] || passedFlags[(trickIndex+1)%4])){
				for(int k=1;k<3;k++)
					hands[k].possible[trickIndex][trumpSuit]=false;
			}
			if(leadSuit==trumpSuit){
				passedFlags[trickIndex]=true;
				for(int k=1;k<3;k++)
					hands[k].voided[trickIndex]=true;
			}
		}
		// After a rank-8 card, no seat is treated as possibly holding its suit in hands[1] and
		// hands[2].
		if(index%13==8){
			for(int j=0;j<3;j++){
				if(j==0)
					continue;
				hands[j].suits[suit]=10;
				for(int k=0;k<4;k++)
					hands[j].possible[k][suit]=false;
			}	
		}
	}

	public void buildHandViews(){
		contentLayout=(LinearLayout) findViewById(R.id.layout_holder);
		contentLayout.removeAllViews();


		gameState.cardViews=null;
		int j=0;	
		for(int k=0;k<gameState.cardCount;k++){
			// cardImages holds 13 views, so cardCount must not exceed 13.
			cardImages[j]=new ImageView(this);
			Log.d("MendicotLogs", "jjr card["+gameState.cards[k]+"]:");
			cardImages[j].setImageBitmap(BitmapFactory.decodeResource(this.getResources(), cardImageIds[gameState.cards[k]],bitmapOptions));
			contentParams=new LinearLayout.LayoutParams(-1,-1);
			// Right margin is 3.125% of screen width, e.g. 25 px on an 800 px screen; the last
			// card gets none.
			contentParams.setMargins(0,0,Float.valueOf(0.03125f*gameState.screenWidth).intValue(), 0);
			if(k!=gameState.cardCount-1)
				cardImages[j].setLayoutParams(contentParams);
			contentLayout.addView(cardImages[j]);
			j++;
		}
		gameState.cardViews=cardImages;

	}


	boolean awaitingNextHand=false,canPlayCard=false,firstCardPlayed=false;
	int trumpSuit=-1,leadSuit=-1;
	LinearLayout contentLayout = null;
	LinearLayout.LayoutParams contentParams = null;
	FrameLayout gameLayout=null,arrowLayout=null;
	ImageView[] cardImages=new ImageView[13];
	View dialogView;
	
	public void openDrawer(){
		buildHandViews();
		// Only when it is not the local player's turn: a client always sends message 2; a host
		// sends 2 for playerOrder below 2 and 4 otherwise.
		if(gameState.playerOrder[gameState.turnIndex] != gameState.getPlayerPosition()){
			if(gameState.getPp().equals("client") ||
					(gameState.getPp().equals("host") && (gameState.playerOrder[gameState.turnIndex]<2))){
				try{
					Message msg = new Message();
					Log.d("MendicotLogs","jjr hello in pd");
					Log.d("MendicotLogs","jjr calling case 2 from pd");
					msg.what=2;
					handler.sendMessage(msg);
				}
				catch(Exception e){
					Log.d("MendicotLogs","jjr handler exception : "+e);
				}
			}
			if(gameState.getPp().equals("host") && gameState.playerOrder[gameState.turnIndex]>1){
				try{
					Message msg = new Message();
					Log.d("MendicotLogs","jjr calling case 4 from pd");
					msg.what=4;
					handler.sendMessage(msg);
				}
				catch(Exception e){
					Log.d("MendicotLogs","jjr handler exception : "+e);
				}
			}
		}
		canPlayCard=true;
		setCardListeners(cardImages);
		Log.d("MendicotLogs", "jjr finished populating drawer");
	}
	// infers from the last trick which seats may still hold the lead suit or the trump
	public void predictHoldings(int index,int trickIndex,int i){
		if(pointCount+eightsPlayed==4){
			isSoundOn=true;
		}
		Log.d("MendicotLogs", i+"jjr in predict: "+trickIndex);
		int index9=(i+2)%4;
		int temp=trickIndex;
		if(hands[index].suits[leadSuit]==-1){
			// Runs exactly four times, once per card of the last trick: j==0 forces the first pass
			// while temp still equals trickIndex, and temp wraps back to it after four steps.
			for(int j=0;temp!=trickIndex || j==0;j++,temp++,temp%=4){
				Log.d("MendicotLogs", "jjr in predict1 : "+passCount+" "+j);
				// cardTrickIndex[passCount-4+j] is the j-th card of the last trick, so passCount
				// must be at least 4 and the trick's four recordCard calls must come first.
				if(cardTrickIndex[passCount-4+j]/13!=leadSuit){
					Log.d("MendicotLogs", "jjr in opp: "+temp);
					hands[index].possible[gameState.playerOrder[temp]][leadSuit]=false;
				}
			}
			if((trickIndex==i || (trickIndex+1)%4==i) && gameState.playerOrder[(i+2)%4]-1!=index){
				Log.d("MendicotLogs", "jjr in predict2 : "+passCount+" "+index9);
				if(cardTrickIndex[passCount-4+index9]%13!=8){
					if(cardTrickIndex[passCount-4+index9]/13!=leadSuit)
						for(int j=0;j<4;j++)
							hands[index].possible[gameState.playerOrder[index9]][j]=false;
					else
						hands[index].possible[gameState.playerOrder[index9]][leadSuit]=false;
				}
			}
			Log.d("MendicotLogs", "jjr in predict "+index);
			for(int j=0;j<4;j++){
				for(int k=0;k<4;k++){
					Log.d("MendicotLogs", hands[index].possible[j][k]+"  ");
				}
				Log.d("MendicotLogs", "");
			}
		}
		int n,temp3;
		for(int j=0;j<4;j++){
			n=0;
			temp3=0;
			for(int k=0;k<4;k++){
				if(hands[index].possible[k][j]){
					n++;
					temp3=k;
				}
			}
			// When exactly one seat may still hold suit j, that seat goes into suits[j]; with
			// none, suits[j] is left as it was.
			if(n==1){
				hands[index].suits[j]=temp3;
			}
		}
		for(int j=(trickIndex+1)%4,temp2=1;j!=trickIndex;j++,j%=4,temp2++,temp2%=4){
			Log.d("MendicotLogs", passCount+"   jjr again in predict "+temp2);
			if(cardTrickIndex[passCount-4+temp2]%13==8)
				if(cardTrickIndex[(passCount-4)+temp2]/13==leadSuit)
					if((j+2)%4!=i || (i+1)%4==trickIndex){
						hands[index].played[gameState.playerOrder[j]][leadSuit]=true;
					}
		}
		int runnerIndex=-1;
		int[] ourSuitCards=new int[hands[index].rankCount];
		for(int j=0;j<hands[index].rankCount;j++){
			if(hands[index].ranks[j]/13==leadSuit){
				ourSuitCards[++runnerIndex]=hands[index].ranks[j];
			}
		}
		if(runnerIndex!=-1){
			// Steps from the leader to seat i, giving the offset of seat i's card in the trick;
			// the loop below then visits the seats that played after it.
			int j=trickIndex,temp2=0;
			while(j!=i){
				j++;
				j%=4;
				temp2++;
				temp2%=4;
			}
			for(j=(j+1)%4;j!=trickIndex;j=(j+1)%4){
				temp2++;
				temp2%=4;
				if(canRunTo(cardTrickIndex[passCount-4+temp2]%13,ourSuitCards,runnerIndex) && !hands[index].possible[gameState.playerOrder[j]][leadSuit])
					hands[index].played[gameState.playerOrder[j]][leadSuit]=true;
			}
		}
		int temp4;
		temp3=leadSuit*13;
		temp4=0;
		for(;temp3<(leadSuit+1)*13;temp3++){
			if(playedCards[temp3])
				temp4++;
		}
		// Played cards of the lead suit plus our own totalling 13 means no other seat can hold it,
		// e.g. 9 played and 4 held.
		if(temp4+runnerIndex+1==13){
			for(int j=0;j<4;j++){
				if(gameState.playerOrder[j]-1==index)
					continue;
				hands[index].played[gameState.playerOrder[j]][leadSuit]=true;
			}
		}
		Log.d("MendicotLogs", "**************************************jjr predict cutting "+index);
		for(int j=0;j<4;j++){
			for(int k=0;k<4;k++)
				Log.d("MendicotLogs", hands[index].played[j][k]+" ");
			Log.d("MendicotLogs", "");
		}
		int temp2=0;
		// Finds the offset of the first rank-8 card in the trick, giving up after four steps.
		for(temp=trickIndex;cardTrickIndex[passCount-4+temp2]%13!=8;){
			temp2++;
			temp2%=4;
			temp++;
			temp%=4;
			if(temp==trickIndex)
				break;
		}
		// Only cards after the first rank-8 card of the trick are checked. With no such card, the
		// search above ends with temp back at trickIndex and temp2 at 0, so this loop does not
		// run.
		for( ;!((cardTrickIndex[passCount-4+temp2]%13!=8 && temp==trickIndex) || (temp2==3));){
			temp2++;
			temp2%=4;
			temp++;
			temp%=4;
			if(cardTrickIndex[passCount-4+temp2]/13!=leadSuit)
				if(cardTrickIndex[passCount-4+temp2]/13!=trumpSuit && (((temp2==1 || temp2==2)&&!hands[index].possible[gameState.playerOrder[temp]][trumpSuit])||
						(temp2==3 && i!=(temp+2)%4))){
					hands[index].voided[gameState.playerOrder[temp]]=true;
				}
		}
		Log.d("MendicotLogs", "#########################################jjr predict notrump "+index);
		for(int j=0;j<4;j++)
			Log.d("MendicotLogs", hands[index].voided[j]+" ");
	}
}
