/*
 * Shows the two teams after seating and carries the host's decision to every client. On the host,
 * onCreate serializes the seat-team array from the shared Pass application object to each client
 * socket. On a client, one thread reads that array back through an ObjectInputStream that accepts
 * only int[], and only after it finishes does a second thread wait for one control byte. broadcast
 * sends that byte: the start button sends 0 so everyone goes to GAME_TYPE, and the host's back
 * press sends 1 so everyone returns to TEAM_SELECT_NEW. Names are then placed in the team columns
 * by seat team, with "DROID-I" filling any empty slot.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import resources.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class teams extends Activity {

	//sends value to every client: value==0 moves them on to GAME_TYPE, value==1 sends them back to TEAM_SELECT_NEW.
	//called with 1 from onBackPressed() and with 0 from the startButton.
	String role;//"host" or "client"
		Button startButton;
	/**
	 * The writes run on their own thread because Android does not allow network I/O on the main
	 * thread. join still makes the caller wait until every socket has been tried, so the screen
	 * change that follows comes after the byte is out. A failing socket is logged and the loop
	 * goes on to the next one.
	 */
	public void broadcast(final int value)
	{
						Thread redo_teams=new Thread()
						{
							public void run()
							{
								Pass pass=(Pass) getApplication();
								for(int n=0; n<pass.getSockets().length; n++)
								{
									try
									{
										// write(int) sends the low 8 bits as one byte, which the
										// client's exit thread in onCreate reads as its go or back
										// signal.
										pass.getSockets()[n].getOutputStream().write(value);									
									}
									catch(Exception e)
									{
										Log.d("MendicotLogs","jjr: "+e);
									}
								}
							}
						};
						redo_teams.start();
						try
						{
							redo_teams.join();
						} catch (InterruptedException e) {}
	}

	//only the host may go back; the clients are sent back to TEAM_SELECT_NEW with it
	@Override
	public void onBackPressed() {
		Pass pass=(Pass)getApplication();
		// A client's back press falls through this test and does nothing, not even the default
		// finish.
		if(pass.getPlayerName().equals("host"))
		{
			super.onBackPressed();
			
			broadcast(1);
			// Marks the host connected before it returns to TEAM_SELECT_NEW, as the client side
			// does when it gets a nonzero byte.
			pass.setConnected(true);

			Intent intent=new Intent("com.ttp.mendicot.TEAM_SELECT_NEW");
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teams);
        
        try
        {
        	// The ad view is hidden when loading fails and shown once loaded. The catch keeps an
        	// ad error from stopping the screen.
        	final AdView adView = (AdView)findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.setAdListener(new AdListener(){
            	 @Override
            	    public void onAdFailedToLoad(LoadAdError adError) {
            	       adView.setVisibility(View.GONE);
            	       super.onAdFailedToLoad(adError);
            	    }
            	 @Override
            	    public void onAdLoaded() {
            	        adView.setVisibility(View.VISIBLE);
            	        super.onAdLoaded();
            	    }
            });
            adView.loadAd(adRequest);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }

		// Column tv1k holds the k-th player of team 0 and tv2k the k-th of team 1. Only tv11,
		// tv21, tv12 and tv22 are filled below; the others are just cleared.
		final TextView tv11=(TextView) findViewById(R.id.tv11);final TextView tv21=(TextView) findViewById(R.id.tv21);final TextView tv12=(TextView) findViewById(R.id.tv12);final TextView tv22=(TextView) findViewById(R.id.tv22);
		final TextView tv13=(TextView) findViewById(R.id.tv13);final TextView tv23=(TextView) findViewById(R.id.tv23);final TextView tv14=(TextView) findViewById(R.id.tv14);final TextView tv24=(TextView) findViewById(R.id.tv24);
		startButton=(Button)findViewById(R.id.startButton);

		// Stays hidden unless the team-balance test further down shows it for the host.
		startButton.setVisibility(View.INVISIBLE);

		//any player who wants to change team must ask the host to click BACK and return to the Team_Selection_New screen.
		Toast toast=Toast.makeText(this, "If anybody wishes to change their team, the HOST should press the Back button", Toast.LENGTH_LONG);
		// Centers the message by taking the toast's view as a LinearLayout whose first child is
		// the text.
		LinearLayout line=(LinearLayout) toast.getView();
		TextView tv=(TextView)line.getChildAt(0);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		toast.show();

		final Pass pass=(Pass)getApplication();
		role=pass.getPlayerName();

		if(role.equals("host"))//host sends the seat teams to every client
		{
			Thread redo_teams=new Thread()
			{
				public void run()
				{

					for(int n=0; n<pass.getSockets().length; n++)
					{
						try
						{
							Log.d("MendicotLogs","jjr getting objectoutpustream");
							OutputStream outStream=pass.getSockets()[n].getOutputStream();
							Log.d("MendicotLogs","jjr created objectoutpustream");
							// A new ObjectOutputStream writes the serialization header. flush
							// pushes that header out at once, so the client's ObjectInputStream
							// constructor, which waits for it, can return.
							ObjectOutputStream objectOut=new ObjectOutputStream(outStream);
							Log.d("MendicotLogs","jjr got objectoutpustream");
							objectOut.flush();
							Log.d("MendicotLogs","jjr flushed objectoutpustream");
							// Exactly one object, the int[] of seat teams, goes to each client,
							// matching the single readObject on the client side.
							objectOut.writeObject(pass.getSeatTeams());
							Log.d("MendicotLogs","jjr wrote to objectoutpustream");
						}
						catch(Exception e)
						{
							Log.d("MendicotLogs","jjr "+e);
						}
					}
				}
			};

			redo_teams.start();
			try
			{
				redo_teams.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		else
		{
			Thread reInit=new Thread()//receives the seat teams from the host
			{
				public void run()
				{
					try
					{
						InputStream in=pass.getSocket().getInputStream();
						Log.d("MendicotLogs","jjr getting objectinpustream 1");
						ObjectInputStream objectInStream=new ObjectInputStream(in)
						{
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
							{
								// Any class in the stream other than int[] is refused with
								// InvalidClassException. The catch below logs it, and the seat
								// teams on this device stay as they were.
								if(!int[].class.getName().equals(desc.getName()))
									throw new InvalidClassException(desc.getName(), "unexpected class");
								return super.resolveClass(desc);
							}
						};
						Log.d("MendicotLogs","jjr created objectinpustream");
						Log.d("MendicotLogs","jjr read from objectinpustream");
						int[] v=(int[])objectInStream.readObject();
						pass.setSeatTeams(v);
						Log.d("MendicotLogs","jjr set names");
					}
					catch(Exception e)
					{
						Log.d("MendicotLogs","jjr:"+e);
					}
				}
			};

			// Reads one byte: 0 opens GAME_TYPE, and anything else reopens TEAM_SELECT_NEW. read
			// returns -1 when the stream ends, and the byte cast keeps it at -1, so a closed
			// socket also takes the TEAM_SELECT_NEW path.
			Thread exit=new Thread()
			{
				public void run()
				{
					try
					{
						InputStream in=pass.getSocket().getInputStream();
						byte b=(byte) in.read();
						if(b==0)//we have the green light to proceed to the next screen
						{
							Intent intent=new Intent("com.ttp.mendicot.GAME_TYPE");
							startActivity(intent);
							finish();
						}
						else
						{
							pass.setConnected(true);
							Intent intent=new Intent("com.ttp.mendicot.TEAM_SELECT_NEW");
							startActivity(intent);
							finish();
						}
					}
					catch(Exception e)
					{
						Log.d("MendicotLogs","jjr:"+e);
					}
				}
			};
			reInit.start();
			try
			{
				// Both threads read the same socket, so exit starts only after the seat-team
				// object has been fully read, keeping the object bytes and the control byte apart.
				// exit is not joined, so onCreate goes on to draw while it waits.
				reInit.join();
				exit.start();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

		int n=pass.getPlayerCount();
		int[] team=pass.getSeatTeams();
		Log.d("MendicotLogs","jjr team length "+pass.getPlayerNames().length);
		int s=0;
		// s is the number of team-0 players minus the number of team-1 players. Example: teams
		// {0,1,0} give s=1, and {0,1,0,1} give s=0.
		for(int i=0; i<pass.getPlayerNames().length; i++)
		{
			if(team[i]==0)
				++s;
			else
				--s;
		}

		// The host gets the start button when the teams differ by exactly one player, or whenever
		// there are two players. For example, four players split 2–2 give s=0 and n=4, so the
		// button stays hidden.
		if( (s==1 || s==-1 || n==2) && pass.getPlayerName().equals("host"))
			startButton.setVisibility(View.VISIBLE);


		//copy of the seat teams; seats beyond them alternate between team 0 and team 1
		int[] shownName={0, 1, 0, 1, 0, 1, 0, 1};
		for(int i=0; i<team.length; i++)
			shownName[i]=team[i];

		for(int i=0; i<team.length; i++)
			Log.d("MendicotLogs","jjr["+i+"]: "+team[i]);

		String[]names=pass.getPlayerNames();
		tv11.setText("");tv21.setText("");
		tv12.setText("");tv22.setText("");
		tv13.setText("");tv23.setText("");
		tv14.setText("");tv24.setText("");

		//each found seat is marked 2 so the next search skips it
		int j;
		Log.d("MendicotLogs","jjr n: "+n);
		// Takes the first team-0 seat among the first n. Worked through with n=3 and teams
		// {1,0,1}: tv11 gets names[1] and tv21 gets names[0]; no team-0 seat is left, so tv12
		// shows "DROID-I"; tv22 gets names[2].
		for(j=0; j<n; j++)
			if(shownName[j]==0)
			{
				Log.d("MendicotLogs","jjr tv11 "+names[j]);
				tv11.setText(names[j]);
				shownName[j]=2;
				break;
			}
		// j reaches n only when the loop found no seat to take.
		if(j==n)
			tv11.setText("DROID-I");

		Log.d("MendicotLogs","jjr n: "+n);
		for(j=0; j<n; j++)
			if(shownName[j]==1)
			{
				Log.d("MendicotLogs","jjr tv12 "+names[j]);
				tv21.setText(names[j]);
				shownName[j]=2;
				break;
			}	
		if(j==n)
			tv21.setText("DROID-I");

		Log.d("MendicotLogs","jjr n: "+n);
		for(j=0; j<n; j++)
			if(shownName[j]==0)
			{
				tv12.setText(names[j]);
				shownName[j]=2;
				break;
			}	
		if(j==n)
			tv12.setText("DROID-I");

		for(j=0; j<n; j++)
			if(shownName[j]==1)
			{
				tv22.setText(names[j]);
				shownName[j]=2;
				break;
			}	
		if(j==n)
			tv22.setText("DROID-I");




		startButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view) {
				// Tells the clients to go on before the host leaves, so all devices move to
				// GAME_TYPE together.
				broadcast(0);
				Intent intent=new Intent("com.ttp.mendicot.GAME_TYPE");
				startActivity(intent);
				finish();
			}
		});
	}

	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		role=null;
		startButton=null;
		System.gc();
	}


}
