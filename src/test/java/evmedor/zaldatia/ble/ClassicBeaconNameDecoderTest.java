/*
 * Checks that a name counts as a beacon only when it has the Zaldatia prefix plus at least one
 * more character, with null rejected, and how the characters after the prefix become an id.
 */
package evmedor.zaldatia.ble;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ClassicBeaconNameDecoderTest {

    @Test
    public void recognisesPrefixWithSuffixOnly() {
        assertTrue(ClassicBeaconNameDecoder.isZaldatiaBeacon("ZaldatiaAB"));
        assertFalse(ClassicBeaconNameDecoder.isZaldatiaBeacon("Zaldatia"));
        assertFalse(ClassicBeaconNameDecoder.isZaldatiaBeacon("Phone AB"));
        assertFalse(ClassicBeaconNameDecoder.isZaldatiaBeacon(null));
    }

    // each character '@'..'O' is one hex nibble; any other character gives 0
    @Test
    public void decodesNibblesAndRejectsOtherCharacters() {
        // A=1, O=15 and @=0 read left to right as nibbles give 0x1F0, which is 496.
        assertEquals(0x1F0, ClassicBeaconNameDecoder.getBeaconID("ZaldatiaAO@"));
        // P lies past O, so the whole id is 0 rather than a partial value.
        assertEquals(0, ClassicBeaconNameDecoder.getBeaconID("ZaldatiaAP"));
    }
}
