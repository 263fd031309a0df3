package com.zaldatia.beacons;

import evmedor.zaldatia.beacons.ZaldatiaBeaconUtil;

/**
 * This runnable executes a beacon scan within the given timeframe
 */

public class BeaconScanRunner implements Runnable {

    private long interval;
    private boolean raiseinterval;

    public BeaconScanRunner(long interval, boolean raiseinterval) {
        this.interval = interval;
        this.raiseinterval = raiseinterval;
    }

    @Override
    public void run() {

        // start a short scan
        ZaldatiaBeaconUtil.getInstance().startShortBackgroundScan();

        // raise interval step by step up to about a minute
        long newinterval = interval;
        // The interval grows by 5000 while it is at or below 60000, so it can reach 65000. It
        // stays fixed when raiseinterval is false.
        if (raiseinterval && newinterval <= 60000)
            newinterval = (newinterval + BeaconScanHandler.SCAN_BACKGROUND_INTERVAL_STEP);

        // Each run schedules the next one, so the chain continues until clearScans is called or
        // addDelayedTask refuses.
        BeaconScanHandler.getInstance().addDelayedTask(newinterval, raiseinterval);
    }
}
