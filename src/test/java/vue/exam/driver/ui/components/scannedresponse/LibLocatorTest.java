/*
 * Checks how LibLocator.find chooses a library name by pointing java.library.path at temporary
 * folders holding empty files. Each test changes the property through findIn, and the after-each
 * hook puts back the value read when the test instance was built, so later tests in the same JVM
 * see the usual path.
 */
package vue.exam.driver.ui.components.scannedresponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibLocatorTest {

    private final String libraryPath = System.getProperty("java.library.path");

    @TempDir
    Path folder;

    @AfterEach
    void restoreLibraryPath() {
        System.setProperty("java.library.path", libraryPath);
    }

    private String findIn(String path) {
        System.setProperty("java.library.path", path);
        return new LibLocator("ScannerVUE", 1, 0, 3).find();
    }

    private void createFiles(Path dir, String... names) throws IOException {
        for (String name : names) {
            Files.createFile(dir.resolve(name));
        }
    }

    @Test
    void findsMostSpecificVersion() throws IOException {
        // The bare, major-only and full-version names all exist. The full 1.0.3 name wins and
        // comes back without its .dll suffix, and the unrelated Other.dll is ignored.
        createFiles(folder, "ScannerVUE.dll", "ScannerVUE-1.dll", "ScannerVUE-1.0.3.dll", "Other.dll");
        assertEquals("ScannerVUE-1.0.3", findIn(folder.toString()));
    }

    @Test
    void searchesEveryFolderOnPath() throws IOException {
        final Path second = Files.createDirectory(folder.resolve("second"));
        createFiles(second, "ScannerVUE-1.0.3.dll");
        // The only match is in the second folder, so find has to split the path on the platform
        // separator and search past the first entry.
        assertEquals("ScannerVUE-1.0.3", findIn(folder + File.pathSeparator + second));
    }

    @Test
    void findsNothingWithoutLibrary() {
        // The folder is empty, so there is no candidate and the result is null.
        assertNull(findIn(folder.toString()));
    }
}
