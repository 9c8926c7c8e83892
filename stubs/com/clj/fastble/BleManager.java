/*
 * Stand-in for FastBle (com.clj.fastble, not served by any registry): talks to the simulated
 * GaitPro module (package simdevice) instead of a radio. Only the members the app calls.
 * BleManager: scans for the simulated modules in range, holds one link per connected module,
 * passes written bytes to the module's UART RX characteristic (...0002) and hands each frame
 * the module sends on its TX characteristic (...0003) to the notify callback registered for
 * that characteristic. Every callback is delivered on the main looper. Standing in for the
 * radio, it also sends the system broadcasts a link loss or an adapter switch brings
 * (ACTION_ACL_DISCONNECTED, BluetoothAdapter.ACTION_STATE_CHANGED).
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import simdevice.GaitProModule;

public class BleManager {
    private static final String UART_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String UART_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String UART_NOTIFY = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    private static final int SPLIT_WRITE_NUM = 20;
    private static final long SCAN_TIMEOUT_MS = 10000;
    private static final long ADVERTISING_INTERVAL_MS = 250;
    private static final long LINK_SETUP_MS = 100;
    private static final long CONNECT_TIMEOUT_MS = 10000;
    private static final long MTU_EXCHANGE_MS = 20;
    private static final int STATUS_PEER_TERMINATED = 19;

    private static final BleManager INSTANCE = new BleManager();

    private Context context;
    private BluetoothAdapter adapter;
    private Handler mainHandler;
    private List<GaitProModule> modulesInRange = new ArrayList<>();
    private final Map<String, Link> links = new LinkedHashMap<>();

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable advertisingTick = this::advertisingTick;
    private final Runnable scanTimeout = this::cancelScan;

    /** One connected module: its device, the GATT object the system handed out and the subscriptions. */
    private static class Link {
        final BleDevice device;
        final BluetoothGatt gatt;
        final GaitProModule module;
        final BleGattCallback callback;
        final Map<String, BleNotifyCallback> notifyCallbacks = new HashMap<>();

        Link(BleDevice device, BluetoothGatt gatt, GaitProModule module, BleGattCallback callback) {
            this.device = device;
            this.gatt = gatt;
            this.module = module;
            this.callback = callback;
        }
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** Binds to the application and places the simulated modules in range; earlier links and scans are gone. */
    public void init(Application app) {
        if (mainHandler != null)
            mainHandler.removeCallbacksAndMessages(null);
        context = app;
        adapter = BluetoothAdapter.getDefaultAdapter();
        mainHandler = new Handler(Looper.getMainLooper());
        links.clear();
        scanState = BleScanState.STATE_IDLE;
        scanCallback = null;
        scanResults.clear();
        modulesInRange = GaitProModule.nearby();
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
            sendStateChanged(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF);
        }
    }

    /** Turning the adapter off ends the scan and every link, as the system does. */
    public void disableBluetooth() {
        if (adapter != null && adapter.isEnabled()) {
            cancelScan();
            for (Link link : new ArrayList<>(links.values())) {
                links.remove(link.device.getMac());
                link.module.disconnect();
                closeLink(link, false);
            }
            adapter.disable();
            sendStateChanged(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON);
        }
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    public void scan(BleScanCallback callback) {
        if (!isBlueEnable() || scanState == BleScanState.STATE_SCANNING) {
            mainHandler.post(() -> callback.onScanStarted(false));
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = callback;
        scanResults.clear();
        mainHandler.post(() -> callback.onScanStarted(true));
        mainHandler.postDelayed(advertisingTick, ADVERTISING_INTERVAL_MS);
        mainHandler.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
    }

    /** Every advertising interval each module that is on and not connected is seen once. */
    private void advertisingTick() {
        if (scanState != BleScanState.STATE_SCANNING)
            return;
        for (GaitProModule module : modulesInRange) {
            if (!module.isAdvertising())
                continue;
            BleDevice bleDevice = new BleDevice(adapter.getRemoteDevice(module.getMac()), module.getName());
            scanCallback.onLeScan(bleDevice);
            boolean seen = false;
            for (BleDevice d : scanResults)
                if (d.getMac().equals(bleDevice.getMac()))
                    seen = true;
            if (!seen) {
                scanResults.add(bleDevice);
                scanCallback.onScanning(bleDevice);
            }
        }
        mainHandler.postDelayed(advertisingTick, ADVERTISING_INTERVAL_MS);
    }

    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING)
            return;
        mainHandler.removeCallbacks(advertisingTick);
        mainHandler.removeCallbacks(scanTimeout);
        scanState = BleScanState.STATE_IDLE;
        final BleScanCallback callback = scanCallback;
        final List<BleDevice> result = new ArrayList<>(scanResults);
        scanCallback = null;
        mainHandler.post(() -> callback.onScanFinished(result));
    }

    /**
     * Connects to the module with this MAC. The link is up after a short setup time; a module
     * that is off, out of range or already linked lets the attempt time out.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        final BleDevice bleDevice = new BleDevice(adapter.getRemoteDevice(mac), nameOf(mac));
        if (!isBlueEnable()) {
            mainHandler.post(() -> callback.onConnectFail(bleDevice, new BleException("Bluetooth not enable!")));
            return null;
        }
        mainHandler.post(callback::onStartConnect);
        // The system GATT is opened here with an empty callback, so none of its events reach the
        // app; link state comes only from the simulated module, unlike FastBle, which drives the
        // BleGattCallback from these GATT events.
        final BluetoothGatt gatt = bleDevice.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
        });
        mainHandler.postDelayed(() -> {
            final GaitProModule module = moduleOf(mac);
            final Link link = new Link(bleDevice, gatt, module, callback);
            if (isBlueEnable() && module != null
                    && module.connect(frame -> onModuleFrame(link, frame), () -> onModuleLost(link))) {
                links.put(mac, link);
                callback.onConnectSuccess(bleDevice, gatt, BluetoothGatt.GATT_SUCCESS);
            } else {
                mainHandler.postDelayed(() -> {
                    gatt.close();
                    callback.onConnectFail(bleDevice, new BleException("Timeout Exception Occurred!"));
                }, CONNECT_TIMEOUT_MS - LINK_SETUP_MS);
            }
        }, LINK_SETUP_MS);
        return gatt;
    }

    /**
     * The priority is ignored in this stub, which returns true for any connected device, while
     * FastBle passes it to BluetoothGatt.requestConnectionPriority and returns that call's result.
     */
    public boolean requestConnectionPriority(BleDevice bleDevice, int connectionPriority) {
        return linkOf(bleDevice) != null;
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        final Link link = linkOf(bleDevice);
        String error = null;
        if (mtu > 512)
            error = "requiredMtu should lower than 512 !";
        else if (mtu < 23)
            error = "requiredMtu should higher than 23 !";
        else if (link == null)
            error = "This device is not connected!";
        if (error != null) {
            final BleException exception = new BleException(error);
            mainHandler.post(() -> callback.onSetMTUFailure(exception));
            return;
        }
        mainHandler.postDelayed(() -> {
            if (links.get(link.device.getMac()) == link)
                callback.onMtuChanged(link.module.exchangeMtu(mtu));
            else
                callback.onSetMTUFailure(new BleException("This device is not connected!"));
        }, MTU_EXCHANGE_MS);
    }

    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, BleNotifyCallback callback) {
        final Link link = linkOf(bleDevice);
        if (link == null) {
            mainHandler.post(() -> callback.onNotifyFailure(new BleException("This device not connect!")));
        } else if (!isUart(uuid_service, uuid_notify, UART_NOTIFY)) {
            mainHandler.post(() -> callback.onNotifyFailure(new BleException("this characteristic not support notify!")));
        } else {
            link.notifyCallbacks.put(key(uuid_notify), callback);
            mainHandler.post(callback::onNotifySuccess);
        }
    }

    public boolean stopNotify(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        final Link link = linkOf(bleDevice);
        if (link == null || !isUart(uuid_service, uuid_notify, UART_NOTIFY))
            return false;
        link.notifyCallbacks.remove(key(uuid_notify));
        return true;
    }

    /** Drops the callback registered for this notify characteristic. */
    public void removeNotifyCallback(BleDevice bleDevice, String uuid_notify) {
        final Link link = linkOf(bleDevice);
        if (link != null)
            link.notifyCallbacks.remove(key(uuid_notify));
    }

    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, BleWriteCallback callback) {
        write(bleDevice, uuid_service, uuid_write, data, true, callback);
    }

    /** With split, data longer than 20 bytes goes out in packets of 20, each acknowledged on its own. */
    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data, boolean split,
                      BleWriteCallback callback) {
        final Link link = linkOf(bleDevice);
        String error = null;
        if (data == null)
            error = "data is Null!";
        else if (link == null)
            error = "This device not connect!";
        else if (!isUart(uuid_service, uuid_write, UART_WRITE))
            error = "this characteristic not support write!";
        else if (data.length == 0)
            error = "the data to be written is empty";
        if (error != null) {
            final BleException exception = new BleException(error);
            mainHandler.post(() -> callback.onWriteFailure(exception));
            return;
        }
        final List<byte[]> packets = new ArrayList<>();
        if (split && data.length > SPLIT_WRITE_NUM) {
            for (int i = 0; i < data.length; i += SPLIT_WRITE_NUM)
                packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + SPLIT_WRITE_NUM)));
        } else {
            packets.add(data.clone());
        }
        for (int i = 0; i < packets.size(); i++) {
            final int current = i + 1;
            final byte[] packet = packets.get(i);
            mainHandler.post(() -> {
                if (links.get(link.device.getMac()) != link) {
                    callback.onWriteFailure(new BleException("This device not connect!"));
                    return;
                }
                link.module.receive(packet);
                callback.onWriteSuccess(current, packets.size(), packet);
            });
        }
    }

    public void disconnect(BleDevice bleDevice) {
        final Link link = linkOf(bleDevice);
        if (link == null)
            return;
        links.remove(link.device.getMac());
        link.module.disconnect();
        closeLink(link, true);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return linkOf(bleDevice) != null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Link link : links.values())
            devices.add(link.device);
        return devices;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        final Link link = linkOf(bleDevice);
        return link == null ? null : link.gatt;
    }

    /** A frame the module sent on its TX characteristic: one notification, if the app subscribed. */
    private void onModuleFrame(Link link, byte[] frame) {
        final BleNotifyCallback callback = link.notifyCallbacks.get(key(UART_NOTIFY));
        if (callback != null && links.get(link.device.getMac()) == link)
            mainHandler.post(() -> callback.onCharacteristicChanged(frame));
    }

    /** The module dropped the link (it was shut down). */
    private void onModuleLost(Link link) {
        if (links.get(link.device.getMac()) == link) {
            links.remove(link.device.getMac());
            closeLink(link, false);
        }
    }

    private void closeLink(Link link, boolean active) {
        link.gatt.disconnect();
        link.gatt.close();
        mainHandler.post(() -> link.callback.onDisConnected(active, link.device, link.gatt,
                active ? BluetoothGatt.GATT_SUCCESS : STATUS_PEER_TERMINATED));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, link.device.getDevice()));
    }

    private void sendStateChanged(int state, int previousState) {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previousState));
    }

    private Link linkOf(BleDevice bleDevice) {
        return bleDevice == null ? null : links.get(bleDevice.getMac());
    }

    private GaitProModule moduleOf(String mac) {
        for (GaitProModule module : modulesInRange)
            if (module.getMac().equalsIgnoreCase(mac))
                return module;
        return null;
    }

    /** The name the system remembers for a device it has seen advertising. */
    private String nameOf(String mac) {
        GaitProModule module = moduleOf(mac);
        return module == null ? null : module.getName();
    }

    private static boolean isUart(String uuid_service, String uuid_characteristic, String characteristic) {
        return key(uuid_service).equals(UART_SERVICE) && key(uuid_characteristic).equals(characteristic);
    }

    private static String key(String uuid) {
        return uuid.toLowerCase(Locale.ROOT);
    }
}
