/*
 * Wraps one BluetoothAdapter for the whole process. It turns the adapter on and off, scans, pairs,
 * and keeps at most one RFCOMM socket, with its output stream, as the current link. connectDevice
 * and the startServer accept loop each run on daemon threads and hand a socket to session, which
 * replaces the previous link and reads until the stream ends. socket, outputStream and
 * serverSocket are guarded by the instance lock. Every callback is posted through the main-looper
 * handler, and system broadcasts are forwarded to the one registered listener.
 */
package library.tools.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import library.EMChat.LogV;

/**
 * The app's Bluetooth helper (one per process) over the Android Bluetooth API: switching the
 * adapter, discovery, pairing, and one serial (SPP, RFCOMM) link to the robot, made by
 * connectDevice or taken by the server of startServer. Bytes are sent with write and arrive in
 * onReceiveData. Everything the registered BluetoothReceiverInterface hears comes on the main
 * thread; a link reports STATE_CONNECTED (args[0] is the device) then DATA_PREPARED, or
 * STATE_CONNECT_FAILED, and DATA_READ_FAILED when the robot side drops it.
 */
public class Bluetooth {
    private static final String TAG = "Bluetooth";
    /** The Serial Port Profile service the robot listens on. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Name published in the SDP record when startServer listens.
     */
    private static final String SERVICE_NAME = "WSHBluetooth";
    private static Bluetooth instance;

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Bound to the main looper, so every report and data callback reaches the listener on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, because it is read without the lock on the main thread while registration may
     * happen on other threads.
     */
    private volatile BluetoothReceiverInterface receiverInterface;
    private boolean receiverRegistered;
    /**
     * Read by connectDevice to decide whether to ask for pairing first.
     */
    private boolean isAutoPare;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    /**
     * Non-null while the server is listening; startServer uses this to refuse a second server.
     */
    private BluetoothServerSocket serverSocket;

    public enum State {
        STATE_CONNECT_FAILED, STATE_CONNECTED, DATA_PREPARED, STATE_SCAN_BEGIN, STATE_SCAN_END,
        STATE_ON, STATE_OFF, DATA_READ_FAILED
    }

    public interface BluetoothReceiverInterface {
        void onReceiveDevice(BluetoothDevice device);

        void onReceiveData(byte[] data);

        void onState(State state, Object... args);
    }

    private Bluetooth(Context context) {
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static synchronized Bluetooth getInstance(Context context) {
        // A new instance is made only when the application context differs, so all callers within
        // one app share the same link and listener.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Bluetooth(context);
        }
        return instance;
    }

    public boolean isSurport() {
        // A null default adapter means the device has no Bluetooth hardware; most methods then do
        // nothing.
        return adapter != null;
    }

    public boolean isBluetoothEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /** Turns Bluetooth on; off the main thread it also waits (5 s at most) until it is on. */
    public Bluetooth openBluetooth() {
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Polls every 100 ms, 50 times at most, so 5 seconds. The main thread skips the
                // wait and must listen for STATE_ON instead.
                for (int i = 0; i < 50 && !adapter.isEnabled(); i++) {
                    SystemClock.sleep(100);
                }
            }
        }
        return this;
    }

    /** Drops the link, stops the server and discovery, and turns Bluetooth off. */
    public void closeBluetooth() {
        // The link is closed first, so its session ends without reporting DATA_READ_FAILED,
        // because the socket field no longer matches.
        disconnectDevice();
        synchronized (this) {
            // Closing the server socket makes the blocked accept throw, which ends the accept loop
            // in startServer.
            close(serverSocket);
            serverSocket = null;
        }
        if (adapter != null) {
            adapter.cancelDiscovery();
            adapter.disable();
        }
    }

    public void setEnableBluetooth(boolean enable) {
        if (enable) {
            openBluetooth();
        } else {
            closeBluetooth();
        }
    }

    /** With auto pairing on, connectDevice first asks an unpaired device to pair. */
    public Bluetooth setIsAutoPare(boolean isAutoPare) {
        this.isAutoPare = isAutoPare;
        return this;
    }

    /** Starts discovery anew (found devices go to onReceiveDevice), or stops it. */
    public Bluetooth setDiscovery(boolean discovery) {
        if (adapter != null) {
            // Cancelling first restarts a scan that is already running instead of leaving it to
            // continue.
            adapter.cancelDiscovery();
            if (discovery) {
                adapter.startDiscovery();
            }
        }
        return this;
    }

    /** Makes this phone discoverable for the given seconds (0: always), or not at all for -1. */
    public Bluetooth setDiscoverableTime(int seconds) {
        if (adapter == null) {
            return this;
        }
        if (seconds < 0) {
            // Calls the hidden setScanMode through reflection; connectable but not discoverable
            // means paired devices can still reach this phone.
            invoke(adapter, "setScanMode", BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        } else if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            try {
                // The request screen is started from the application context, which is why
                // NEW_TASK is added. It is skipped when the phone is already discoverable.
                context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                        .putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                LogV.Log(TAG, "no discoverable request screen: " + e);
            }
        }
        return this;
    }

    /** Listens for the robot opening the link from its side. */
    public Bluetooth startServer() {
        final BluetoothServerSocket server;
        synchronized (this) {
            if (adapter == null || serverSocket != null) {
                return this;
            }
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SPP_UUID);
            } catch (IOException e) {
                LogV.Log(TAG, "server not started: " + e);
                return this;
            }
            // A local copy is kept so the accept loop goes on using this socket even after
            // closeBluetooth has cleared the field.
            server = serverSocket;
        }
        worker(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Blocks until the robot connects. Each accepted socket gets its own
                        // thread, and its session replaces whatever link was current.
                        final BluetoothSocket accepted = server.accept();
                        worker(new Runnable() {
                            @Override
                            public void run() {
                                session(accepted, accepted.getRemoteDevice());
                            }
                        });
                    }
                } catch (IOException e) {
                    LogV.Log(TAG, "server closed: " + e);
                }
            }
        });
        return this;
    }

    /** Only one listener is served; a new one replaces the last. */
    public synchronized void registerBlueToothReceiver(BluetoothReceiverInterface receiverInterface) {
        this.receiverInterface = receiverInterface;
        // The system receiver is registered once only; later calls just swap the listener.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(systemReceiver, filter);
            receiverRegistered = true;
        }
    }

    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read once into a local, so a listener replaced during this broadcast gets no half of
            // it.
            BluetoothReceiverInterface listener = receiverInterface;
            if (listener == null) {
                return;
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    listener.onReceiveDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                listener.onState(State.STATE_SCAN_BEGIN);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                listener.onState(State.STATE_SCAN_END);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only the final ON and OFF states are passed on; TURNING_ON and TURNING_OFF are
                // dropped.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    listener.onState(State.STATE_ON);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    listener.onState(State.STATE_OFF);
                }
            }
        }
    };

    /** A mutable copy of the paired devices. */
    public List<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        // A null set from the adapter becomes an empty list, so callers never get null.
        return bonded == null ? new ArrayList<BluetoothDevice>() : new ArrayList<>(bonded);
    }

    public void unPairDevice(BluetoothDevice device) {
        // removeBond is hidden from the SDK, so it is called by reflection; a failure is only
        // logged.
        invoke(device, "removeBond");
    }

    /** The device of a textual address such as 00:11:22:AA:BB:CC, or null when it is no address. */
    public BluetoothDevice getRemoteDevice(String address) {
        if (adapter == null || address == null) {
            return null;
        }
        // checkBluetoothAddress accepts only uppercase hex, so "00:11:22:aa:bb:cc" passes only
        // after it is uppercased.
        String mac = address.toUpperCase(Locale.US);
        return BluetoothAdapter.checkBluetoothAddress(mac) ? adapter.getRemoteDevice(mac) : null;
    }

    /** This phone's Bluetooth address, or "" when there is none. */
    public String getAddress() {
        String address = adapter == null ? null : adapter.getAddress();
        return address == null ? "" : address;
    }

    /** Opens the serial link to the device on a worker thread. */
    public void connectDevice(final BluetoothDevice device) {
        if (adapter == null || device == null) {
            return;
        }
        // Discovery running during a connect slows the connection, so it is stopped before
        // connecting.
        adapter.cancelDiscovery();
        if (isAutoPare && device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // createBond only starts pairing and returns at once; connect below may trigger or
            // wait on the pairing dialog.
            invoke(device, "createBond");
        }
        worker(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket linked = null;
                try {
                    linked = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // connect blocks until the link is made or fails, which is why it runs on a
                    // worker thread.
                    linked.connect();
                } catch (IOException e) {
                    LogV.Log(TAG, "connect failed: " + e);
                    // Closes a socket that was created but failed to connect; close accepts null
                    // when creation itself failed.
                    close(linked);
                    report(State.STATE_CONNECT_FAILED);
                    return;
                }
                session(linked, device);
            }
        });
    }

    /** Makes the socket the link, then reads from it until it drops. */
    private void session(BluetoothSocket linked, BluetoothDevice device) {
        // Closes the old link first. Its session thread then gets an IOException from read and
        // stops.
        disconnectDevice();
        InputStream in;
        synchronized (this) {
            try {
                in = linked.getInputStream();
                // Both streams are taken under the lock together with setting socket, so write
                // never sees an output stream from a different socket than the current link.
                outputStream = linked.getOutputStream();
            } catch (IOException e) {
                close(linked);
                report(State.STATE_CONNECT_FAILED);
                return;
            }
            socket = linked;
        }
        // The two reports are posted in order, so the listener always gets STATE_CONNECTED before
        // DATA_PREPARED.
        report(State.STATE_CONNECTED, device);
        report(State.DATA_PREPARED);
        byte[] buffer = new byte[1024];
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // A copy of just the bytes read, e.g. 5 of the 1024, because the buffer is
                // overwritten by the next read before the main thread runs the post.
                final byte[] data = Arrays.copyOf(buffer, read);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (receiverInterface != null) {
                            receiverInterface.onReceiveData(data);
                        }
                    }
                });
            }
        } catch (IOException e) {
            LogV.Log(TAG, "read ended: " + e);
        }
        synchronized (this) {
            // If another session or disconnectDevice has replaced or cleared the link, this
            // session ends silently, leaving the newer link open and reporting nothing.
            if (socket != linked) {
                return;
            }
        }
        disconnectDevice();
        // Reached only when the current link's stream ended or failed on its own.
        report(State.DATA_READ_FAILED);
    }

    public void write(byte[] data) {
        OutputStream out;
        synchronized (this) {
            // The stream is taken under the lock, but writing happens outside it, so a slow write
            // does not block connect or disconnect. If the link closes meanwhile, the write throws
            // and is logged.
            out = outputStream;
        }
        if (out == null) {
            LogV.Log(TAG, "not connected, nothing written");
            return;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            LogV.Log(TAG, "write failed: " + e);
        }
    }

    public void disconnectDevice() {
        BluetoothSocket linked;
        synchronized (this) {
            // Fields are cleared under the lock and the socket is closed outside it. Closing makes
            // the session's read end.
            linked = socket;
            socket = null;
            outputStream = null;
        }
        close(linked);
    }

    private void report(final State state, final Object... args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (receiverInterface != null) {
                    // The listener is read when the post runs, not when it was queued, so a
                    // listener registered in between receives the event.
                    receiverInterface.onState(state, args);
                }
            }
        });
    }

    private static void worker(Runnable runnable) {
        Thread thread = new Thread(runnable, TAG);
        // Daemon threads do not keep the process alive, even while blocked in accept, connect or
        // read.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Tolerates null and logs close errors, so cleanup paths never throw.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogV.Log(TAG, "close failed: " + e);
            }
        }
    }

    /** Calls a Bluetooth method that the SDK hides (pairing, scan mode). */
    private static void invoke(Object target, String method, int... args) {
        try {
            // Only zero-argument or single-int methods are supported; extra ints after the first
            // are ignored.
            if (args.length == 0) {
                target.getClass().getMethod(method).invoke(target);
            } else {
                target.getClass().getMethod(method, int.class).invoke(target, args[0]);
            }
        } catch (Exception e) {
            LogV.Log(TAG, method + " failed: " + e);
        }
    }
}
