/*
 * Single shared coordinator between the platform's Bluetooth detectors and the app. startScan
 * picks a detector by Android version and manufacturer and registers this object as its callback.
 * Each detection arrives in iBeaconDetected, which applies the device RSSI offset, decrypts the
 * beacon id, updates that beacon's BeaconRangingData and decides whether to notify the
 * BeaconDelegate. Scan start and stop are serialized on the instance monitor, while the beacon map
 * and the timestamps shifted by addMillis are guarded by the map's monitor. setAndroidContext
 * should come before startScan, since the detectors are built with that context.
 */
package evmedor.zaldatia.beacons;

import android.content.Context;
import android.os.Build;

import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import evmedor.zaldatia.ble.BeaconRangingData;
import evmedor.zaldatia.ble.BluetoothClassicDetector;
import evmedor.zaldatia.ble.IBeaconDetectorCallback;
import evmedor.zaldatia.ble.IBeaconDetectorParent;

public class ZaldatiaBeaconUtil  implements IBeaconDetectorCallback {
    private static final Logger log = Logger.getLogger(ZaldatiaBeaconUtil.class.getName());

    // #region Singleton pattern
    private static volatile ZaldatiaBeaconUtil instance;
    /**
     * Lock used only for creating the singleton, separate from the instance and map monitors.
     */
    private static Object instanceSemaphore = new Object();
    // #endregion

    private Context androidContext;
    /**
     * At most one of the two detectors is non-null after startScan, and both are null after
     * stopScan.
     */
    private IBeaconDetectorParent iBeaconDetector;
    private BluetoothClassicDetector bluetoothClassicDetector;

    private int rssiOffset = 0;
    private boolean isScanning = false;
    /**
     * Wall-clock millis of the last detection callback; stays 0 until markBluetoothAlive runs.
     */
    private long lastBluetoothAlive = 0;
    /**
     * Start times of the two most recent scans, oldest first, as kept by markBluetoothStarted.
     */
    private long[] lastScanStarted = new long[2];

    // passed on to the app together with each beacon notification
    private String backgroundmode;

    /**
     * Set only by startShortBackgroundScan; it is 0 until one has run.
     */
    private int scanDuration;

    /*
    how often we tell the app that the same beacon is nearby
    (besides an rssi high watermark)
    */
    private int _reportEverySeconds;

    // the last RSSI received, with the offset applied
    private int _lastRSSI;

    // track each beacon by its decrypted beacon id
    private TreeMap<Integer, BeaconRangingData> beaconDictionary = new TreeMap<Integer, BeaconRangingData>();
    /**
     * Millis of the last displayBeaconStatus call, used to limit those calls to about one per
     * second.
     */
    private long lastBeaconStatusDelegateUpdate = 0;

    private BeaconDelegate _beaconDelegate;
    private BeaconStatusDelegate _beaconStatusDelegate = null;


    /**
     * Private so that instances come only from getInstance; the default report interval and the
     * model-based RSSI offset are set here.
     */
    private ZaldatiaBeaconUtil() {
        _reportEverySeconds = 10 * 60; // 10 minutes
        setRSSIOffset(getGuessedRSSIOffset());
    }

    public void setRSSIOffset(int rssiOffset) {
        log.info("setting rssiOffset to " + rssiOffset);
        this.rssiOffset = rssiOffset;
    }

    /**
     * Mirrors the first two detector choices in startScan, plus one named model.
     */
    public boolean isDeviceAbleToDetectBeacons() {
        // ab API 18 ist Bluetooth LE drin
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return true;
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && "samsung".equalsIgnoreCase(Build.MANUFACTURER))
            return true;
        else if ("HTC ONE S".equalsIgnoreCase(Build.MODEL))
            return true;
        else
            return false;
    }

    /**
     * Only one model gets a correction, and the catch returns 0 if reading the build fields
     * throws.
     */
    private int getGuessedRSSIOffset() {
        try {
            // model specific RSSI correction
            if ("samsung".equalsIgnoreCase(Build.MANUFACTURER) && "gt-i9195".equalsIgnoreCase(Build.MODEL)) {
                return 12;
            }
        }
        catch(Throwable t)
        {
            // skip
        }
        return 0;
    }

    public void setReportEverySeconds(int reportEverySeconds) {
        this._reportEverySeconds = reportEverySeconds;
    }

    public void setBeaconDelegate(BeaconDelegate beaconDelegate_) {
        this._beaconDelegate = beaconDelegate_;
    }

    public BeaconDelegate getBeaconDelegate()
    {
        return this._beaconDelegate;
    }

    public void setBeaconStatusDelegate(BeaconStatusDelegate beaconStatusDelegate)
    {
        this._beaconStatusDelegate = beaconStatusDelegate;
    }

    public void setBackgroundmode(String _backgroundmode) { this.backgroundmode = _backgroundmode; }

    public String getBackgroundmode() {
        return backgroundmode;
    }

    public void setAndroidContext(Context context) {
        androidContext = context;
    }

    public int getScanDuration() {
        return scanDuration;
    }

    /**
     * Must be called with the map lock held. It adds and returns a fresh entry for an unknown id,
     * so lookups that must not create entries use beaconDictionary.get directly.
     */
    private BeaconRangingData getFromDictionary(int beaconId) {
        BeaconRangingData data;
        data = beaconDictionary.get(beaconId);
        if (data == null) {
            data = new BeaconRangingData();
            beaconDictionary.put(beaconId, data);
        }
        return data;
    }

    /**
     * Subtracts ms from the alive and scan-start timestamps, so later elapsed-time checks see that
     * much more time as passed; each ranging entry is handed the same amount through its own
     * addMillis. Example: with lastBluetoothAlive 30 s ago, addMillis(60000) makes it 90 s ago, so
     * hasBeenScanning(60) no longer counts it.
     */
    public void addMillis(int ms) {
        synchronized (beaconDictionary) {
            for (BeaconRangingData data: beaconDictionary.values())
                data.addMillis(ms);
            lastBluetoothAlive -= ms;
            for (int i = 0; i < lastScanStarted.length; i++)
                lastScanStarted[i] -= ms;
        }
    }

    /**
     * The status delegate is reset while the map lock is still held, so no detection can
     * repopulate the map in between.
     */
    public void forgetAllBeacons() {
        synchronized (beaconDictionary) {
            log.fine(String.format("forgetAllBeacons called, forgetting %d entries",
                    beaconDictionary.size()));
            beaconDictionary.clear();
            if (_beaconStatusDelegate != null)
                _beaconStatusDelegate.resetCollections();
        }
    }

    /**
     * Creates the entry if the beacon is unknown. The flag stops reports triggered by a rising
     * RSSI, and iBeaconDetected clears it once _reportEverySeconds have passed since the last
     * report.
     */
    public void noMoreCallbackEventsForBeacon(int beaconId) {
        synchronized (beaconDictionary) {
            log.fine(String.format("noMoreCallbackEventsForBeacon called for beacon %d, blocked for %d seconds",
                    beaconId, _reportEverySeconds));
            BeaconRangingData data = getFromDictionary(beaconId);
            data.setNoMoreCallbacks(true);
        }
    }

    public int getLastRSSI() {
        return _lastRSSI;
    }

    public boolean isBluetoothSmartSupported() {
        return true;
    }

    /**
     * similar to startScan, but uses a timed thread, and then stops scan in background
     * after X seconds (is ignored if there is some scan already happening right now,
     * e.g. from a user calling startScan)
     */
    public synchronized void startShortBackgroundScan() {
        // Returning here leaves the running scan and any earlier timer untouched, so no second
        // stop timer is started.
        if (isScanning) {
            log.info("already scanning, ignoring call to startShortBackgroundScan");
            return;
        }
        startScan();

        // Read after startScan, because only then is it known whether the classic detector was
        // chosen.
        scanDuration = bluetoothClassicDetector != null ? 5000 : 2000; // 5 sec. for Bluetooth classic, which reports much slower

        // An interrupt only cuts the wait short. The scan is stopped either way, unless it was
        // stopped already and a newer scan has replaced it.
        final IBeaconDetectorParent startedDetector = iBeaconDetector;
        // Captured so the timer can tell by identity whether the detectors it started are still
        // current.
        final BluetoothClassicDetector startedClassicDetector = bluetoothClassicDetector;
        new Thread() {

            public void run() {
                try {
                    Thread.sleep(scanDuration);
                }
                catch(InterruptedException ie){}
                synchronized (ZaldatiaBeaconUtil.this) {
                    if (iBeaconDetector == startedDetector && bluetoothClassicDetector == startedClassicDetector)
                        stopScan();
                }
            }
        }.start();
    }

    public synchronized void startScan() {
        log.info("xxx sdk=" + Build.VERSION.SDK_INT + ", manufacturer=" + Build.MANUFACTURER);
        // a scan already running is killed first, so its detector doesn't keep scanning unreleased
        stopScan();
        // Each detector class is loaded by name only in its own branch. A failure to load or init
        // is logged and rethrown unchecked, which leaves isScanning false because stopScan already
        // cleared it.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                iBeaconDetector = (IBeaconDetectorParent) Class.forName("evmedor.zaldatia.ble.IBeaconDetector").newInstance();
                iBeaconDetector.init(androidContext, this, null);
            }
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                iBeaconDetector = (IBeaconDetectorParent) Class.forName("evmedor.zaldatia.ble.SamsungBLEDetector").newInstance();
                iBeaconDetector.init(androidContext, this, null);

            }
            else // bluetooth classic
                bluetoothClassicDetector = new BluetoothClassicDetector(androidContext, this);
        }
        catch(Exception e) {
            log.log(Level.SEVERE, "can't instantiate object", e);
            throw new RuntimeException(e);
        }
        isScanning = true;
    }

    /**
     * Calling this with nothing running only clears isScanning.
     */
    public synchronized void stopScan() {
        isScanning = false;
        if (iBeaconDetector != null) {
            iBeaconDetector.kill();
            iBeaconDetector = null;
        }
        if (bluetoothClassicDetector != null) {
            bluetoothClassicDetector.kill();
            bluetoothClassicDetector = null;
        }
    }


    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock once the
     * instance exists, and the second null check under the lock keeps two racing callers from
     * building two instances.
     */
    public static ZaldatiaBeaconUtil getInstance() {
        if (instance != null)
            return instance;
        else {
            synchronized (instanceSemaphore) {
                if (instance == null) {
                    instance = new ZaldatiaBeaconUtil();
                }
                return instance;
            }
        }
    }

    /**
     * Example: with offset 12, a raw -70 becomes -58; results outside BeaconRangingData's
     * MIN_RSSI..MAX_RSSI are clamped to the nearer bound.
     */
    private int addRSSIOffset(int rssi) {
        rssi += rssiOffset;
        return rssi > BeaconRangingData.MAX_RSSI ? BeaconRangingData.MAX_RSSI : rssi < BeaconRangingData.MIN_RSSI ? BeaconRangingData.MIN_RSSI : rssi;
    }

    public void markBluetoothAlive() {
        lastBluetoothAlive = System.currentTimeMillis();
    }

    /**
     * Shifts the previous start into slot 0, so only the two latest starts are kept.
     */
    public void markBluetoothStarted() {
        lastScanStarted[0] = lastScanStarted[1];
        lastScanStarted[1] = System.currentTimeMillis();
    }

    /**
     * tells whether Bluetooth has been scanning within the given number of seconds
     */
    public boolean hasBeenScanning(int seconds) {
        // Example with seconds 60: a detection callback in the last 60 s answers true at once;
        // otherwise a scan start counts only if it lies between 60 s and 5 s ago.
        long tooOld = System.currentTimeMillis() - 1000L * seconds;
        if (lastBluetoothAlive < tooOld) {
            for (long startTime: lastScanStarted)
                if (startTime >= tooOld &&
                        startTime <= System.currentTimeMillis() - 5000) // 5 second grace period, making sure that the data had a tiny chance of being some actual data
                    return true;
            return false;
        } else
            return true;
    }

    /**
     * Unknown ids give false without creating an entry.
     */
    public boolean hasSeenBeacon(int id, int seconds) {
        synchronized (beaconDictionary) {
            BeaconRangingData data = beaconDictionary.get(id);
            return data == null ? false : data.hasBeenSeen(seconds);
        }
    }

    /**
     * Every call, from any region, refreshes lastBluetoothAlive before the region is checked.
     */
    public void iBeaconDetected(BeaconType type, String region, int encodedBeaconId, int rssi, int rssiAt1Meter, Integer batteryMv) {
        markBluetoothAlive();
        rssi = addRSSIOffset(rssi);
        // Other regions only count as Bluetooth activity.
        if ("zaldatia".equals(region)) {
            int beaconId = BeaconIDEncrypter.decrypt(encodedBeaconId);

            {
                boolean reportToDelegate = false;
                BeaconRangingData data;
                int currentRSSI;

                synchronized(beaconDictionary) {
                    _lastRSSI = rssi;
                    // getFromDictionary creates an entry for a beacon that isn't known yet
                    data = getFromDictionary(beaconId);
                    data.addRSSI(rssi);
                    // The smoothed value, not the raw rssi, is what gets compared and reported.
                    currentRSSI = data.getAverage(2, true);

                    int batteryPercent = BatteryUtil.getBatteryPercent(beaconId, rssiAt1Meter, batteryMv);
                    data.setBatteryPercent(batteryPercent);

                    long lastReported = data.getLastReportedTimestamp();
                    // Report rule, for example with _reportEverySeconds 600 and a last report 300
                    // s ago at -60: a new average of -55 is reported, while -65 is not. After 600
                    // s a report goes out whatever the RSSI, and the noMoreCallbacks block is
                    // lifted. An entry whose last reported timestamp is 0 is always reported.
                    if (lastReported != 0) {
                        int lastReportedRSSI = data.getLastReportedRSSI();
                        if (lastReportedRSSI < currentRSSI &&
                                !data.isNoMoreCallbacks()) {
                            // information, well worth reporting
                            reportToDelegate = true;
                        } else {
                            // Whole seconds, truncated, so 599.9 s counts as 599.
                            int secondsElapsed = (int) ((System.currentTimeMillis() - lastReported) / 1000);
                            if (secondsElapsed >= _reportEverySeconds) {
                                reportToDelegate = true;
                                data.setNoMoreCallbacks(false);
                            } else if (data.isNoMoreCallbacks()) {
                                log.fine(String.format("beacon ranging ignored, noMoreCallbacks detected, beacon #%d",
                                        beaconId));
                            }
                        }
                    } else {
                        // never reported before
                        reportToDelegate = true;
                    }
                    log.fine(String.format("currentRSSI=%d, lastReported=%d, lastReportedRSSI=%d, reportToDelegate=%b",
                            currentRSSI, lastReported, data.getLastRSSI(), reportToDelegate));
                }

                if (reportToDelegate)  {
                    // The report marks are stored under the lock, but the delegate call below runs
                    // outside it, so app code never runs while the map is held.
                    synchronized(beaconDictionary) {
                        data.setLastReportedRSSI(currentRSSI);
                        data.setLastReportedTimestamp(System.currentTimeMillis());
                    }
                    if (_beaconDelegate != null) {
                        log.fine(String.format("notifying app: beacon # %d rssi=%d",
                                beaconId, currentRSSI));
                        _beaconDelegate.didApproachBeacon(type, beaconId, currentRSSI, backgroundmode);
                    } else {
                        log.fine(String.format("_beaconDelegate undefined, can't notify the app"));
                    }
                }

                // trigger _beaconStatusDelegate
                if (_beaconStatusDelegate != null) {
                    // Passing true lets one deferred retry start when the last update was less
                    // than a second ago.
                    updateBeaconStatusDelegate(true);
                }
            }
        }
    }

    private void updateBeaconStatusDelegate(boolean startThreadIfTooSoon) {
        // Example: with the last update 400 ms ago nothing is displayed now; a thread waits 1 s
        // and retries with false, so each detection causes at most one retry, and that retry is
        // dropped if it is still too soon.
        if (lastBeaconStatusDelegateUpdate < System.currentTimeMillis() - 1000) {
            synchronized(beaconDictionary) {
                _beaconStatusDelegate.displayBeaconStatus(beaconDictionary);
                lastBeaconStatusDelegateUpdate = System.currentTimeMillis();
            }
        } else {
            if (startThreadIfTooSoon) {
                new Thread() {
                 public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                    updateBeaconStatusDelegate(false);
                    }
                }.start();
            }
        }
    }

    /**
     * Detector callbacks are dropped when no BeaconDelegate is set.
     */
    public void showBluetoothNotSupported() {
        if (_beaconDelegate != null)
            _beaconDelegate.showBluetoothNotSupported();
    }

    @Override
    public void showBluetoothNotSwitchedOn() {
        if (_beaconDelegate != null)
            _beaconDelegate.showBluetoothNotSwitchedOn();
    }

    /**
     * Returns -1 both for an unknown beacon and for one whose level BatteryUtil could not
     * determine.
     */
    public int getLastBatteryPercent(int beaconId) {
        synchronized (beaconDictionary) {
            BeaconRangingData data = beaconDictionary.get(beaconId);
            return data == null ? -1 : data.getBatteryPercent();
        }
    }
}
