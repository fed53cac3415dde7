package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the beacon SDK's manager (Bluetooth beacons can't be had here). The beacons in
 * range of the phone are the ones given to setBeaconsInRange. A connected manager reports, on the
 * main thread, the beacons of each region it ranges, and the entry into and the exit from each
 * region it monitors as those beacons come and go.
 */
public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region);

        void onExitedRegion(Region region);
    }

    private static final List<Beacon> beaconsInRange = new ArrayList<>();
    private static final List<BeaconManager> connected = new ArrayList<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RangingListener rangingListener;
    private MonitoringListener monitoringListener;
    private final List<Region> ranged = new ArrayList<>();
    /** Each monitored region, and whether the phone is inside it. */
    private final Map<Region, Boolean> monitored = new LinkedHashMap<>();

    public BeaconManager(Context context) {
        this.context = context;
    }

    /** The beacons the phone now hears; each connected manager reports what changed. */
    public static void setBeaconsInRange(List<Beacon> beacons) {
        beaconsInRange.clear();
        beaconsInRange.addAll(beacons);
        for (BeaconManager manager : new ArrayList<>(connected)) {
            manager.scan();
        }
    }

    public boolean hasBluetooth() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void connect(ServiceReadyCallback callback) {
        connected.add(this);
        callback.onServiceReady();
    }

    public void disconnect() {
        connected.remove(this);
        ranged.clear();
        monitored.clear();
    }

    /** Scans report at once here, whatever the periods. */
    public void setForegroundScanPeriod(long scanMillis, long waitMillis) {
    }

    public void setBackgroundScanPeriod(long scanMillis, long waitMillis) {
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void startRanging(Region region) {
        ranged.add(region);
        scan();
    }

    public void stopRanging(Region region) {
        ranged.remove(region);
    }

    public void startMonitoring(Region region) {
        monitored.put(region, false);
        scan();
    }

    public void stopMonitoring(Region region) {
        monitored.remove(region);
    }

    /** Reports, after what runs now, what the phone hears for the regions then ranged and monitored. */
    private void scan() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
    }

    private void report() {
        for (Region region : new ArrayList<>(ranged)) {
            if (rangingListener != null && ranged.contains(region)) {
                rangingListener.onBeaconsDiscovered(region, Collections.unmodifiableList(beaconsOf(region)));
            }
        }
        for (Region region : new ArrayList<>(monitored.keySet())) {
            boolean inside = !beaconsOf(region).isEmpty();
            Boolean wasInside = monitored.get(region);
            if (wasInside == null || wasInside == inside) {
                continue;
            }
            monitored.put(region, inside);
            if (monitoringListener != null && inside) {
                monitoringListener.onEnteredRegion(region);
            } else if (monitoringListener != null) {
                monitoringListener.onExitedRegion(region);
            }
        }
    }

    private static List<Beacon> beaconsOf(Region region) {
        List<Beacon> beacons = new ArrayList<>();
        for (Beacon beacon : beaconsInRange) {
            if (region.contains(beacon)) {
                beacons.add(beacon);
            }
        }
        return beacons;
    }
}
