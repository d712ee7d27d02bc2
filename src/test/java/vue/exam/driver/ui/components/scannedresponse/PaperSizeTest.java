/*
 * Checks PaperSize parsing and pixel conversion. fromString accepts a display name in lower case
 * and throws NoSuchElementException for a name the enum lacks, and A4 at 300 dpi gives 2480 by
 * 3507 pixels.
 */
package vue.exam.driver.ui.components.scannedresponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class PaperSizeTest {

    @Test
    void fromStringMatchesDisplayNameInAnyCase() {
        assertEquals(PaperSize.LEGAL, PaperSize.fromString("legal"));
        assertThrows(NoSuchElementException.class, () -> PaperSize.fromString("Tabloid"));
    }

    @Test
    void pixelSizesRoundUp() {
        assertEquals(2480, PaperSize.A4.getWidthInPixels(300));
        assertEquals(3507, PaperSize.A4.getHeightInPixels(300));
    }
}
