/*
 * Drives the game's bluetoothservice singleton through listening, device picking, the connection
 * handshake, data both ways, link loss and refusals, with the test acting as the peer phone
 * through Robolectric's Bluetooth shadows. startGame grants permissions, sets the adapter on or
 * off, bonds the peer and starts the game. startLink answers the discoverable request and builds
 * the picker from the intent the game started. returnToGame feeds the picker's result back to the
 * game. The handshake is the 14-byte text ACCEPT-CONNECT or REJECT-CONNECT. The service's socket
 * threads run off the main thread, so waitFor polls the state and then idles the main looper.
 */
package com.calvotor.sonic4episode2.bluetooth;

import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static android.Manifest.permission.BLUETOOTH_ADVERTISE;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.fenrovio.fox.bluetoothservice.STATE_CANCELSELECTDEVICE;
import static com.fenrovio.fox.bluetoothservice.STATE_CONNECTED;
import static com.fenrovio.fox.bluetoothservice.STATE_CONNECTFAIL;
import static com.fenrovio.fox.bluetoothservice.STATE_CONNECTREADY;
import static com.fenrovio.fox.bluetoothservice.STATE_LISTEN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvotor.sonic4episode2.GameRun;
import com.fenrovio.fox.DeviceListActivity;
import com.fenrovio.fox.FoxActivity_Core;
import com.fenrovio.fox.R;
import com.fenrovio.fox.bluetoothservice;
import com.fenrovio.fox.standin.FoxEngine;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The two-player link. The other phone is played by the test through Robolectric's Bluetooth shadows:
 * the pipes of the game's socket are the peer's ends of the RFCOMM link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-hdpi")
public class BluetoothTest {
    /**
     * Must be a valid MAC address for getRemoteDevice; the picker rows show it after the device
     * name.
     */
    private static final String PEER = "00:11:22:33:44:55";

    private ActivityController<FoxActivity_Core> game;
    private BluetoothAdapter adapter;
    private BluetoothDevice peer;
    /**
     * The singleton the game uses, read only after the game has started.
     */
    private bluetoothservice bt;

    /** A phone with Bluetooth on or off, paired with the peer, with the given permissions; the game started. */
    private void startGame(boolean on, String... granted) throws Exception {
        // the player has answered the start's own request (FoxActivity_Core.permissionArrays)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, BLUETOOTH, BLUETOOTH_ADMIN);
        // Permissions added by each test; with none, BLUETOOTH_CONNECT stays ungranted, which
        // refusedPermissionCancelsTheLink relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, bt.start asks to turn Bluetooth on rather than asking for
        // discoverability.
        shadowOf(adapter).setEnabled(on);
        peer = adapter.getRemoteDevice(PEER);
        shadowOf(peer).setName("Peer");
        // The single bonded device is what the picker lists, so its first row is the peer.
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
        GameRun.freshStatics(DeviceListActivity.class);
        game = GameRun.start();
        bt = bluetoothservice.getInstance();
    }

    @After
    public void end() {
        // game is still null if startGame threw before the game started, and the cleanup must not
        // fail then.
        if (game != null)
            GameRun.end(game);
    }

    /** The engine starts the link, the player lets the phone be seen: the game listens and opens the picker. */
    private ActivityController<DeviceListActivity> startLink() {
        bt.start();
        IntentForResult visible = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, visible.intent.getAction());
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        // For ACTION_REQUEST_DISCOVERABLE, Android reports the granted duration in seconds as the
        // result code, so 300 means the player agreed; the scan mode is set before the result so
        // the game sees the phone as discoverable.
        shadowOf(game.get()).receiveResult(visible.intent, 300, null);
        // Checked at once, with no waiting, right after the result is delivered.
        assertEquals(STATE_LISTEN, bt.getState());
        return openPicker();
    }

    private ActivityController<DeviceListActivity> openPicker() {
        IntentForResult pick = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Builds the picker from the intent the game started, so the picker gets the game's
        // extras; setup runs it through to resumed.
        return Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup();
    }

    /** The player picks the first device; the picker's result goes back to the game. */
    private void pickFirst(ActivityController<DeviceListActivity> picker) {
        // The device list is the first child of the first child of the content view; a change to
        // the picker's layout breaks this lookup.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Rows of bonded devices read as name, a newline, then the address.
        assertEquals("Peer\n" + PEER, list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        returnToGame(picker);
    }

    private void returnToGame(ActivityController<DeviceListActivity> picker) {
        // Only a picker that has finished itself, by a click or by back, has a result to pass on.
        assertTrue(picker.get().isFinishing());
        // Hands the game the picker's own result code and data, as if the picker had returned to
        // it.
        shadowOf(game.get()).receiveResult(picker.get().getIntent(), shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
    }

    /** The player answers the game's question whether to take the peer's connection. */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the work posted by the button run before the caller checks the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The peer asks the listening game for a link; the game's end of it. */
    private BluetoothSocket peerConnects() {
        // Reaches the server socket the accept thread listens on; deviceConnected gives that
        // listener the peer's connection and returns the game's end of it.
        BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(bt, "mAcceptThread"), "mmServerSocket");
        return shadowOf(server).deviceConnected(peer);
    }

    /** The game's end of the link it made with the peer. */
    private BluetoothSocket gameSocket() {
        // Valid only once a connected thread exists, that is after the state has reached
        // CONNECTREADY.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(bt, "mConnectedThread"), "mmSocket");
    }

    private static void peerSends(BluetoothSocket link, byte[] bytes) throws Exception {
        // Bytes written to the feeder are what the game's socket reads; flush makes them readable
        // at once.
        shadowOf(link).getInputStreamFeeder().write(bytes);
        shadowOf(link).getInputStreamFeeder().flush();
    }

    private static String peerReceives(BluetoothSocket link, int n) throws Exception {
        // Blocks until n bytes arrive, so n must match the message length, 14 for either handshake
        // text, or the read waits for more.
        return new String(shadowOf(link).getOutputStreamSink().readNBytes(n));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 s, before the assertion fails; the looper is
        // idled afterwards so UI work posted by the socket threads runs.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedDeviceIsConnectedAndDataCrossesBothWays() throws Exception {
        startGame(true, BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE);
        pickFirst(startLink());
        // The outgoing connection stops at CONNECTREADY until the peer answers the handshake.
        waitFor(() -> bt.getState() == STATE_CONNECTREADY);
        // 1 on the side that picked the device.
        assertEquals(1, bt.isStarter());
        BluetoothSocket link = gameSocket();
        assertEquals(PEER, link.getRemoteDevice().getAddress());

        // The peer's acceptance, which moves the game from CONNECTREADY to CONNECTED.
        peerSends(link, "ACCEPT-CONNECT".getBytes());
        waitFor(() -> bt.getState() == STATE_CONNECTED);
        bt.send(new byte[] {'h', 'i'});
        assertEquals("hi", peerReceives(link, 2));
        peerSends(link, new byte[] {1, 2, 3});
        waitFor(() -> FoxEngine.count("RecvData") == 1);
        // The engine gets the length and the bytes: 3 and {1, 2, 3}.
        assertArrayEquals(new Object[] {3, new byte[] {1, 2, 3}}, FoxEngine.last("RecvData"));
    }

    @Test
    public void incomingConnectionIsAskedAcceptedAndFailsWhenLost() throws Exception {
        startGame(true, BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE);
        ActivityController<DeviceListActivity> picker = startLink();
        BluetoothSocket link = peerConnects();
        waitFor(() -> bt.getState() == STATE_CONNECTREADY);
        // the picker closes without a choice, which leaves the incoming connection standing
        returnToGame(picker);
        // A picker result that carries no device leaves the incoming link in place.
        assertEquals(STATE_CONNECTREADY, bt.getState());

        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The question is the peer's name followed by the query_connect string.
        assertEquals("Peer " + game.get().getText(R.string.query_connect), shadowOf(ask).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // 14 is the length of ACCEPT-CONNECT, sent by the side that accepts.
        assertEquals("ACCEPT-CONNECT", peerReceives(link, 14));
        assertEquals(STATE_CONNECTED, bt.getState());
        // 0 on the side that took an incoming link.
        assertEquals(0, bt.isStarter());

        // the peer sends its last byte and goes out of reach: the game's read fails
        Thread last = new Thread(() -> {
            try {
                peerSends(link, new byte[] {9});
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        last.start();
        // Joining means the byte has been fully written before the test waits for the failure.
        last.join();
        waitFor(() -> bt.getState() == STATE_CONNECTFAIL);
        // The last byte is still delivered before the failed read ends the link: length 1, byte 9.
        assertArrayEquals(new Object[] {1, new byte[] {9}}, FoxEngine.last("RecvData"));
    }

    @Test
    public void refusedConnectionsGoBackToListeningAndBackingOutCancels() throws Exception {
        startGame(true, BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE);
        startLink();
        BluetoothSocket incoming = peerConnects();
        waitFor(() -> bt.getState() == STATE_CONNECTREADY);

        // the player says no to the peer
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Refusing an incoming link tells the peer REJECT-CONNECT and goes straight back to
        // listening.
        assertEquals("REJECT-CONNECT", peerReceives(incoming, 14));
        assertEquals(STATE_LISTEN, bt.getState());

        // the player asks the peer, which says no
        pickFirst(openPicker());
        waitFor(() -> bt.getState() == STATE_CONNECTREADY);
        peerSends(gameSocket(), "REJECT-CONNECT".getBytes());
        waitFor(() -> bt.getState() == STATE_LISTEN);
        // Handshake texts are not passed on to the engine as received data.
        assertEquals(0, FoxEngine.count("RecvData"));

        // the player backs out of the picker
        ActivityController<DeviceListActivity> picker = openPicker();
        // Backing out finishes the picker with no device, which the game takes as cancelling the
        // link.
        picker.get().onBackPressed();
        returnToGame(picker);
        assertEquals(STATE_CANCELSELECTDEVICE, bt.getState());
    }

    @Test
    public void afterRefusingAPeerTheGameListensForTheNextOne() throws Exception {
        startGame(true, BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE);
        startLink();
        peerConnects();
        waitFor(() -> bt.getState() == STATE_CONNECTREADY);
        // the player answers after the first listener has handed the link on and ended
        Thread listener = ReflectionHelpers.getField(bt, "mAcceptThread");
        // Waiting for the accept thread to end makes the refusal come after it has handed on the
        // link, the case where the game must start a new listener.
        waitFor(() -> !listener.isAlive());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(STATE_LISTEN, bt.getState());

        // peerConnects reads mAcceptThread again, so it reaches the listener started after the
        // refusal.
        BluetoothSocket again = peerConnects();
        waitFor(() -> bt.getState() == STATE_CONNECTREADY);
        assertEquals(again, gameSocket());
    }

    @Test
    public void refusedPermissionCancelsTheLink() throws Exception {
        startGame(true);
        bt.start();
        PermissionsRequest request = shadowOf(game.get()).getLastRequestedPermission();
        // With BLUETOOTH_CONNECT ungranted, start asks for that permission alone.
        assertArrayEquals(new String[] {BLUETOOTH_CONNECT}, request.requestedPermissions);
        // The denial is passed straight to the activity's permission callback.
        game.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(STATE_CANCELSELECTDEVICE, bt.getState());
    }

    @Test
    public void bluetoothOffIsTurnedOnOnlyWhenThePlayerAgrees() throws Exception {
        // the phone's system screen that asks to turn Bluetooth on
        ComponentName system = new ComponentName("com.android.settings", "com.android.settings.bluetooth.RequestPermissionActivity");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(system);
        IntentFilter asks = new IntentFilter(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        asks.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers the system screen for ACTION_REQUEST_ENABLE with CATEGORY_DEFAULT, so the
        // enable request resolves to an activity.
        shadowOf(pm).addIntentFilterForActivity(system, asks);
        startGame(false, BLUETOOTH_CONNECT, BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE);

        bt.start();
        IntentForResult enable = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(game.get()).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        // Refusing to turn Bluetooth on cancels the link, the same end state as a refused
        // permission.
        assertEquals(STATE_CANCELSELECTDEVICE, bt.getState());

        bt.start();
        enable = shadowOf(game.get()).getNextStartedActivityForResult();
        // The adapter is turned on before the OK result arrives, as the system screen would have
        // done; the game then goes on to ask for discoverability.
        shadowOf(adapter).setEnabled(true);
        shadowOf(game.get()).receiveResult(enable.intent, Activity.RESULT_OK, new Intent());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
                shadowOf(game.get()).getNextStartedActivityForResult().intent.getAction());
    }
}
