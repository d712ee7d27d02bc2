/*
 * Tests Scanner against devices listed in the scanner.devices system property, which attach sets
 * as a comma-separated string. Pages are scanned on Letter paper at 10 dpi, and each result file
 * is read back with ImageIO so its pixel size can be checked. captureLog adds a log4j appender to
 * the Scanner logger so that logged messages can be matched. The property is not reset between
 * tests, so each test that scans sets it first.
 */
package vue.exam.driver.ui.components.scannedresponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScannerTest {

    private static final int RESOLUTION = 10;
    /**
     * WIDTH and HEIGHT come from PaperSize itself, so the expected sizes follow whatever rounding
     * it applies.
     */
    private static final int WIDTH = PaperSize.LETTER.getWidthInPixels(RESOLUTION);
    private static final int HEIGHT = PaperSize.LETTER.getHeightInPixels(RESOLUTION);

    private final Scanner scanner = new Scanner();

    @TempDir
    Path folder;

    private static void attach(String devices) {
        System.setProperty("scanner.devices", devices);
    }

    private static StringWriter captureLog() {
        final StringWriter log = new StringWriter();
        // SimpleLayout writes each event as the level, a dash and the message, which matches the
        // "INFO - Scanned" text checked later.
        Logger.getLogger(Scanner.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        return log;
    }

    private static void assertReadsAsPage(File file) throws Exception {
        final BufferedImage image = ImageIO.read(file);
        assertEquals(WIDTH, image.getWidth());
        assertEquals(HEIGHT, image.getHeight());
    }

    @Test
    void listsAttachedScanners() {
        // Spaces around each name are trimmed and the list keeps its order. An empty string gives
        // an empty list.
        attach(" Flatbed , Feeder");
        assertEquals(Arrays.asList("Flatbed", "Feeder"), scanner.listScannerNames());
        assertTrue(scanner.isScannerAvailable());
        attach("");
        assertEquals(Collections.emptyList(), scanner.listScannerNames());
    }

    @Test
    void scansPageIntoResultDirectoryOrTempDirectory() throws Exception {
        attach("Flatbed");
        final StringWriter log = captureLog();
        scanner.setScanResultDirectory(folder.toFile());
        final File file = scanner.scanPageSynchronously("Flatbed", RESOLUTION, WIDTH, HEIGHT, 0);
        assertEquals(folder.toFile(), file.getParentFile());
        assertReadsAsPage(file);
        assertTrue(log.toString().contains("INFO - Scanned a " + WIDTH + " x " + HEIGHT + " page on Flatbed"), log.toString());

        // With no result directory the scan must land in java.io.tmpdir. The property is pointed
        // at a fresh subfolder so the parent folder can be checked, and the finally block restores
        // it even when an assertion fails.
        final String tempDirectory = System.getProperty("java.io.tmpdir");
        final File subfolder = folder.resolve("temp").toFile();
        assertTrue(subfolder.mkdir());
        System.setProperty("java.io.tmpdir", subfolder.getPath());
        try {
            scanner.setScanResultDirectory(null);
            final File tempFile = scanner.scanPageSynchronously("Flatbed", RESOLUTION, WIDTH, HEIGHT, 0);
            assertEquals(subfolder, tempFile.getParentFile());
            assertReadsAsPage(tempFile);
        } finally {
            System.setProperty("java.io.tmpdir", tempDirectory);
        }
    }

    @Test
    void scanGivesNullWithoutDeviceNameOrScanner() throws Exception {
        attach("Flatbed");
        // A null device name gives null rather than an exception.
        assertNull(scanner.scanPageSynchronously(null, RESOLUTION, WIDTH, HEIGHT, 0));
        attach("");
        // A device missing from an empty list also gives null, not the general error seen in the
        // Feeder test.
        assertNull(scanner.scanPageSynchronously("Flatbed", RESOLUTION, WIDTH, HEIGHT, 0));
    }

    @Test
    void paperErrorThrowsWithoutRetry() {
        attach("Flatbed");
        // A zero width causes a paper error. The 900 ms limit checks that the exception arrives
        // quickly instead of after repeated attempts.
        final Exception e = assertTimeout(Duration.ofMillis(900), () -> assertThrows(Exception.class,
                () -> scanner.scanPageSynchronously("Flatbed", RESOLUTION, 0, HEIGHT, 0)));
        assertEquals("ScanErrorPaperError", e.getCause().getMessage());
    }

    @Test
    void scannerNotAttachedIsRetriedThenThrows() {
        attach("Flatbed");
        final StringWriter log = captureLog();
        final Exception e = assertThrows(Exception.class,
                () -> scanner.scanPageSynchronously("Feeder", RESOLUTION, WIDTH, HEIGHT, 3));
        assertEquals("ScanErrorGeneral", e.getCause().getMessage());
        assertTrue(log.toString().contains("try again, attempt # 4"), log.toString());
    }
}
