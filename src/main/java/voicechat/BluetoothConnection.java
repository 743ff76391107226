/*
 * Opens RFCOMM Bluetooth links for a multiplayer game, either as a client dialing one device or as
 * a host accepting up to three peers, each on its own service UUID. connectToDevice and
 * acceptConnections each run on a new thread, stop discovery first, and report progress through
 * the shared volatile state field and through toasts posted by MessageUtils. The client path keeps
 * its single link in socket. The host path fills serverSockets and clientSockets at the same index
 * as the UUID it used. stopListening and the close methods end accept loops and release the
 * sockets.
 */
package voicechat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.cyvetra.mendicot.Multiplayer.MultiplayerBluetooth;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class BluetoothConnection {
    MultiplayerBluetooth multiplayer;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice device;

    /**
     * Index i here lines up with serverSockets[i] and clientSockets[i]. The host listens on UUID 0
     * until a peer joins, then on UUID 1, then on UUID 2. A second client therefore fails on UUID
     * 0, whose server socket is closed, and succeeds on UUID 1.
     */
    UUID[] serviceUuids = { UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a71"), UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a72"), UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a73") };

    BluetoothServerSocket[] serverSockets = new BluetoothServerSocket[3];
    public BluetoothSocket[] clientSockets = new BluetoothSocket[3];
    /**
     * Used only by the client path; the host path keeps its links in clientSockets.
     */
    public BluetoothSocket socket;
    /**
     * Stays null until acceptConnections runs; it then collects the names of the devices that
     * joined.
     */
    public ArrayAdapter deviceAdapter = null;

    // state: -1 not yet started, 0 success, 1 started and ongoing, 2 failed
    public volatile int state = -1;
    /**
     * Cleared by stopListening, so a failed accept ends all listening instead of moving on to the
     * next UUID.
     */
    boolean listening = false;

    public BluetoothConnection(MultiplayerBluetooth multiplayer, BluetoothAdapter bluetoothAdapter, BluetoothDevice device) {
        this.multiplayer = multiplayer;
        this.bluetoothAdapter = bluetoothAdapter;
        this.device = device;
    }

    /**
     * removeBond is not part of the public BluetoothDevice API, so it is called by reflection. It
     * returns whether the removal started; a failure is printed, and the caller then connects over
     * the bond it has rather than wait for the bond to clear.
     */
    private boolean removeBond(BluetoothDevice btDevice)
    {
        try {
            // A null parameter list looks up the no-argument overload.
            Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
            return (Boolean) m.invoke(btDevice, (Object[]) null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Runs on its own thread because both the discovery wait and connect() block.
     */
    public void connectToDevice() {
        new Thread() {
            @Override
            public void run() {
                // discovery should be stopped before connection
                bluetoothAdapter.cancelDiscovery();
                // Busy-waits without sleeping until the adapter reports that discovery has ended.
                while (bluetoothAdapter.isDiscovering()){
                    // wait to stop discovery
                }

                // unpair old-record, then pair again
                boolean unbonding = removeBond(device);

                // This spins until the old pairing is gone, so the connect below triggers a fresh
                // pairing request.
                while(unbonding && device.getBondState() != BluetoothDevice.BOND_NONE) {
                    // wait to unpair
                }
                Log.d("MendicotLogs", "Unpair status: " + device.getBondState());
                // Observers see -1 until the old bond is gone, and 1 only from here on.
                state = 1;

                MessageUtils.showToast(multiplayer, "Please accept the pairing request sent by " + device.getName());
                socket = null;

                // Tries UUID 0, then 1, then 2, and stops at the first successful connect. If the
                // first two fail, the third attempt decides the result.
                for(int i = 0; i < 3; i++) {
                    try {
                        try {
                            Log.d("MendicotLogs", "Trying to connect to " + device.getName() + " using UUID " + i);
                            socket = device.createInsecureRfcommSocketToServiceRecord(serviceUuids[i]);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Skips connect() for this UUID and goes on to the next one.
                            continue;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        // Ends all attempts with state still 1, so the failure branch below
                        // reports it.
                        break;
                    } catch (NoSuchMethodError e) {
                        // fall back to a secure socket when the insecure one is unavailable
                        try {
                            socket = device.createRfcommSocketToServiceRecord(serviceUuids[i]);
                        } catch (IOException ee) {
                            ee.printStackTrace();
                        }
                    }

                    try {
                        // Blocks until the link is up, which can include the user accepting the
                        // pairing request, or until it fails.
                        socket.connect();
                        MessageUtils.showToast(multiplayer, "Connected to " + device.getName() + " successfully");
                        Log.d("MendicotLogs", "Connected to " + device.getName() + " successfully");
                        // Set before the break so that the check after the loop does not report a
                        // failure.
                        state = 0;
                        break;
                    }catch(IOException e) {
                        try {
                            e.printStackTrace();
                            // The failed socket is closed before the next UUID replaces it.
                            socket.close();
                        }catch (IOException ee) {
                            ee.printStackTrace();
                        }
                    }
                }
                // Still 1 only if no attempt reached a successful connect().
                if (state == 1) {
                    state = 2;
                    MessageUtils.showToast(multiplayer, "Unable to connect to " + device.getName());
                    Log.d("MendicotLogs", "Unable to connect to " + device.getName());
                }
            }
        }.start();
    }

    /**
     * Each close has its own try, so one failure does not stop the remaining sockets from closing.
     */
    public void closeServerAndClientSockets() {
        for(BluetoothServerSocket bluetoothServerSocket : serverSockets) {
            if (bluetoothServerSocket != null) {
                try {
                    bluetoothServerSocket.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        for(BluetoothSocket bluetoothSocket : clientSockets) {
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                }catch (Exception e) {
                    // ignore
                }
            }
        }
        try {
            if (socket != null) {
                socket.close();
            }
        }catch (Exception e)  {
            // ignore
        }
    }

    public void acceptConnections() {
        new Thread() {
            @Override
            public void run() {
                // discovery should be stopped before connection
                bluetoothAdapter.cancelDiscovery();
                while (bluetoothAdapter.isDiscovering());
                Log.d("MendicotLogs", "stopped discovery");

                state = 1;
                MessageUtils.showToast(multiplayer, "Listening for incoming connections");

                // Fresh arrays on every call, so these fields no longer refer to sockets from an
                // earlier call.
                serverSockets = new BluetoothServerSocket[3];
                clientSockets = new BluetoothSocket[3];
                // Created on this thread, but items are added only through runOnUiThread below.
                deviceAdapter = new ArrayAdapter<String>(multiplayer, android.R.layout.simple_list_item_1);

                // The label lets the catch blocks inside the while loop leave the outer for loop.
                listenLoop:
                for(int i = 0 ; i < 3 ; i++)
                {
                    try {
                        try {
                            Log.d("MendicotLogs","Listening for incoming connection using UUID " + i);
                            serverSockets[i] = bluetoothAdapter.listenUsingInsecureRfcommWithServiceRecord("Mendicot", serviceUuids[i]);
                        }catch(NoSuchMethodError e) {
                            // fall back to a secure server socket when the insecure one is unavailable
                            serverSockets[i] = bluetoothAdapter.listenUsingRfcommWithServiceRecord("Mendicot", serviceUuids[i]);
                        }
                    }catch (IOException e)
                    {
                        // serverSockets[i] stays null, so accept() below throws
                        // NullPointerException and listening ends for all UUIDs.
                        e.printStackTrace();
                    }

                    listening = true;
                    // Loops again only when accept() returns null or throws an exception not
                    // caught above.
                    while (listening)
                    {
                        try {
                            Log.d("MendicotLogs", "Waiting to accept incoming connection using UUID " + i);
                            // accept() blocks. Closing the server socket from stopListening()
                            // makes it throw IOException, which ends the listening.
                            clientSockets[i] = serverSockets[i].accept();
                        }catch (NullPointerException e) {
                            // serverSockets[i] was null
                            e.printStackTrace();
                            break listenLoop;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // After stopListening the flag is false and all listening ends.
                            // Otherwise the failed accept moves on to the next UUID.
                            if (!listening) break listenLoop;
                            break;
                        } catch (Exception e) {
                            // other exceptions
                            e.printStackTrace();
                        }
                        // A null result keeps listening on the same UUID.
                        if (clientSockets[i] == null) {
                            continue;
                        }
                        // Success as soon as any one peer joins; the remaining UUIDs are still
                        // listened on.
                        state = 0;
                        MessageUtils.showToast(multiplayer, clientSockets[i].getRemoteDevice().getName() + " joined");
                        Log.d("MendicotLogs",  clientSockets[i].getRemoteDevice().getName() + " joined");
                        // the connected devices' list may be on screen, so it is changed on the UI thread
                        final String name = clientSockets[i].getRemoteDevice().getName();
                        multiplayer.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceAdapter.add(name);
                            }
                        });
                        try {
                            // cancel listening on this UUID after someone connects
                            serverSockets[i].close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Leaves the while loop so the for loop opens the next UUID.
                        break;
                    }
                }

                // Still 1 only if no peer joined on any of the three UUIDs.
                if (state == 1) {
                    state = 2;
                    MessageUtils.showToast(multiplayer, "No client was able to connect");
                    Log.d("MendicotLogs", "No client was able to connect");
                }
            }
        }.start();

    }

    /**
     * The flag is cleared before the sockets close, so the IOException that close() causes in
     * accept() is read as a stop. Null array slots throw inside the try and are skipped.
     */
    public void stopListening() {
        listening = false;
        for (BluetoothServerSocket serverSocket : serverSockets) {
            try {
                serverSocket.close();
            } catch(Exception e) {
                // ignore
            }
        }
    }

    /**
     * Closes only the client-path socket; a null socket throws inside the try and is ignored.
     */
    public void closeSocket() {
        try {
            socket.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
