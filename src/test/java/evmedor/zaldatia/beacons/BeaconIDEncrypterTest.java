/*
 * Runs BeaconIDEncrypter's main in a separate JVM on the test's own class path and checks its exit
 * code and output. It also checks encrypt and decrypt directly for id 42 under algorithms 0 to 3.
 * A good id prints one number per algorithm and then OK, with exit code 0. Two arguments, a
 * non-number, 0 and 1073735825 each give exit code 1, empty stdout and only the usage line on
 * stderr.
 */
package evmedor.zaldatia.beacons;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

public class BeaconIDEncrypterTest {

    /**
     * main ends with System.exit on bad input, so it runs in a child JVM as from the command line.
     * Returns exit code, stdout and stderr.
     */
    private static String[] runMain(String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The directory or jar that holds BeaconIDEncrypter becomes the child JVM's class path.
        String classes = new File(BeaconIDEncrypter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String[] command = new String[4 + args.length];
        command[0] = java;
        command[1] = "-cp";
        command[2] = classes;
        command[3] = BeaconIDEncrypter.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        Process p = new ProcessBuilder(command).start();
        String out = read(p.getInputStream());
        String err = read(p.getErrorStream());
        // Slot 0 holds the exit code as a string, slot 1 stdout and slot 2 stderr.
        return new String[]{String.valueOf(p.waitFor()), out, err};
    }

    private static String read(InputStream in) {
        // The \A delimiter makes next() return the whole stream as one token; an empty stream has
        // no token, hence the empty string.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    @Test
    public void printsTheFourEncodingsThatDecryptBack() throws Exception {
        String[] r = runMain("42");
        assertEquals("0", r[0]);
        String[] lines = r[1].trim().split("\\r?\\n");
        // Algorithm 0 leaves 42 unchanged. decrypt takes no algorithm number, yet recovers 42 from
        // each of the four values.
        int[] expected = {42, -146347166, 2069554964, 359562483};
        assertEquals(5, lines.length);
        for (int algo = 0; algo <= 3; algo++) {
            assertEquals(expected[algo], Integer.parseInt(lines[algo]));
            assertEquals(expected[algo], BeaconIDEncrypter.encrypt(algo, 42));
            assertEquals(42, BeaconIDEncrypter.decrypt(expected[algo]));
        }
        assertEquals("OK", lines[4]);
    }

    @Test
    public void refusesWrongArgumentsWithUsage() throws Exception {
        String[][] bad = {{"1", "2"}, {"x"}, {"0"}, {"1073735825"}};
        for (String[] args : bad) {
            String[] r = runMain(args);
            assertEquals("1", r[0]);
            assertEquals("", r[1]);
            assertEquals("usage: java -jar zaldatia-encrypter.jar [ID]", r[2].trim());
        }
    }
}
