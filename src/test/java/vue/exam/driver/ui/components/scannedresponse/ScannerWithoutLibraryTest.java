/*
 * Checks that Scanner can still be constructed when java.library.path names an empty folder, and
 * that isScannerAvailable then fails with UnsatisfiedLinkError.
 */
package vue.exam.driver.ui.components.scannedresponse;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScannerWithoutLibraryTest {

    @Test
    void loadsWithoutLibraryAndNativeCallsFail(@TempDir Path emptyFolder) {
        System.setProperty("java.library.path", emptyFolder.toString());
        final Scanner scanner = new Scanner();
        assertThrows(UnsatisfiedLinkError.class, scanner::isScannerAvailable);
    }
}
