/*
 * Stand-in for the Estimote SDK's BeaconManager (com.estimote.sdk), a device stand-in for the phone's Bluetooth LE
 * scanner. Whether the phone has Bluetooth LE and whether it is on are read from the Android device (its package
 * manager's features and its Bluetooth adapter); the beacons in range are whatever whoever drives the device gives
 * setBeaconsInRange. Monitoring scans once at start and then every scan period plus wait time, and tells the
 * listener when a region's beacons come into range or all leave it.
 */
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {
    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    private static volatile List<Beacon> beaconsInRange = new ArrayList<>();

    public static void setBeaconsInRange(Beacon... beacons) {
        beaconsInRange = new ArrayList<>(Arrays.asList(beacons));
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Region, Boolean> monitored = new LinkedHashMap<>();
    private long scanPeriodMillis = 5000, waitTimeMillis = 25000;
    private boolean ready;
    private MonitoringListener monitoringListener;

    private final Runnable scan = new Runnable() {
        public void run() {
            List<Beacon> around = beaconsInRange;
            for (Map.Entry<Region, Boolean> entry : monitored.entrySet()) {
                List<Beacon> inRegion = new ArrayList<>();
                for (Beacon beacon : around) if (entry.getKey().contains(beacon)) inRegion.add(beacon);
                boolean inside = !inRegion.isEmpty();
                if (inside == entry.getValue()) continue;
                entry.setValue(inside);
                if (monitoringListener == null) continue;
                if (inside) monitoringListener.onEnteredRegion(entry.getKey(), inRegion);
                else monitoringListener.onExitedRegion(entry.getKey());
            }
            handler.postDelayed(this, scanPeriodMillis + waitTimeMillis);
        }
    };

    public BeaconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean hasBluetooth() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }

    public void connect(final ServiceReadyCallback callback) {
        handler.post(new Runnable() {
            public void run() {
                ready = true;
                callback.onServiceReady();
            }
        });
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void startMonitoring(Region region) throws RemoteException {
        if (!ready) throw new RemoteException("BeaconManager is not connected");
        monitored.put(region, false);
        handler.removeCallbacks(scan);
        handler.post(scan);
    }
}
