/*
 * Keeps a rolling history of the ten most recent RSSI readings and their capture times, and
 * derives from it a time-windowed average that can skip outlier readings. addRSSI writes into a
 * circular buffer whose _head marks the next slot to fill. Every reader walks backwards from _head
 * through getPrevIndex, newest first, until it reaches an unfilled slot or has taken ten steps.
 * isOutlier judges a reading against its stored neighbours. The class also holds the peak values
 * and some bookkeeping fields.
 */
package evmedor.zaldatia.ble;

import java.util.Date;
import java.util.logging.Logger;

public class BeaconRangingData {
    private static final int KEEP_VALUES = 10;

    public static final int OUTLIER_THRESHOLD = 20;

    public static final int MIN_RSSI = -100;
    public static final int MAX_RSSI = -20;
    private final Logger log = Logger.getLogger(getClass().getName());

    private long[] _dates = new long[KEEP_VALUES];
    private int[] _rssis = new int[KEEP_VALUES];
    private long lastReportedTimestamp = 0;
    /**
     * Starts at MIN_RSSI, which getAverage also returns when no sample qualifies.
     */
    private int lastReportedRSSI = MIN_RSSI;
    private int batteryPercent = -1;
    private int _lastRSSI = MIN_RSSI;
    /**
     * Total readings ever added, which keeps growing past KEEP_VALUES. getPrevIndex uses it only
     * to tell filled slots from empty ones before the buffer first wraps.
     */
    private int _valueCount;
    private boolean _noMoreCallbacks = false;
    /**
     * The slot addRSSI writes next. Once ten readings exist, this slot also holds the oldest
     * reading, which is overwritten next.
     */
    private int _head = 0;
    /**
     * Highest reading ever passed to addRSSI, outliers included, and not limited to the ten kept
     * values.
     */
    private int _maxRSSI = MIN_RSSI;
    /**
     * Highest result of getAverage(2, true) so far; no other call updates it.
     */
    private int _maxAvg2t = MIN_RSSI;

    public void addRSSI(int value) {
        _lastRSSI = value;
        _rssis[_head] = value;
        _dates[_head] = System.currentTimeMillis();
        _head = (_head + 1) % KEEP_VALUES;
        _valueCount++;
        if (value > _maxRSSI) _maxRSSI = value;
    }

    /**
     * Moves the capture time of each stored reading sum milliseconds into the past, so
     * time-windowed reads such as getAverage and hasBeenSeen treat those readings as older.
     */
    public void addMillis(int sum) {
        int ptr = _head;
        for (int i = 0; i < KEEP_VALUES; i++) {
            ptr = getPrevIndex(ptr);
            if (ptr != -1) {
                _dates[ptr] = _dates[ptr] - sum;
            } else {
                break;
            }
        }
    }

    public int getLastRSSI() {
        return _lastRSSI;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(int percent) {
        batteryPercent = percent;
    }

    /**
     * Averages the readings captured within the last seconds seconds and rounds the result,
     * returning MIN_RSSI when none qualify. Example: at now=10000 with seconds=2 the cutoff is
     * 8000. Readings of -60 at 9500 and -62 at 9000 count, a reading at 7900 stops the walk, and
     * the result is round(-122/2) = -61.
     */
    public int getAverage(int seconds, boolean detectOutliers) {
        boolean debugThis = true;
        if (debugThis) log.fine(String.format("getAverage %d seconds, detectOutliers=%b", seconds, detectOutliers));
        double avg = 0;
        double count = 0;
        int ptr = _head;
        int ptrCount = 0;
        long now = System.currentTimeMillis();
        long min = now - seconds * 1000;
        do {
            ptr = getPrevIndex(ptr);
            if (ptr == -1) {
                if (debugThis) log.fine(String.format("ptr==-1, break"));
                break;
            }
            // The walk runs newest first, so the first reading at or before the cutoff ends it,
            // and a timestamp exactly at the cutoff is excluded.
            if (_dates[ptr] <= min) {
                if (debugThis) log.fine(String.format("ptr==%d too old, break", ptr));
                break;
            }
            // A skipped outlier still advances ptrCount, so it uses up one of the ten steps.
            if (!detectOutliers || !isOutlier(ptr)) {
                if (debugThis) log.fine(String.format("ptr==%d rssi=%d is valid, counts", ptr, _rssis[ptr]));
                avg += _rssis[ptr];
                count++;
            } else {
                if (debugThis) log.fine(String.format("ptr==%d rssi=%d outlier, skip", ptr, _rssis[ptr]));
            }
            ptrCount++;
        } while (ptrCount != KEEP_VALUES);

        int result;
        if (count == 0 && _valueCount > 0) {
            result = MIN_RSSI;
        } else if (count == 0) {
            // no values seen yet
            result = MIN_RSSI;
        } else {
            // Math.round takes a negative half toward positive infinity, so -61.5 becomes -61.
            result = (int)Math.round(avg / count);
        }

        if (seconds == 2 && detectOutliers && result > _maxAvg2t) {
            _maxAvg2t = result;
        }
        return result;
    }

    public void setNoMoreCallbacks(boolean noMoreCallbacks) {
        _noMoreCallbacks = noMoreCallbacks;
    }

    public boolean isNoMoreCallbacks() {
        return _noMoreCallbacks;
    }

    /**
     * Lists the kept readings newest first, separated by spaces, with outliers in parentheses, for
     * example "-60 (-90) -61 ".
     */
    public String getLast10Values() {
        StringBuilder result = new StringBuilder();
        int ptr = _head;
        for (int i = 0; i < KEEP_VALUES; i++) {
            ptr = getPrevIndex(ptr);
            if (ptr == -1) break; // no more values

            if (isOutlier(ptr)) {
                result.append(String.format("(%d) ", _rssis[ptr]));
            } else {
                result.append(String.format("%d ", _rssis[ptr]));
            }
        }
        return result.toString();
    }

    public int getMaxRSSI() {
        return _maxRSSI;
    }

    public int getMaxAvg2t() {
        return _maxAvg2t;
    }

    /**
     * Steps one slot back, wrapping from 0 to 9, and returns -1 when that slot was never written.
     * Example: with _valueCount 3 and index 0, prev becomes 9 and 3 <= 9 gives -1. After ten
     * readings no slot is empty.
     */
    private int getPrevIndex(int index) {
        int prev;
        if (index > 0) {
            prev = index-1;
        } else {
            prev = KEEP_VALUES-1;
        }
        if (_valueCount <= prev) {
            // back in unitialized empty space
            return -1;
        } else {
            return prev;
        }
    }

    /**
     * Steps one slot forward with wraparound and returns -1 when the next slot is _head, which
     * means index holds the newest reading.
     */
    private int getNextIndex(int index) {
        int next;
        if (index < KEEP_VALUES-1) {
            next = index+1;
        } else {
            next = 0;
        }
        if (next == _head) {
            return -1;
        } else {
            return next;
        }
    }


    /*
     * a value is deemed an outlier when
     *  - it exceeds MAX_RSSI
     *  - it differs by at least OUTLIER_THRESHOLD from both neighbours, in the same direction
     *  - it has only one neighbour and differs by at least OUTLIER_THRESHOLD from it
     * neighbours are only compared when they are at most 3 seconds apart
     */
    private boolean isOutlier(int index) {
        int val = _rssis[index];

        if (val > MAX_RSSI) {
            // above MAX_RSSI, this is a clipped value and wrong
            return true;
        }

        // in a full buffer the oldest sample sits at _head and has no older neighbour
        int prevIndex = index == _head ? -1 : getPrevIndex(index);
        int nextIndex = getNextIndex(index);
        if (nextIndex == -1 && prevIndex == -1) {
            // only one value recorded - always use the value
            return false;
        }

        // Example: with neighbours -60 and -61 within 3 s, a value of -85 differs by 25 and 24,
        // both with sign -1, so it is an outlier. If the newer neighbour were -90 instead, that
        // difference of 5 would keep -85.
        boolean deltaNextOutlier = false;
        int deltaNextOutlierSign = 0;
        boolean deltaPrevOutlier = false;
        int deltaPrevOutlierSign = 0;

        if (prevIndex != -1) {
            int diffPrev = Math.abs(val - _rssis[prevIndex]);
            // A neighbour more than 3000 ms away never counts as deviating, so a gap in the
            // readings blocks outlier marking on that side.
            if (_dates[index] - _dates[prevIndex] <= 3000 && diffPrev >= OUTLIER_THRESHOLD) {
                deltaPrevOutlier = true;
                if (val > _rssis[prevIndex]) {
                    deltaPrevOutlierSign = 1;
                } else {
                    deltaPrevOutlierSign = -1;
                }
            }
        }
        if (nextIndex != -1) {
            int diffNext = Math.abs(val - _rssis[nextIndex]);
            if (_dates[nextIndex] - _dates[index] <= 3000 && diffNext >= OUTLIER_THRESHOLD) {
                deltaNextOutlier = true;
                if (val > _rssis[nextIndex]) {
                    deltaNextOutlierSign = 1;
                } else {
                    deltaNextOutlierSign = -1;
                }
            }
        }

        if (prevIndex != -1) {
            if (nextIndex == -1) {
                // only prev neighbour
                return deltaPrevOutlier;
            } else {
                // both neighbours, outlier only when prev, next and both deltas have the same sign
                return deltaNextOutlier && deltaPrevOutlier && (deltaNextOutlierSign == deltaPrevOutlierSign);
            }
        } else {
            // only next neighbour available
            return deltaNextOutlier;
        }
    }

    public long getLastReportedTimestamp() {
        return lastReportedTimestamp;
    }

    public void setLastReportedTimestamp(long lastReportedTimestamp) {
        this.lastReportedTimestamp = lastReportedTimestamp;
    }

    public int getLastReportedRSSI() {
        return lastReportedRSSI;
    }

    public void setLastReportedRSSI(int lastReportedRSSI) {
        this.lastReportedRSSI = lastReportedRSSI;
    }

    public Date getLastSeen() {
        int prev = getPrevIndex(_head);
        if (prev == -1) return null;
        return new Date(_dates[prev]);
    }

    public boolean hasBeenSeen(int seconds) {
        Date d = getLastSeen();
        if (d == null) return false;

        if (System.currentTimeMillis()-d.getTime() > 1000L*seconds) {
            return false;
        } else {
            return true;
        }
    }
}
