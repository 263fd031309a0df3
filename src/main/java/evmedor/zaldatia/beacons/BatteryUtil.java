/*
 * Turns a beacon's battery voltage into a percent from 0 to 100, or -1 when no level applies.
 * getBatteryPercent takes the voltage from a reported millivolt value or estimates it from the
 * calibrated RSSI at one meter, then picks one of three chemistry curves by decrypted beacon id.
 */
package evmedor.zaldatia.beacons;

public class BatteryUtil {

    public static int getBatteryPercent(int beaconIdDecrypted, int rssiAt1Meter, Integer batteryMv) {
        double voltage;
        boolean isForwardBeacon = beaconIdDecrypted >= 2000;
        if (batteryMv != null) {
            // battery voltage reported directly in mV
            voltage = 0.001d * batteryMv;
        } else if (isForwardBeacon) {
            // no RSSI based approximation for these beacons
            return -1;
        } else {
            // voltage approximated from RSSI from 0% to 100%
            int percent = (int)Math.round( (rssiAt1Meter+80) * 100d / 31);
            // Example: rssiAt1Meter -65 gives round(15*100/31) = 48, so the voltage is 2.07 + 0.72
            // = 2.79 V; values below -80 or above -49 fall outside 0..100 and yield -1.
            if (percent < 0 || percent > 100)
                return -1;
            voltage = 2.07d + 0.015d * percent;
        }
        // Ids below 21 (negatives included) use Li_FeS2, 800..999 use Li_SOCl2, 1000 and up use
        // alkaline, and 21..799 get -1.
        if (beaconIdDecrypted < 21 || beaconIdDecrypted >= 800) {
            if (beaconIdDecrypted >= 800 && beaconIdDecrypted <= 999) {
                return getBatteryPercentLi_SOCl2(voltage);
            } else if (beaconIdDecrypted >= 1000) {
                return getBatteryPercentAlkaline(voltage);
            } else {
                // Li_FeS2 Batterie verbaut
                return getBatteryPercentLi_FeS2(voltage);
            }
        } else {
            // no battery level for these beacon ids
            return -1;
        }
    }

    /*
    Funktion Spannung auf % Kapazität
     */
    public static int getBatteryPercentLi_SOCl2(double x) {
        double startLiSOCl2 = 2.08d; // Li_SOCl2
        double maxLiSOCl2 = 3.5d;
        // Below 3.5 V the result is scaled to at most 15, e.g. 3.0 V gives round(0.93/1.43*15) =
        // 10.
        return x >= maxLiSOCl2 ? 100 : x <= startLiSOCl2 ? 0 /* x ~= 2.08 */ :
                (int) Math.round((x - 2.07d) / (maxLiSOCl2 - 2.07d) * 15.0d);
    }

    public static int getBatteryPercentLi_FeS2(double x) {
        double startLiFeS2 = 2.08d; // Li_FeS2
        double maxLiFeS2 = 3.47d;
        // piecewise linear curve
        double y;
        // Three segments: 2.07..2.8 V maps to 0..10, 2.8..3.2 V to 10..54, and 3.2..3.47 V to
        // 54..100; e.g. 3.0 V gives 10 + 44*0.5 = 32.
        if (x >= 3.2d) {
            y = Math.round(54.0d + 46.0d * ((x - 3.2d) / (maxLiFeS2 - 3.2d)));
        }
        else {
            if (x >= 2.8d) {
                y = Math.round(10.0d + 44.0d * ((x - 2.8d) / (3.2d - 2.8d)));
            }
            else {
                y = Math.round(10.0d * ((x - 2.07d) /  (2.8d - 2.07d)));
            }
        }
        return x >= maxLiFeS2 ? 100 : x <= startLiFeS2 ? 0 : (int) y;
    }

    public static int getBatteryPercentAlkaline(double x) {
        // linear between 2.0 and 3.1 volts
        double y = (x-2)/1.1 * 100.0;
        // e.g. 2.55 V gives 0.55/1.1*100 = 50.
        return x >= 3.1d ? 100 : x <= 2.0d ? 0 : (int) Math.round(y);
    }
}
