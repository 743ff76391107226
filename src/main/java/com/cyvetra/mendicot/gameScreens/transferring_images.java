/*
 * Swaps the players' 100x100 profile pictures over the game sockets before the game screen opens.
 * Each device loads its own picture, or the default drawable, and PNG-encodes it. A client uploads
 * it to the host, and the host reads one picture per client socket into Pass.pictureBytes and the
 * static Pass.pictures, with its own at index 0. The host then sends every picture to every client
 * in index order, and clients read them in that order into the same slots. Because pictures carry
 * no length, readPicture finds each end by walking the PNG chunks. Finally each client sends 9,
 * the host answers all with 9 once every client has, and both open the game screen.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import resources.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class transferring_images extends Activity {

	/**
	 * Decode options shared by this device's own picture and every fallback to the default
	 * drawable.
	 */
	BitmapFactory.Options o;
	/**
	 * The last received picture this activity decoded. onDestroy recycles it only if it did not
	 * end up in Pass.pictures.
	 */
	Bitmap picture;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transferring_images);

		try
		{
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
		o=new BitmapFactory.Options();
		o.inPreferredConfig=Config.ALPHA_8;//lowest possible
		o.inScaled=true;
		o.inDither=true;
		o.inPurgeable=true;

		final Pass pass=(Pass)getApplication();

		SharedPreferences getPic=getSharedPreferences("Mendicot", 0);
		// "not set" means no picture was ever saved, which selects the default drawable.
		String url=getPic.getString("pic", "not set");
		// With the default of 2, inSampleSize decodes at half width and half height, one pixel per
		// 2x2 block.
		final int x=getPic.getInt("samplingsize", 2);

		o.inSampleSize=x;
		byte[] b = null;
		try
		{
			Bitmap bmp;
			if(url.equals("not set"))
				bmp=Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_picture, o), 100, 100, false);
			else
				bmp = BitmapFactory.decodeFile(url, o);
			if(bmp==null)//the saved picture is gone: the default one, as when none is set
				bmp=BitmapFactory.decodeResource(getResources(), R.drawable.default_picture, o);
			// Every path ends at 100x100, whatever size was decoded.
			bmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
			
			ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
			// PNG matters here: the receivers find the end of each picture only through its PNG
			// chunk structure.
			bmp.compress(CompressFormat.PNG, 100, byteArrayBitmapStream);
			b = byteArrayBitmapStream.toByteArray();
			Log.d("MendicotLogs","jjr byte size: "+b.length+" bytes "+b[0]+" "+b[1]+" "+b[2]+" "+b[3]+" "+b[4]);
		}
		catch(Exception e)
		{
			Log.d("MendicotLogs","jjr bytearray error "+e);
		}
		
		final byte[] picBytes=b;
		Thread sendImage=new Thread()
		{
			public void run()
			{
				try
				{
					// flush is needed because the buffered stream is never closed, and closing it
					// would close the socket.
					OutputStream outStream=pass.getSocket().getOutputStream();
					BufferedOutputStream bos=new BufferedOutputStream(outStream);
					Log.d("MendicotLogs","jjr got outputstream");
					bos.write(picBytes);
					bos.flush();
					Log.d("MendicotLogs","jjr client sent "+picBytes.length+" bytes "+picBytes[0]+" "+picBytes[1]+" "+picBytes[2]+" "+picBytes[3]+" "+picBytes[4]);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		};

		Log.d("MendicotLogs","jjr h/c: "+pass.getPlayerName());
		// Only clients upload. The join makes the upload finish before this device goes on to read
		// the other pictures.
		if(pass.getPlayerName().equals("client"))
		{
			sendImage.start();
			try
			{
				sendImage.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		final Thread recvImages=new Thread()
		{
			public void run()
			{
				Log.d("MendicotLogs","jjr is recv:");
				try
				{
					// Index 0 is the host's own picture, and the picture from getSockets()[i] goes
					// to i+1. This is the order the host later sends them in.
					pass.pictureBytes[0]=picBytes;
					Pass.pictures[0]=BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);

					Log.d("MendicotLogs","jjr array length"+pass.pictureBytes[0].length);
					for(int i=0; i<pass.getSockets().length; i++)
					{
						InputStream is = pass.getSockets()[i].getInputStream();
						BufferedInputStream bufferedInputStream = new BufferedInputStream(is, 25000);

						 Log.d("MendicotLogs","jjr reading buff");
						
						// A picture must fit in 50000 bytes. A longer one makes readFully throw,
						// and the outer catch logs it, which also stops reading from the remaining
						// sockets.
						byte[]bytesOfAllPics=new byte[50000];
						//the client sends its picture alone and then waits for the others
						int total=readPicture(bufferedInputStream, bytesOfAllPics);
						pass.pictureBytes[i+1]=Arrays.copyOf(bytesOfAllPics, total);
						try
						{
							// A failed decode returns null, so the scaling call throws and the
							// catch puts the default picture in that slot.
							picture= BitmapFactory.decodeByteArray(bytesOfAllPics, 0, bytesOfAllPics.length);
							picture= Bitmap.createScaledBitmap(picture, 100, 100, false);
						}
						catch(Exception e)
						{
							picture=BitmapFactory.decodeResource(getResources(),  R.drawable.default_picture, o);
							picture= Bitmap.createScaledBitmap(picture, 100, 100, false);
						}
						Pass.pictures[i+1]=picture;
						Log.d("MendicotLogs","jjr host recvd "+total+" bytes");
					}
				}
				catch(Exception e)
				{
					Log.d("MendicotLogs","jjr recv "+e);
				}
			}
		};

		if(pass.getPlayerName().equals("host"))
		{
			// Joined so that every client picture is stored before picssend starts sending them
			// out.
			recvImages.start();
			try {
				recvImages.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		//host sends every picture to every client, then waits for their ACKs before moving on
		Thread picssend=new Thread()
		{
			public void run()
			{
				// The outer loop runs over picture index and the inner loop over clients, so each
				// client gets pictures 0, 1, 2… in order, as its pics loop expects. For example,
				// three players with two sockets means six writes and at least three seconds of
				// sleeps.
				for(int i=0; i<pass.getPlayerCount(); i++)
					for(int j=0; j<pass.getSockets().length; j++)
					{
						try
						{
							OutputStream outStream=pass.getSockets()[j].getOutputStream();
							BufferedOutputStream bout=new BufferedOutputStream(outStream);
							Log.d("MendicotLogs","jjr got outputstream");
							bout.write(pass.pictureBytes[i]);
							bout.flush();
							Log.d("MendicotLogs","jjr sent pic to client["+j+"]");
							Thread.sleep(500);
						}
						catch(Exception e)
						{
							Log.d("MendicotLogs","jjr picssend "+e);
						}
					}
				
				// Counts clients that answered 9. With three players, two 9s are needed; a socket
				// giving any other byte is not counted, and the host then never leaves this
				// screen.
				int rounds=0;
				for(int i=0; i<pass.getSockets().length; i++)
				{
					try
					{
						InputStream is=pass.getSockets()[i].getInputStream();
						int got=is.read();
						Log.d("MendicotLogs","jjr "+rounds+" ACK recieved");
						if(got==9)
						{
							++rounds;
							if(rounds==pass.getPlayerCount()-1)
							{
								for(int j=0; j<pass.getSockets().length; j++)
								{
									// Releases every client, whose pics thread is blocked reading
									// this byte.
									pass.getSockets()[j].getOutputStream().write(9);
									Log.d("MendicotLogs","jjr ACK sent to "+j);
								}
								Intent intent=null;
								// Three players open GAME_SCREEN; any other count opens
								// GAME_SCREEN_TWOPLAYER.
								if(pass.getPlayerCount()==3)
									intent=new Intent("com.ttp.mendicot.GAME_SCREEN");
								else
									intent=new Intent("com.ttp.mendicot.GAME_SCREEN_TWOPLAYER");
								startActivity(intent);
								finish();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		if(pass.getPlayerName().equals("host"))
		picssend.start();
		
		Thread pics=new Thread()
		{
			public void run()
			{
				// Reads playerCount pictures in the host's send order, so index i here matches the
				// host's pictureBytes[i], including this client's own picture sent back.
				for(int i=0; i<pass.getPlayerCount(); i++)
				{
					Log.d("MendicotLogs","jjr receiving pic : "+i);
					try
					{
						InputStream is = pass.getSocket().getInputStream();

						Log.d("MendicotLogs","jjr in1: "+is.available());
						byte[]bytesOfAllPics=new byte[50000];
						//the pictures come one after another, so not through a buffered stream,
						//which could take in the start of the next one
						int total=readPicture(is, bytesOfAllPics);
						Log.d("MendicotLogs","jjr client recvd "+total+" bytes");
						Log.d("MendicotLogs","jjr in2: "+is.available()+"   "+bytesOfAllPics[0]+"  "+bytesOfAllPics[1]+"  "+bytesOfAllPics[2]);

						pass.pictureBytes[i]=Arrays.copyOf(bytesOfAllPics, total);

						Log.d("MendicotLogs","jjr pics len "+pass.pictureBytes[i].length);

						try
						{
							picture= BitmapFactory.decodeByteArray(pass.pictureBytes[i], 0, pass.pictureBytes[i].length);
							picture=Bitmap.createScaledBitmap(picture, 100, 100, false);
						}
						catch(NullPointerException e)
						{
							e.printStackTrace();
							picture=BitmapFactory.decodeResource(getResources(),  R.drawable.default_picture, o);
							picture=Bitmap.createScaledBitmap(picture, 100, 100, false);
						}
						Pass.pictures[i]=picture;
					}
					catch(Exception e)
					{
						Log.d("MendicotLogs","jjr excpt: "+e);
						e.printStackTrace();
					}
				}
				//client acknowledges with 9 and waits for the host's 9 before moving on
				try
				{
					// The 9 is sent after the loop even if some pictures failed. The screen
					// changes only if the host's reply byte is also 9.
					pass.getSocket().getOutputStream().write(9);
					InputStream is=pass.getSocket().getInputStream();
					Log.d("MendicotLogs","jjr in1 "+is);
					int got=is.read();
					if(got==9)
					{
						Log.d("MendicotLogs","jjr hello");
						Intent intent=null;
						if(pass.getPlayerCount()==3)
							intent=new Intent("com.ttp.mendicot.GAME_SCREEN");
						else
							intent=new Intent("com.ttp.mendicot.GAME_SCREEN_TWOPLAYER");
						startActivity(intent);
						finish();						
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		if(pass.getPlayerName().equals("client"))
			pics.start();
	}

	/**
	 * Reads one picture, a PNG with nothing before it to give its length, into buf and returns its
	 * length: the signature, then chunk by chunk (length, type, data, CRC) up to the IEND chunk.
	 */
	static int readPicture(InputStream is, byte[] buf) throws IOException
	{
		DataInputStream in=new DataInputStream(is);
		in.readFully(buf, 0, 8);
		int total=8;
		// Each round reads an 8-byte length and type, then the data and 4 CRC bytes, and moves
		// total forward by length+12. Example: IHDR (13) adds 25, an IDAT of 1000 adds 1012, and
		// IEND (0) adds 12, so 8+25+1012+12 = 1057 bytes. The loop stops after IEND's CRC.
		for(int type=0; type!=0x49454E44; )//"IEND"
		{
			// readFully blocks until all the bytes arrive and throws EOFException if the stream
			// ends first. It reads straight from the socket, so no bytes past IEND are taken.
			in.readFully(buf, total, 8);
			// ByteBuffer reads big-endian by default, which is the byte order PNG uses for chunk
			// lengths and types.
			int length=ByteBuffer.wrap(buf, total, 4).getInt();
			type=ByteBuffer.wrap(buf, total+4, 4).getInt();
			// The +4 takes in the CRC after the data. A length that runs past the end of buf makes
			// readFully throw IndexOutOfBoundsException.
			in.readFully(buf, total+8, length+4);
			total+=length+12;
		}
		return total;
	}

	@Override
	protected void onDestroy() {	    
		// If picture was never set, calling recycle on it throws, and the empty catch skips the
		// rest of this cleanup.
		try
		{
			super.onDestroy();
			//the pictures stored in Pass.pictures stay, for the table draws them
			if(!Arrays.asList(Pass.pictures).contains(picture))
				picture.recycle();		
			picture=null;
			System.gc();
		}
		catch(Exception e)
		{

		}
	}
}
