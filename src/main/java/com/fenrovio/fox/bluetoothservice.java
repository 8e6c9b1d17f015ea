/*
 * Manages one Bluetooth RFCOMM link between two devices through a single shared instance that
 * holds the adapter, a numeric connection state and up to three worker threads. startlisten walks
 * a chain of permission, enable and discoverable requests, and each granted step re-enters it
 * until startDiscovery starts a listening AcceptThread and opens DeviceListActivity to pick a
 * peer. Picking a peer runs ConnectThread as the outgoing side, while an accepted socket makes
 * this side the incoming one. Both paths reach connected(), which starts ConnectedThread in
 * STATE_CONNECTREADY. The incoming side asks the user to accept and replies with a text message,
 * the outgoing side waits for that reply, and once in STATE_CONNECTED received bytes go to the
 * native RecvData.
 */
package com.fenrovio.fox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.utils.CallableX;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class bluetoothservice
{
    private static final String TAG = "SSEGA BluetoothService";
    private static final boolean D = true;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * Sent to the open DeviceListActivity through setFoxMsg when an incoming socket is accepted
     * while listening or connecting.
     */
    public static final int MESSAGE_STOP_DEVICELISTACTIVITY = 1;
    private static final String NAME = "BluetoothServer";

    /**
     * Transitions in this class: INITED after Init or stop, LISTEN in startDiscovery, CONNECTING
     * in connect, CONNECTREADY once a socket exists but before the accept/reject reply, CONNECTED
     * after that reply, CONNECTFAIL on socket errors, and CANCELSELECTDEVICE when the user refuses
     * a permission, enabling or the device picker.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_INITED = 1;
    public static final int STATE_LISTEN = 2;
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECTED = 4;
    public static final int STATE_CONNECTFAIL = 5;
    public static final int STATE_CONNECTREADY = 6;
    public static final int STATE_CANCELSELECTDEVICE = 7;
    /**
     * Written from the accept thread and read later by the dialog runnable on the UI thread, so
     * the dialog shows the name of the peer just accepted.
     */
    public static String REMOTE_DEVICENAME = "";


    /**
     * 0 after Init, start and stop; set to 1 only when the user picks a peer in the device list,
     * so 1 marks this side as the one that started the outgoing connection.
     */
    private static int mIsStarter;


    public static final String DEVICE_NAME = "device_bluetooth";
    public static final String TOAST = "toast";

    private static final int REQUEST_ENABLE_BT = 20001;
    private static final int REQUEST_CONNECT_DEVICE = 20002;
    private static final int REQUEST_CONNECT_RESULT = 20003;
    private static final int REQUEST_ENABLE_BT_DeviceVisual = 20004;

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static bluetoothservice instance = new bluetoothservice();

    /**
     * Stored by Init and used to build the device list intent and to post the accept dialog with
     * runOnUiThread, so Init must run before either.
     */
    public Activity context = null;

    private BluetoothAdapter mAdapter = null;

    /**
     * Created by Init and only read here: the picker returns an index into it, and each entry is
     * expected to end with the peer's 17-character MAC address.
     */
    public ArrayList<String> mDevicesArray;


    /**
     * The server socket and the client socket use the same UUID, so an outgoing connect finds the
     * service record the peer's AcceptThread registered.
     */
    private static final UUID MY_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");

    /**
     * At most one of each worker is referenced at a time; replacing one cancels the old one first
     * by closing its socket.
     */
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public static bluetoothservice getInstance()
    {
        return instance;
    }


    /**
     * Lets startDiscovery ask for discoverable mode only once per start(); start() resets it.
     */
    private boolean m_askedDeviceVisual = false;

    private int mState =STATE_NONE;

    /**
     * True when the current socket came from AcceptThread, false when it came from ConnectThread;
     * ConnectedThread copies it when constructed.
     */
    private boolean mIncomingConnection = false;

    /**
     * Every state change goes through here under the instance lock; entering STATE_CONNECTFAIL
     * also calls foxJniLib.safeStartGameThread before the new value is stored.
     */
    private synchronized void setState(int state) {
        Log.e(TAG, "setState() "+mState+ " -> " + state);
        // Setting the same state again only logs a note and still runs the rest of the method.
        if(mState ==state)
        {
            Log.e(TAG, "recomein! "+mState+ " -> " + state);
        }

        if(state == STATE_CONNECTFAIL)
        {
            foxJniLib.safeStartGameThread();
        }

        mState =state;
    }

    public synchronized int getState() {
        return mState;
    }


    /**
     * Returns 0 or 1 as described for mIsStarter.
     */
    public synchronized int isStarter() {
        return mIsStarter;
    }



    /**
     * Idempotent: once an adapter is stored it returns true at once, so the context and device
     * list are set only on the first successful call.
     */
    public synchronized boolean Init(Activity activity)
    {
        if(mAdapter !=null)
        {
            return true;
        }
        mIsStarter =0;

        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth hardware has no default adapter, so false is returned and
        // nothing else is set.
        if(mAdapter ==null)
        {
            return false;
        }

        context = activity;
        if (!mAdapter.isEnabled())
        {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // When the radio is off and no activity can handle the enable request, the adapter is
            // cleared again so isEnable reports false and a later Init retries from the start.
            if (intent.resolveActivityInfo(context.getPackageManager(), 0) == null)
            {
                mAdapter = null;
                return false;
            }
        }

        mDevicesArray = new ArrayList<String>();
        setState(STATE_INITED);
        return true;
    }

    /**
     * True only when Android_Age.isEnoughAge passes and Init has stored an adapter; whether the
     * radio is on is not checked.
     */
    @SuppressLint("MissingPermission")
    public boolean isEnable()
    {
        if(!Android_Age.isEnoughAge())
        {
            return false;
        }

        if(mAdapter ==null)
            return false;
        return true;

    }
    @SuppressLint("MissingPermission")
    public void Destroy()
    {
        if(mAdapter ==null)
            return;

        stop();

        mAdapter =null;
    }

    /**
     * Resets the initiator flag and the discoverable request flag, then restarts the permission
     * and listen chain.
     */
    public void start()
    {
        Log.e(TAG, "start");
        if(mAdapter==null)
        {
            return;
        }
        mIsStarter =0;
        m_askedDeviceVisual =false;
        startlisten();
    }

    @SuppressLint("MissingPermission")
    public synchronized void stop()
    {
        Log.e(TAG, "stop");
        if(mAdapter ==null)
        {
            return;
        }
        // cancelDiscovery needs both scan and connect permissions on newer Android, so discovery
        // is left running when either is missing.
        if (Android_Utils.getActivity().checkBluetoothScanPermission() &&
                Android_Utils.getActivity().checkBluetoothConnectPermission())
        {
            if (mAdapter.isDiscovering())
            {
                mAdapter.cancelDiscovery();
            }
        }


        if (mAcceptThread != null)
        {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }

        if (mConnectThread != null)
        {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null)
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mIsStarter =0;
        setState(STATE_INITED);
    }


    @SuppressLint("MissingPermission")
    public synchronized void startlisten()
    {

        Log.e(TAG, "startlisten() ");
        if(mAdapter ==null)
        {
            return;
        }
        Log.e(TAG, "startlisten() 1");



        if (!mAdapter.isEnabled())
        {
            Log.e(TAG, "startlisten: adapter not enable -> try to connect");
            // Deferred so it can run directly or after the connect permission is granted; an OK
            // result re-enters startlisten, where the adapter is then enabled.
            CallableX enableBluetooth = ()->
            {

                Log.e(TAG, "startlisten() requestEnableBluetooth");
                Android_Utils.getActivity().requestEnableBluetooth(new ActivityResultCallback<ActivityResult>()
                {
                    @Override
                    public void onActivityResult(ActivityResult result)
                    {
                        if (result.getResultCode() == Activity.RESULT_OK)
                        {
                            Intent data = result.getData();
                            Log.e(TAG, "BT enabled");
                            startlisten();
                        }
                        else
                        {
                            setState(STATE_CANCELSELECTDEVICE);
                            Log.e(TAG, "BT not enabled");
                        }
                    }
                });
            };


            // Turning the radio on needs the connect permission on newer Android, so it is
            // requested first and enableBluetooth runs only if granted.
            if (!Android_Utils.getActivity().checkBluetoothConnectPermission())
            {
                Log.e(TAG, "startlisten() requestBluetoohConnectPermission");
                Android_Utils.getActivity().requestBluetoohConnectPermission(
                        enableBluetooth,
                        () ->
                        {
                            setState(STATE_CANCELSELECTDEVICE);
                            Log.e(TAG, "startlisten Request location NOT granted.");
                        });
            }
            else
            {
                Log.e(TAG, "startlisten() requestEnableBluetooth 0");
                enableBluetooth.call();
            }
        }
         else
        {
            Log.e(TAG, "startlisten() adapter enable 0");
                // With the radio already on, the order of checks is connect permission, then scan
                // permission, then onBluetoothEnable.
                if (!Android_Utils.getActivity().checkBluetoothConnectPermission())
                {
                    // Granting the connect permission here leads to an enable request whose OK
                    // result re-enters startlisten, where the scan permission check comes next.
                    Android_Utils.getActivity().requestBluetoohConnectPermission(
                            () ->
                            {
                                Android_Utils.getActivity().requestEnableBluetooth(new ActivityResultCallback<ActivityResult>()
                                {
                                    @Override
                                    public void onActivityResult(ActivityResult result)
                                    {
                                        if (result.getResultCode() == Activity.RESULT_OK)
                                        {
                                            Intent data = result.getData();
                                            Log.e(TAG, "BT enabled");
                                            startlisten();
                                        }
                                        else
                                        {
                                            setState(STATE_CANCELSELECTDEVICE);
                                            Log.e(TAG, "BT not enabled");
                                        }
                                    }
                                });
                            },
                            () ->
                            {
                                setState(STATE_CANCELSELECTDEVICE);
                                Log.e(TAG, "Request location NOT granted.");
                            });
                }
                else if(!Android_Utils.getActivity().checkBluetoothScanPermission())
                {
                    Log.e(TAG, "startlisten() adapter enable requestBluethoothScanPermission");
                    // A granted scan permission re-enters startlisten, which now reaches
                    // onBluetoothEnable.
                    Android_Utils.getActivity().requestBluethoothScanPermission(
                            () -> {
                                Log.e(TAG, "Request Scane permission granted.");
                                startlisten();
                            },
                            () -> {
                                Log.e(TAG, "Request Scane permission NOT granted.");
                                setState(STATE_CANCELSELECTDEVICE);
                            });

                }
                else
                {
                    Log.e(TAG, "startlisten() adapter enable onBluetoothEnable");
                    onBluetoothEnable();
                }
        }

    }


    @SuppressLint("MissingPermission")
    public void onBluetoothEnable()
    {
        Log.e(TAG, "onBluetoothEnable");
        if (!Android_Utils.getActivity().checkBluetoothAdvertisePermission())
        {
            Log.e(TAG, "checkBluetoothAdvertisePermission false");
            Android_Utils.getActivity().requestBluetoothAdvertisePermission(
                    () -> {
                        Log.e(TAG, "requestBluetoothAdvertisePermission granted");
                        startDiscovery();
                    },
                    () -> {
                        Log.e(TAG, "requestBluetoothAdvertisePermission NOT granted");
                        setState(STATE_CANCELSELECTDEVICE);
                    });
        }
        else
        {
            Log.e(TAG, "checkBluetoothAdvertisePermission true");
            startDiscovery();
        }

    }

    /**
     * Runs in two passes: the first may only ask for discoverable mode and return, and the second
     * tears down any outgoing or open link, makes sure an AcceptThread is listening, enters
     * STATE_LISTEN and opens the device picker.
     */
    public void startDiscovery()
    {
        Log.e(TAG, "startDiscovery");

        // mAdapter is used without a null check, so the chain must run after Init.
        if (!m_askedDeviceVisual && mAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
        {
            Log.e(TAG, "requestBluetoothDiscoverable");
            Android_Utils.getActivity().requestBluetoothDiscoverable(new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    Log.e(TAG, "requestBluetoothDiscoverable onActivityResult");
                    // The user may have cancelled elsewhere while the discoverable prompt was
                    // open; only otherwise does the chain restart.
                    if(mState != STATE_CANCELSELECTDEVICE)
                    {
                        Log.e(TAG, "requestBluetoothDiscoverable onActivityResult startlisten");
                        startlisten();
                    }
                    else
                    {
                        Log.e(TAG, "requestBluetoothDiscoverable onActivityResult STATE_CANCELSELECTDEVICE");
                    }

                }
            });
            // Set whatever the user answers, so the re-entered chain goes past this block even if
            // the device stayed non-discoverable.
            this.m_askedDeviceVisual = true;
            return;
        }

        if (mConnectThread != null)
        {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null)
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        // A live AcceptThread is kept listening; a finished one is cancelled to close its server
        // socket before a new one opens a fresh one.
        if (mAcceptThread == null || !mAcceptThread.isAlive())
        {
            if (mAcceptThread != null)
                mAcceptThread.cancel();
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        // Set before the picker opens so the AcceptThread's state switch takes an incoming socket
        // while the user is still choosing.
        setState(STATE_LISTEN);
        Log.e(TAG, "startDiscovery STATE_LISTEN");
        ActivityResultCallback deviceCallback = new ActivityResultCallback<ActivityResult>()
        {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                if (resultCode == Activity.RESULT_OK)
                {
                    // The picker puts the chosen list index, as text, in the EXTRA_DEVICE_ADDRESS
                    // extra; a result of "3" selects mDevicesArray entry 3.
                    int which = Integer.parseInt(data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
                    String info = mDevicesArray.get(which);
                    // A MAC address is six two-digit hex pairs joined by five colons, 17
                    // characters, so the last 17 characters of the entry are taken as the address.
                    String address = info.substring(info.length() - 17);
                    Log.e(TAG, "startDiscovery DeviceListActivity startActivityForResult RESULT_OK:"+info+"-macaddress:"+address);
                    BluetoothDevice device = mAdapter.getRemoteDevice(address);
                    connect(device);
                    // Set after connect() has started the ConnectThread, marking this side as the
                    // initiator.
                    mIsStarter =1;
                }
                else if (resultCode == 2 ||
                        resultCode == Activity.RESULT_CANCELED)
                {
                    Log.e(TAG, "startDiscovery DeviceListActivity startActivityForResult STATE_CANCELSELECTDEVICE");
                    setState(STATE_CANCELSELECTDEVICE);
                }
            }
        };
        Intent serverIntent = new Intent(context, DeviceListActivity.class);
        Log.e(TAG, "startDiscovery startActivityForResult DeviceListActivity");
        Android_Utils.getActivity().startActivityForResult(serverIntent, deviceCallback);
    }


    /**
     * Does nothing unless a socket is up (CONNECTREADY or CONNECTED). The thread reference is read
     * under the lock, and the write runs outside it so a blocking write does not hold the monitor.
     */
    public void send(byte[] out)
    {
        ConnectedThread r;
        synchronized (this)
        {
            if (mState != STATE_CONNECTED && mState != STATE_CONNECTREADY)
            {
                return;
            }
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Called from the incoming side's dialog; the ASCII text is what the outgoing side's
     * ConnectedThread compares, and this side moves to STATE_CONNECTED only if it is still waiting
     * in STATE_CONNECTREADY.
     */
    public void AcceptQueryConnect()
    {
        Log.e(TAG,"ACCEPT remote CONNECT");
        String str = "ACCEPT-CONNECT";
        byte[] reply = str.getBytes();
        send(reply);
        if (getState() == STATE_CONNECTREADY)
            setState(bluetoothservice.STATE_CONNECTED);
    }

    /**
     * Sends the refusal text, then restarts the listen chain; the open link is closed once that
     * chain reaches startDiscovery.
     */
    public void RejectQueryConnect()
    {
        Log.e(TAG,"REJECT remote CONNECT");
        String str = "REJECT-CONNECT";
        byte[] reply = str.getBytes();
        send(reply);
        start();
    }


    /**
     * Looks up the device by address and hands it to connect(BluetoothDevice).
     */
    public synchronized void connect(String macAddress)
    {
        BluetoothDevice device = mAdapter.getRemoteDevice(macAddress);
        if(device!=null)
        {
            connect(device);
        }
    }

    /**
     * Ignored for a null device, while already CONNECTING, or while a ConnectedThread exists;
     * otherwise starts a ConnectThread and enters STATE_CONNECTING.
     */
    public synchronized void connect(BluetoothDevice device)
    {
        if(device==null)
        {
            return;
        }
        if (mState == STATE_CONNECTING)
        {
            return;
        }
        if (mConnectedThread != null)
        {
            return;
        }
        Log.e(TAG, "connect to: " + device.getName() + "(" + device + ")");
        if (mState ==STATE_CONNECTING)
        {
            if (mConnectThread != null)
            {
                mConnectThread.cancel();
                mConnectThread = null;
            }
        }

        if (mConnectedThread != null)
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Shared end point of the incoming and outgoing paths: replaces any existing ConnectedThread
     * and enters STATE_CONNECTREADY, where the accept/reject reply is still pending.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
    {
        Log.e(TAG, "connected");
        if (mConnectedThread != null)
        {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        mConnectedThread = new ConnectedThread(socket);

        // Highest thread priority so incoming data is read promptly.
        mConnectedThread.setPriority(Thread.MAX_PRIORITY);



        mConnectedThread.start();
        setState(STATE_CONNECTREADY);

    }

    /**
     * Used for any read or write error on an open link.
     */
    private void connectionLost()
    {

        setState(STATE_CONNECTFAIL);
    }

    /**
     * Only a failure during STATE_CONNECTING changes the state here.
     */
    private void connectionFailed()
    {
        if(mState ==STATE_CONNECTING)
        {
            setState(STATE_CONNECTFAIL);
        }

    }

    /**
     * Called from ConnectedThread with the count from read and its 20-byte buffer; only the first
     * len bytes hold the new data.
     */
    public static native void RecvData(int len, byte[] buff);

    /**
     * Listens on an RFCOMM server socket and hands the first acceptable incoming socket to
     * connected().
     */
    private class AcceptThread extends Thread
    {
        private final BluetoothServerSocket mmServerSocket;

        @SuppressLint("MissingPermission")
        public AcceptThread()
        {
            BluetoothServerSocket tmp = null;
            try
            {
                // The insecure variant does not require an authenticated link key, so unpaired
                // devices can connect.
                tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e)
            {
                Log.e(TAG, "listen() failed", e);
            }
            // Left null when listening failed; run() then goes to STATE_CONNECTFAIL without
            // looping.
            mmServerSocket = tmp;


        }

        @SuppressLint("MissingPermission")
        public void run()
        {
            Log.e(TAG, "BEGIN mAcceptThread" + this);
            setName("AcceptThread");
            if (mmServerSocket == null)
            {
                setState(STATE_CONNECTFAIL);
                return;
            }

            BluetoothSocket socket = null;
            // Before Android O, every pass of the loop schedules a 25-second task that sets
            // STATE_CONNECTFAIL unless the state is STATE_CONNECTED by then.
            final Timer securityTimer = new Timer();
            // mState is read here without the lock; the loop ends once connected() has moved the
            // state to CONNECTREADY or CONNECTED.
            while (mState != STATE_CONNECTED && mState != STATE_CONNECTREADY)
            {
                try
                {
                   if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O)
                   {
                       securityTimer.schedule(new TimerTask()
                       {

                           @Override
                           public void run()
                           {
                               Log.e(TAG, "securityTimer trigger with staet : " + mState);
                               if (mState != STATE_CONNECTED)
                               {
                                   setState(STATE_CONNECTFAIL);
                               }
                           }
                       },25000);
                   }

                    // Blocks until a peer connects; cancel() closes the server socket, which makes
                    // accept throw, set STATE_CONNECTFAIL and end the loop.
                    socket = mmServerSocket.accept();
                } catch (IOException e)
                {
                    Log.e(TAG, "accept() failed",e);

                    setState(STATE_CONNECTFAIL);
                    break;
                }

                if (socket == null)
                {
                    Log.e(TAG, "No accept any connect request!");
                    continue;
                }

                // The state check and the hand-off to connected() happen under the instance lock,
                // so connect() and stop() cannot change the state in between.
                synchronized (bluetoothservice.this)
                {
                    boolean isConnected=false;
                    switch (mState)
                    {
                        // An incoming socket is taken only while listening or while an outgoing
                        // connect is pending; the picker is told to close, the remote name is
                        // recorded, and an accept dialog is posted before the socket is handed on.
                        case STATE_LISTEN:
                        case STATE_CONNECTING:
                            if (DeviceListActivity.deviceListActivity != null)
                            {
                                DeviceListActivity.deviceListActivity.setFoxMsg(MESSAGE_STOP_DEVICELISTACTIVITY);
                            }

                            REMOTE_DEVICENAME = socket.getRemoteDevice().getName();
                            getInstance().context.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Activity activity = bluetoothservice.getInstance().context;
                                    String strQuery = activity.getResources().getText(R.string.query_connect).toString();
                                    String strYes = activity.getResources().getText(R.string.buttonyes).toString();
                                    String strNo = activity.getResources().getText(R.string.buttonno).toString();

                                    String strNotifyMessage = REMOTE_DEVICENAME + " " + strQuery;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    // Not cancelable, so the dialog closes only through a button
                                    // or a mapped key, and each of those sends a reply.
                                    builder.setMessage(strNotifyMessage).setCancelable(false)
                                            .setOnKeyListener(new DialogInterface.OnKeyListener()
                                            {
                                                @Override
                                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                                {
                                                    // Acting only on key release handles each press
                                                    // once; A, START, ENTER and 1 accept, B, SELECT,
                                                    // ESCAPE and 2 reject, and returning true consumes
                                                    // the key.
                                                    if (event.getAction() == KeyEvent.ACTION_UP)
                                                    {
                                                        if (keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_START ||
                                                                keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_1)
                                                        {
                                                            bluetoothservice.getInstance().AcceptQueryConnect();
                                                            dialog.cancel();
                                                            return true;
                                                        }
                                                        else if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT ||
                                                                keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_2)
                                                        {
                                                            bluetoothservice.getInstance().RejectQueryConnect();
                                                            dialog.cancel();
                                                            return true;
                                                        }
                                                    }
                                                    return false;
                                                }
                                            })
                                            .setPositiveButton(strYes, new DialogInterface.OnClickListener()
                                            {
                                                // AlertDialog dismisses itself after a button click,
                                                // so this handler only sends the acceptance.
                                                public void onClick(final DialogInterface dialog, final int id)
                                                {
                                                    bluetoothservice.getInstance().AcceptQueryConnect();
                                                }
                                            })
                                            .setNegativeButton(strNo, new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(final DialogInterface dialog, final int id)
                                                {
                                                    bluetoothservice.getInstance().RejectQueryConnect();
                                                    dialog.cancel();
                                                }
                                            });
                                    builder.show();
                                }
                            });


                            // Must be set before connected() because ConnectedThread copies it in
                            // its constructor; true makes that thread ignore the handshake text.
                            mIncomingConnection = true;
                            connected(socket, socket.getRemoteDevice());
                            isConnected =true;
                            break;
                        // In every other state the extra socket is closed and the loop goes back
                        // to accept.
                        case STATE_NONE:
                        case STATE_CONNECTREADY:
                        case STATE_CONNECTED:
                        default:
                            try
                            {
                                socket.close();
                            } catch (IOException e)
                            {
                                Log.e(TAG, "Could not close unwanted socket", e);
                            }
                            break;
                    }
                    // After a hand-off the loop ends and the thread finishes; otherwise it keeps
                    // accepting.
                    if(!isConnected)
                    {
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }
            }
            Log.i(TAG, "END mAcceptThread");

        }

        /**
         * Closing the server socket unblocks accept() in run().
         */
        public void cancel()
        {
            Log.e(TAG, "cancel " + this);
            try
            {
                if (mmServerSocket != null)
                    mmServerSocket.close();
            } catch (IOException e)
            {
                Log.e(TAG, "close() of server failed", e);
            }
        }
    }

    /**
     * Opens an outgoing RFCOMM socket to the chosen device and hands it to connected() on success.
     */
    private class ConnectThread extends Thread
    {
        private BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice device)
        {
            mmDevice = device;
            try
            {
                // On failure mmSocket stays null, and run() then goes straight to
                // STATE_CONNECTFAIL.
                mmSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        @SuppressLint("MissingPermission")
        public void run()
        {
            Log.i(TAG, "BEGIN mConnectThread");
            setName("ConnectThread");




            // An ongoing device discovery slows a connection attempt, so it is stopped first.
            mAdapter.cancelDiscovery();

            if(mmSocket ==null)
            {
                 setState(STATE_CONNECTFAIL);
                return;
            }
            try
            {
                // Blocks until the peer accepts or the attempt fails; cancel() closing the socket
                // also ends it with an exception.
                mmSocket.connect();
            }
            catch (Exception e) {
                connectionFailed();
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    Log.e(TAG, "unable to close() socket during connection failure", e2);
                }
                setState(STATE_CONNECTFAIL);
                return;
            }


            // Clearing the field under the lock stops a later stop() or connect() from closing the
            // socket now owned by the connection, and the false flag makes ConnectedThread wait
            // for the peer's reply.
            synchronized (bluetoothservice.this) {
                mConnectThread = null;
                mIncomingConnection = false;
            }
            // connected() is itself synchronized, so it runs outside the block above.
            connected(mmSocket, mmDevice);

        }

        /**
         * Closing the socket makes a blocked connect() in run() throw.
         */
        public void cancel() {
            try {
                if(mmSocket!=null) {
                    mmSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Owns the open socket: reads incoming data in run() and writes outgoing data for send() on
     * the caller's thread.
     */
    private class ConnectedThread extends Thread
    {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private final boolean mmIncoming;

        public ConnectedThread(BluetoothSocket socket)
        {

            Log.e(TAG, "create ConnectedThread");
            mmSocket = socket;
            // Copied here because the shared flag is overwritten by the next connection attempt.
            mmIncoming = mIncomingConnection;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            setName("ConnectedThread");
            try
            {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e)
            {
                // On failure the stream fields stay null, and the first read throws; that is
                // caught in run() and reported through connectionLost().
                Log.e(TAG, "temp sockets not created", e);
            }
            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run()
        {
            Log.i(TAG, "BEGIN mConnectedThread");
            // Twenty bytes is enough for the 14-character handshake texts, ACCEPT-CONNECT and
            // REJECT-CONNECT.
            byte[] buffer = new byte[20];
            int bytes;

            while (true)
            {
                try
                {


                    // Blocks until data arrives; the state is checked only after the read, so
                    // bytes received before STATE_CONNECTED go to the handshake branch or are
                    // dropped.
                    bytes = mmInStream.read(buffer);
                    if (mState ==STATE_CONNECTED)
                    {
                        // Once both sides agreed, each read is passed on as raw bytes with its
                        // length.
                        RecvData(bytes,buffer);
                    }

                    else if(mState == bluetoothservice.STATE_CONNECTREADY && !mmIncoming)
                    {
                        // Only the outgoing side interprets text in STATE_CONNECTREADY; the reply
                        // must arrive whole in one read, compared ignoring case, and the incoming
                        // side drops any data in that state.
                        String str = new String(buffer, 0, bytes);
                        if (str.equalsIgnoreCase("ACCEPT-CONNECT"))
                        {
                            Log.e(TAG,"remote ACCEPT CONNECT");
                            setState(bluetoothservice.STATE_CONNECTED);
                        }
                        else if (str.equalsIgnoreCase("REJECT-CONNECT"))
                        {
                            Log.e(TAG,"remote REJECT CONNECT");
                            // A refusal restarts the listen chain and ends this reader; the socket
                            // is closed when that chain reaches startDiscovery.
                            bluetoothservice.this.start();
                            break;
                        }
                    }

                } catch (Exception e)
                {
                    // Any failure, including a socket closed by cancel(), ends the loop and sets
                    // STATE_CONNECTFAIL through connectionLost().
                    Log.e(TAG, "read buffer error,disconnected!", e);
                    connectionLost();
                    break;
                }

            }
        }


        /**
         * A failed write reports the link as lost, which sets STATE_CONNECTFAIL.
         */
        public void write(byte[] buffer) {
            try {

                mmOutStream.write(buffer);
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
                connectionLost();
            }
        }

        /**
         * Closing the socket makes the blocked read in run() throw, so that loop ends through
         * connectionLost().
         */
        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }


}
