/*
 * Finds nearby Bluetooth hosts and joins one. onCreate() starts discovery on a helper thread and
 * shows a waiting dialog through DiscoveryDialogTask. A timer thread waits two seconds, stops
 * discovery, tries an RFCOMM connection to each found device and lists those that accepted; a
 * Handler then attaches the list on the UI thread. Tapping a row sends a short handshake and the
 * player's name over that row's socket, stores the socket in the shared Pass object and opens team
 * selection.
 */
package com.cyvetra.mendicot.gameScreens;

import android.app.Dialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import resources.R;

public class client_connect extends ListActivity
{

  /**
   * Last device delivered by the receiver; it is copied into foundDevices straight away.
   */
  BluetoothDevice foundDevice;
  BluetoothDevice lastDevice;
  /**
   * sockets[k] is the connected socket for list row k, since the rows and the sockets are filled
   * in the same order.
   */
  BluetoothSocket sockets[];
  BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

  // DATA STRUCTURE to hold devices that were found...
  // if a new device is found, push back!
  BluetoothDevice foundDevices[] = new BluetoothDevice[10];
  /**
   * Resized to foundCount once discovery ends; only the first deviceCount slots get filled.
   */
  BluetoothDevice connectedDevices[] = new BluetoothDevice[10];

  /**
   * Same value as Activity.RESULT_CANCELED.
   */
  public final int defaultResult = 0;

  /**
   * Volatile because the dialog task polls it from a background thread while the timer thread
   * fills it.
   */
  volatile ArrayAdapter deviceListAdapter = null;
  DiscoveryDialogTask discoveryTask;

  int foundCount = 0;
  /**
   * Starts at 1000 rather than 0, so onPause() finishes the activity only after onActivityResult()
   * has stored 0.
   */
  int resultCode = 1000;

  Pass pass;

  // Receiver for the devices found during discovery
  BroadcastReceiver deviceReceiver;

  // Service Discovery Protocol UUID lists, bundled together into a data structure
  // so processing through index becomes a lot easier
  UUID serviceUuids[] =
  { UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a60"), 
    UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a61"), 
    UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a62") };
		  
  // handle result from the activities
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    Log.d("MendicotLogs", "qrx ######" + resultCode + "########");
    
    this.resultCode = resultCode;
    if (resultCode == defaultResult)
     finish();
  }

  /**
   * Starts three concurrent pieces: the discovery thread, the waiting dialog and the two-second
   * connect timer. They share data only through foundDevices/foundCount and deviceListAdapter.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    pass = (Pass) getApplication();
    pass.setPlayerName("client");
    	  
    deviceListAdapter = new ArrayAdapter(this,	 android.R.layout.simple_list_item_1);
    		  
    discoveryTask = new DiscoveryDialogTask(this);
    
    // The receiver is created and registered on this thread, so deviceReceiver stays null until
    // the thread has run.
    Thread tempT = new Thread()
    {
     public void run() 
     {
      deviceReceiver = new BroadcastReceiver() 
      {
       public void onReceive(Context context, Intent intent)
       {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action))
        {
         foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
         // foundCount is both the number of filled slots and the next free index; a full
         // array doubles.
         if (foundCount == foundDevices.length)
          foundDevices = Arrays.copyOf(foundDevices, foundCount * 2);
         foundDevices[foundCount] = foundDevice;
         ++foundCount;

         Log.d("MendicotLogs", "qrx i: " + foundCount);
         Log.d("MendicotLogs", "qrx devices " + foundDevices[foundCount - 1].getName());
        }
       }
      };

      IntentFilter intF = new IntentFilter(BluetoothDevice.ACTION_FOUND);
      registerReceiver(deviceReceiver, intF);
      bluetoothAdapter.startDiscovery();
     }
    };
    
    tempT.start();
    // The argument is only passed through to waitForDevices, which ignores it.
    discoveryTask.execute(new Float[] { 0.0f });
    
    // Created on the UI thread, so setListAdapter runs there when the timer thread sends message
    // 0.
    final Handler serverHandler = new Handler() 
    {
     public void handleMessage(Message msg) 
     {
      if (msg.what == 0) 
      {
       setListAdapter(deviceListAdapter);
       Log.d("MendicotLogs", "qrx is handled");
      }
      super.handleMessage(msg);
     }
    };

    Thread timer = new Thread()
    {
      public void run()
      {
       UUID tempUuid;
       int deviceCount = 0;
       BluetoothSocket t;

       try
       {
        // device discovery...scan period
        Thread.sleep(2000);
        
        // Devices reported after the two-second scan are not tried; foundCount is read once here.
        bluetoothAdapter.cancelDiscovery();
        Log.d("MendicotLogs", "qrx oldi: " + foundCount);
        Log.d("MendicotLogs", "qrx no. of paireddevices: " + bluetoothAdapter.getBondedDevices().size());

        sockets = new BluetoothSocket[foundCount];
        connectedDevices = new BluetoothDevice[foundCount];

        for (int i = 0; i < foundCount; ++i)
        {
         // Up to three attempts per device, one per service UUID in order. The first connection
         // that succeeds ends the attempts for that device, and a device that refuses all three is
         // left out.
         for (int reset = 0; reset <= 2; ++reset)
         {
          try
          {
           tempUuid = serviceUuids[reset];
           Log.d("MendicotLogs", "***************** qrx queryng " + foundDevices[i].getName() + " SDP ***************** using uuid " + reset);

						try
						{
						 // The insecure socket is unauthenticated and unencrypted; where that
						 // method does not exist, the secure variant is used instead.
						 t = foundDevices[i]
						                 .createInsecureRfcommSocketToServiceRecord(tempUuid);
						}
						catch (NoSuchMethodError e)
						{
							 Log.d("MendicotLogs", "qrx in nosuchmethod");
						 t = foundDevices[i]
						                 .createRfcommSocketToServiceRecord(tempUuid);
						}
						
						Log.d("MendicotLogs", "qrx refused");
						
						try {
							t.connect();
						} catch (IOException ex) {
							Log.d("MendicotLogs", "qrx t.connect error");
							// A failed connect closes that socket and moves on to the next UUID.
							t.close();
							continue;
						}
	
						Log.d("MendicotLogs", "qrx refused connection");
						// deviceCount is both the number of connected devices and the next free
						// slot; each row reads name, newline, address.
						connectedDevices[deviceCount] = foundDevices[i];
						Log.d("MendicotLogs", "qrx 1");
						sockets[deviceCount] = t;
						Log.d("MendicotLogs", "qrx 2");
						++deviceCount;
						Log.d("MendicotLogs", "qrx devices " + foundDevices[i].getName());
						deviceListAdapter.add(foundDevices[i].getName()
								+ "\n" + foundDevices[i].getAddress());
						Log.d("MendicotLogs", "qrx including exception");

						break;
					}
					catch(Exception e)
					{
						Log.d("MendicotLogs", "qrx threw exception " + e);
					}
				}
               }

            // With no host reachable, the activity finishes, closes the dialog itself and opens
            // the no-device screen.
            if (deviceCount == 0)
            {
              finish();
              discoveryTask.dismissDialog(0L);
              Log.d("MendicotLogs", "qrx no devices found");
              
              Intent start = new Intent("com.ttp.mendicot.NO_DEV_FOUND");
              startActivity(start);
            }

            for (int sdpCheck = 0; sdpCheck < deviceCount; ++sdpCheck)
            {
             Log.d("MendicotLogs", "qrxrocks "+ connectedDevices[sdpCheck].getName());
            }

            // Sent even when no device connected.
            Message tempMsg = new Message();
            tempMsg.what = 0;
            serverHandler.sendMessage(tempMsg);
           }
           catch (Exception e)
           {
               Log.d("MendicotLogs", "qrx timer thread " + e);
           }
          }
         };
    
    // connect to the discovered devices once the scan period is over
    timer.start();
  }

  protected void onDestroy()
  {
    this.unregisterReceiver(deviceReceiver);
    super.onDestroy();

    bluetoothAdapter = null;
    foundDevice = null;
    lastDevice = null;
    sockets = null;
    foundDevices = null;
    connectedDevices = null;
    deviceListAdapter = null;
    deviceReceiver = null;
    serviceUuids = null;
    pass = null;
    System.gc();
  }
  
  // Sends the handshake and the player's name to the selected host,
  // then opens the team selection
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    super.onListItemClick(l, v, position, id);

    Log.d("MendicotLogs", "qrx finally here");
    // The row position indexes sockets directly; this holds because rows and sockets were filled
    // together.
    final BluetoothSocket socket = sockets[position];
    
    Thread tempThr = new Thread() 
    {
      public void run() 
      {
       try
       {
        // Writes the single byte 7, then blocks until the host sends one byte, whose value is
        // ignored. The name follows as UTF-8 bytes with no length prefix or terminator.
        socket.getOutputStream().write(7);
        socket.getInputStream().read();

        SharedPreferences prefs = getSharedPreferences("Mendicot", 0); // 0 -
                                                                             // for
                                                                             // private
                                                                             // mode

        socket.getOutputStream().write(prefs.getString("name", "Player").getBytes("UTF-8"));

        Log.d("MendicotLogs", "\n\n####### qrx CONNECTED TO HOST   ########\n\n");
        Intent tsActivity = new Intent("com.ttp.mendicot.TEAM_SELECT_NEW");
        ((Pass) getApplication()).setSocket(socket);
        startActivity(tsActivity);
        // startActivity and finish are called from this worker thread once the name has been
        // written.
        finish();
       }
       catch (Exception e)
       {
        Log.d("MendicotLogs", "qrx pass exception 1 " + e);
       }
      }
    };
    
    tempThr.start();
  }

  protected void onPause()
  {
    super.onPause();
    if (resultCode == defaultResult)
    {
     finish();
    }
  }
  
  /**
   * Shows the discovery dialog as soon as it is constructed and closes it when the background wait
   * ends.
   */
  class DiscoveryDialogTask extends AsyncTask
  {
    Dialog dialog;
    public DiscoveryDialogTask(Context context) 
    {
      dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.id_discovery);
      dialog.show();
      // Cancelling the dialog also stops the scan, and the wait loop then ends because the dialog
      // is no longer showing.
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
      {
       public void onCancel(DialogInterface dialog) 
       {
        bluetoothAdapter.cancelDiscovery();
       }
      });
    }
    
    // this function terminates when either 
    // a). the list of devices is not empty (or gone)
    // b). dialog box is not showing -- pressing back button or making changes
    protected Long waitForDevices (Float... params)
    {
     BaseAdapter adapter;
     do
     {
      // Reads the volatile field on every pass, so a null set by onDestroy() also ends the wait.
      adapter = deviceListAdapter;
     }  // busy waiting
     while(adapter != null && adapter.isEmpty() && dialog.isShowing());
     // Always null; onPostExecute only passes it on to dismissDialog, which does not use it.
     return null;
    }
    
   protected void dismissDialog(Long result)
   {
     try
     {
      // Checked first because the timer thread may already have dismissed the dialog.
      if (dialog.isShowing())
      {
       dialog.dismiss();
      }
     }
     catch (Exception e)
     {
      e.printStackTrace();
     }
    }
    
   protected Object doInBackground(Object... params) 
   {	  
    return waitForDevices((Float[]) params);
   }
   
   protected void onPostExecute(Object result) 
   {
    dismissDialog((Long) result);	    		   
   }
  }
}
