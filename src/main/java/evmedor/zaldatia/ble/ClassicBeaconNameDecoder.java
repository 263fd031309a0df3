package evmedor.zaldatia.ble;

import java.util.logging.Logger;

public class ClassicBeaconNameDecoder {
    private static final Logger log = Logger.getLogger(ClassicBeaconNameDecoder.class.getName());

    public static boolean isZaldatiaBeacon(String devname) {
        return devname != null && devname.startsWith("Zaldatia") && devname.length() > "Zaldatia".length();
    }

    /**
     * Each character after "Zaldatia" from '@' to 'O' adds one hex nibble, so "ZaldatiaAB" gives 0x12
     * = 18. Any other character yields 0.
     */
    public static int getBeaconID(String devname) {
        int result = 0;
        String alphas = devname.substring("Zaldatia".length());
        for (int i = 0; i < alphas.length(); i++) {
            char c = alphas.charAt(i);
            if (c < 0x40 || c > 0x4f) {
                log.warning("illegal char in device name: " + c);
                result = 0;
                break;
            }
            result = (result << 4) | (c - 0x40);
        }
        return result;
    }
}
