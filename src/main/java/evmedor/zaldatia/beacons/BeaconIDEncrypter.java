package evmedor.zaldatia.beacons;

import java.util.concurrent.ConcurrentHashMap;

/**
 * provides 32 bit identifiers
 * from 0..1073735824 (unencrypted) and encrypted values (32 bit)
 */
public class BeaconIDEncrypter {
    /**
     * Below all three encoder intervals, the smallest being 199 * 5395679 = 1073740121, so every
     * allowed id stays under each modulus.
     */
    public static final int MAX_UNENCRYPTED_BEACON_ID = 1073735824;

    /**
     * decode only reverses encode when D and E stay paired for this P*Q. Changing any of the four
     * numbers breaks every id already issued.
     */
    private static PrimeEncoder primeEncoder1 = new PrimeEncoder(97, 11069489, 102743, 10343);
    private static PrimeEncoder primeEncoder2 = new PrimeEncoder(89, 12064513, 73969, 14353);
    private static PrimeEncoder primeEncoder3 = new PrimeEncoder(199, 5395679, 87677, 12185);

    /**
     * Grows by one entry per distinct encrypted value and is never cleared. Concurrent so detector
     * callbacks on several threads can share it.
     */
    private static ConcurrentHashMap<Integer, Integer> decodedBeaconIds = new ConcurrentHashMap<Integer, Integer>();

    /**
     * decrypt an encrypted id to produce the original (decrypted) beacon id
     */
    private static int decryptInternal(int encrypted32) {
        // extract algorithm bits
        int algorithm = ( (encrypted32 & 0x04000000) >>> 26) // bit 26 becomes 0
                | ((encrypted32 & 0x00080000) >>> 18); // bit 19 becomes 1

        // extract payload bits
        int encrypted30 = (encrypted32 & 0x0007FFFF) // bits 0-18 stay at 0-18
                | ((encrypted32 & 0x03F00000) >>> 1) // bits 20-25 move to 19-24
                | ((encrypted32 & 0xf8000000) >>>  2); // bits 27-31 move to 25-29

        // The algorithm has only two bits, so default is unreachable here.
        switch (algorithm) {
            case 0: return encrypted30;
            case 1: return primeEncoder1.decode(encrypted30 ^ 0x1EB65A87);
            case 2: return primeEncoder2.decode(encrypted30 ^ 0x2F578EBA);
            case 3: return primeEncoder3.decode(encrypted30 ^ 0x7FB124A);
            default:
                throw new IllegalArgumentException("unknown algorithm " + algorithm + "|| in 0x" + Integer.toHexString(encrypted32));
        }
    }

    /**
     * Caches results because decoding runs up to 102743 modular multiplications.
     */
    public static int decrypt(int encrypted32) {
        Integer decodedBeaconId = decodedBeaconIds.get(encrypted32);
        if (decodedBeaconId != null)
            return decodedBeaconId;
        else {
            decodedBeaconId = decryptInternal(encrypted32);
            decodedBeaconIds.put(encrypted32, decodedBeaconId);
            return decodedBeaconId;
        }
    }

    /**
     * algorithm must be 0..3, otherwise this throws. Only the low 30 bits of the encoded value
     * survive the masks. Example: encrypt(0, 0x80000) moves id bit 19 to bit 20, giving 0x100000.
     */
    public static int encrypt(int algorithm, int id) {
        int encrypted30;
        switch (algorithm) {
            case 0: encrypted30 = id; break;
            case 1: encrypted30 = primeEncoder1.encode(id) ^ 0x1EB65A87; break;
            case 2: encrypted30 = primeEncoder2.encode(id) ^ 0x2F578EBA; break;
            case 3: encrypted30 = primeEncoder3.encode(id) ^ 0x7FB124A; break;
            default:
                throw new IllegalArgumentException("unknown algorithm " + algorithm);
        }

        // id is 30 bit, algorithm are two bits
        //   31-27: id bits 29-25
        //   26: lower bit of the algorithm
        //   25-20: id bits 24-19
        //   19: higher bit of the algorithm
        //   18-0: id bits 18-0

        // move encrypted30 bitwise to produce encrypted32
        return    (0x7FFFF & encrypted30) // bits 18-0 of id stay at 18-0
                | ( (algorithm & 2) << 18) // bit 1 of algorithm goes to bit 19
                | ((0x1F80000 & encrypted30) << 1) // bits 19-24 of id go to bits 20-25
                | ((algorithm & 1) <<  26) // bit 0 of algorithm goes to bit 26
                | ((0x3E000000 & encrypted30) << 2); // bits 25-29 of id go to bits 27-31
    }

    /**
     * Prints the four encodings of one id (algorithms 0..3) and then "OK". showUsageAndExit ends
     * the process, so id is never used invalid.
     */
    public static void main(String[] args) {
        if (args.length != 1)
            showUsageAndExit();
        int id = 0;
        try {
            id = Integer.parseInt(args[0]);
        }
        catch(Exception e) {
            showUsageAndExit();
        }
        // Accepts 1..MAX_UNENCRYPTED_BEACON_ID only.
        if (id <= 0 || id > MAX_UNENCRYPTED_BEACON_ID)
            showUsageAndExit();
        for (int algo = 0; algo <= 3; algo ++)
           System.out.println(encrypt(algo, id));

        System.out.println("OK");
    }

    private static void showUsageAndExit() {
        System.err.println("usage: java -jar zaldatia-encrypter.jar [ID]");
        System.exit(1);
    }
    private static class PrimeEncoder {

        private final int LIMIT = 1 << 30;
        private int D;
        private int E;
        private int INTERVAL;

        public PrimeEncoder(int P, int Q, int D, int E) {
            this.D = D;
            this.E = E;
            this.INTERVAL = P * Q;
        }

        public int encode(int i) {
            return calculate(i, E, INTERVAL);
        }

        public int decode(int i) {
            return calculate(i, D, INTERVAL);
        }

        /**
         * Throws when num is negative or above 2^30.
         */
        private int calculate(int num, int power, int mod) {
            if (num < 0 || LIMIT < num) {
                throw new IllegalArgumentException("out of interval");
            }
            long ret = 1;
            for (int i = 0; i < power; i++) {
                // ret < mod < 2^31 and num <= 2^30, so the product stays below 2^61 and cannot
                // overflow a long.
                ret = num * ret % mod;
            }
            return (int) ret;
        }
    }

}
