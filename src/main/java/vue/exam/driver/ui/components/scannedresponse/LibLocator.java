/*
 * Finds the native library in the java.library.path directories whose file name best fits a base
 * name and version, and returns that name for loading. The constructor checks its arguments,
 * records the path directories and builds a file-name pattern. find lists each directory through
 * that pattern, sorts the hits by descending name length and returns the first one without its
 * .dll ending.
 */
package vue.exam.driver.ui.components.scannedresponse;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

final class LibLocator {

    private static final Logger LOG = Logger.getLogger(LibLocator.class);

    private static final Comparator<File> LENGTH_COMPARATOR = new LengthComparator();

    private final File[] javaLibPath;
    private final String regex;

    public LibLocator(String baseName, int major, int minor, int increment) {
        if (baseName == null) {
            throw new IllegalArgumentException("Null: baseName");
        }
        if (baseName.isEmpty()) {
            throw new IllegalArgumentException("Empty: baseName");
        }
        if (major < 0) {
            throw new IllegalArgumentException("Negative: major");
        }
        if (minor < 0) {
            throw new IllegalArgumentException("Negative: minor");
        }
        if (increment < 0) {
            throw new IllegalArgumentException("Negative: increment");
        }
        this.javaLibPath = getJavaLibPaths();
        // Accepts the base name followed by an optional -major.minor.increment, -major.minor or
        // -major, then .dll. For ScannerVUE 1.0.3 this matches ScannerVUE-1.0.3.dll,
        // ScannerVUE-1.0.dll, ScannerVUE-1.dll and ScannerVUE.dll, and the base name goes in as
        // pattern text.
        this.regex = String.format("%s(?:(-%d\\.%d\\.%d)|(-%d\\.%d)|(-%d))?\\.dll", baseName, major, minor, increment, major, minor, major);
    }

    private static File[] getJavaLibPaths() {
        // Splits on the platform's path separator, as System.loadLibrary does; entries that are
        // not directories stay null in the returned array, so callers must skip nulls.
        final String[] paths = System.getProperty("java.library.path").split(File.pathSeparator);
        final File[] javaLibPaths = new File[paths.length];
        for (int i = 0; i < paths.length; i++) {
            final File file = new File(paths[i]);
            if (file.isDirectory()) {
                javaLibPaths[i] = file;
            }
        }
        return javaLibPaths;
    }

    public String find() {
        final List<File> found = new ArrayList<>();
        for (final File path : this.javaLibPath) {
            if (path != null) {
                // listFiles gives null when the directory cannot be read, so such a directory adds
                // nothing.
                final File[] candidates = path.listFiles(new RegexFilter(this.regex));
                if (candidates != null) {
                    found.addAll(Arrays.asList(candidates));
                }
            }
        }
        // Longest name first means the most specific version wins: ScannerVUE-1.0.3.dll (20
        // characters) sorts before ScannerVUE-1.dll (16). The sort is stable, so names of equal
        // length keep their java.library.path order.
        Collections.sort(found, LENGTH_COMPARATOR);
        return found.isEmpty() ? null : found.get(0).getName().replaceAll("\\.dll$", "");
    }

    private static class RegexFilter implements FileFilter {

        private final String regex;

        private RegexFilter(String regex) {
            if (regex == null) {
                throw new IllegalArgumentException("Null: regex");
            }
            if (regex.isEmpty()) {
                throw new IllegalArgumentException("Empty: regex");
            }
            this.regex = regex;
        }

        @Override
        public boolean accept(File pathname) {
            // matches needs the whole file name to fit the pattern, so a name that only contains
            // it is rejected.
            return pathname.getName().matches(this.regex);
        }

    }

    protected static class LengthComparator implements Comparator<File> {

        @Override
        public int compare(File o1, File o2) {
            // The arguments are swapped to sort by descending length.
            return Integer.compare(o2.getName().length(), o1.getName().length());
        }

    }
}
