/*
 * Shared base for the LE detectors. It maps known region UUIDs to names, recognises iBeacon and
 * Eddystone TLM records in lowercase hex, and remembers records that were already logged. Each
 * subclass must call init first. init stores the callback and the region filter, and it kills the
 * previous detector so only the newest one keeps scanning.
 */
package evmedor.zaldatia.ble;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public abstract class IBeaconDetectorParent {


    public abstract void kill();

    protected final Logger log = Logger.getLogger(getClass().getName());

    protected IBeaconDetectorCallback callback;

    private final String[][] REGIONS = new String[][]{
            {"d0b992674e4e40149a8a902c22ab01bd", "zaldatia"},
            {"b9407f30f5f8466eaff925556b57fe6d", "estimote"},
            {"1f4fb808e87a4e0f8d01bd9fc717d112", "sonic notify"},
            {"f0018b9b75094c31a9051a27d39c003c", "beaconinside"},
    };

    private Pattern ibeaconPattern = Pattern.compile("^0201..1aff4c000215.*");
    private Pattern eddystoneTLMPattern = Pattern.compile("^0201..0303aafe.*16aafe20.*");
    private HashSet<String> knownAdvDataSet = new HashSet<>();
    protected HashMap<String, String> knownRegionNames;
    /**
     * Stays null when init gets no region array, and the subclasses then accept every region.
     */
    protected HashSet<String> regions;
    protected boolean isScanning;


    // only one IBeaconDetector instance is meaningful, older ones are kill()ed
    protected static IBeaconDetectorParent lastInstance = null;
    protected static Object lastInstanceSemaphore = new Object();

    public void init(Context c, IBeaconDetectorCallback cb, String[] r) {

        knownRegionNames = new HashMap<>();
        for (String[] region : REGIONS) {
            knownRegionNames.put(region[0], region[1]);
        }

        synchronized (lastInstanceSemaphore) {
            if (lastInstance != null) {
                lastInstance.kill();
            }
        }
        lastInstance = this;

        callback = cb;
        if (r != null) {
            regions = new HashSet<>();
            regions.addAll(Arrays.asList(r));
        }
    }

    protected String getHexString(byte[] advData) {
        StringBuilder res = new StringBuilder(advData.length*2);
        for (byte b : advData) {
            // Masking with 0xff keeps each negative byte to two hex digits instead of a
            // sign-extended value.
            res.append(String.format("%02x", b&0xff));
        }
        return res.toString();
    }

    protected boolean isIBeacon(String hex) {
        // The length check guarantees the 58 hex chars that subclasses slice for the region and
        // the id.
        return ibeaconPattern.matcher(hex).matches() && hex.length() >= 58;
    }

    protected boolean isEddystoneTLM(String hex) {
        return eddystoneTLMPattern.matcher(hex).matches();
    }

    /**
     * Returns true only on the first call for a given string. The set keeps every distinct record
     * it has seen.
     */
    protected boolean isFirstTime(String hex) {
        if (!knownAdvDataSet.contains(hex)) {
            knownAdvDataSet.add(hex);
            return true;
        } else {
            return false;
        }
    }
}
