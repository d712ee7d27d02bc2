package vue.exam.driver.ui.components.scannedresponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

public final class Scanner {

    private static final Logger LOG = Logger.getLogger(Scanner.class);

    private static final int RGB_8 = 8;
    private static final int GRAY_8 = -8;
    private static final int RGB_16 = 16;
    private static final int GRAY_16 = -16;
    private static final int BLACK_AND_WHITE = -1;

    private static final Random randomNumberGenerator = new Random();
    private static final String scanFileNamePrefix = "scan";
    private static final String scanFileNameExt = ".bmp";

    static {
        try {
            // Picks the most specific ScannerVUE 1.0.3 DLL on java.library.path. If none is found,
            // find returns null and loadLibrary throws a NullPointerException, caught below.
            System.loadLibrary(new LibLocator("ScannerVUE", 1, 0, 3).find());
            // Runs only after a successful load, since it is itself a native method.
            initLogging();
        } catch (final UnsatisfiedLinkError | NullPointerException e) {
            // After this, the class still loads, but any native call fails with
            // UnsatisfiedLinkError.
            LOG.error("Cannot loadLibrary ScannerVUE");
        }
    }

    private File scanResultDirectory;

    /**
     * @param names - list of scanners names
     * @return long error code 0 is success
     */
    public static native long listScannerNames(StringBuffer names);

    /**
     * @param deviceName   scanner device name
     * @param colorMode    color mode of the scan
     * @param resolution   scan resolution
     * @param paperHeight  paper height
     * @param paperWidth   paper width
     * @param directory    directory for the result file
     * @param fileName     name of the result file
     * @param errorMessage receives the error message
     * @return long error code 0 is success
     */
    public static native long scan(String deviceName, long colorMode, long resolution, long paperHeight, long paperWidth, String directory, String fileName, StringBuffer errorMessage);

    public static native long isDeviceAvailable(String deviceName, StringBuffer errorMessage);

    private static native void initLogging();

    private static void logDebug(final String s) {
        // All logging is serialized on LOG; these helpers are private and not called from Java, so
        // they may be meant for the native library.
        synchronized (LOG) {
            LOG.debug(s);
        }
    }

    private static void logError(final String s) {
        synchronized (LOG) {
            LOG.error(s);
        }
    }

    private static void logInfo(final String s) {
        synchronized (LOG) {
            LOG.info(s);
        }
    }

    private static void logWarning(final String s) {
        synchronized (LOG) {
            LOG.warn(s);
        }
    }

    /**
     * Returns null when deviceName is null, no scanner is listed, or the library reports success
     * but the file is missing. Other failures throw, with the mapped message ID as the cause
     * message.
     */
    public File scanPageSynchronously(String deviceName, int resolution, int width, int height, int attemptNumber) throws Exception {
        File scanResultFile = null;
        if ((deviceName != null) && isScannerAvailable()) {
            String filePath;
            // get scan result directory
            if (scanResultDirectory != null) { // use installation directory
                filePath = scanResultDirectory.getAbsolutePath();
            } else {
                // installation is not specified, using system temp directory for scan results
                LOG.info("INSTALLATION is not specified, using system temp directory for scan results temp storage");
                filePath = System.getProperty("java.io.tmpdir");
            }
            // create result file name
            String fileName = generateResultFileName();
            // call scan
            StringBuffer errorMessage = new StringBuffer("");
            // Colour mode is always RGB_8. Note that height is passed before width, matching the
            // native parameter order.
            long scanResult = scan(deviceName, RGB_8, resolution, height, width, filePath, fileName, errorMessage);

            if (scanResult != 0) {
                String errorMsg = errorMessage.toString();
                String messageID = mapErrorCode((int) scanResult);
                // Only general errors are retried, one second apart, for attempts up to 3. A call
                // that starts at attempt 0 can therefore run up to five scans in total before it
                // throws.
                if ("ScanErrorGeneral".equalsIgnoreCase(messageID) && attemptNumber <= 3) {
                    attemptNumber++;
                    LOG.info("GENERAL WIA ERROR " + errorMsg + ", try again, attempt # " + attemptNumber);
                    //sleep for sec, and try again
                    try {
                        Thread.sleep(1000);
                    } catch (final Exception e) {
                        LOG.info("Thread wait thrown exception " + e.getMessage());
                        Thread.currentThread().interrupt();
                    }
                    return scanPageSynchronously(deviceName, resolution, width, height, attemptNumber);
                } else {
                    final StringBuilder compositeMessage = new StringBuilder();
                    LOG.error("Scanning transfer failed: " + errorMsg + " lib error code " + scanResult);
                    compositeMessage.append("Scanning transfer failed with message \"").append(errorMsg).append("\"");
                    compositeMessage.append(" lib error code (").append(scanResult).append(")");
                    throw new Exception(compositeMessage.toString(), new Exception(messageID));
                }
            } else {
                File file = new File(filePath, fileName);
                if (file.exists()) {
                    scanResultFile = file;
                }
            }
        } else {
            // attemptNumber is a local parameter, so this increment has no effect outside the
            // method.
            attemptNumber++;
        }
        return scanResultFile;
    }

    /**
     * Any code not listed, including -1 and -4, maps to ScanErrorGeneral and is therefore retried
     * by the caller.
     */
    private String mapErrorCode(int libErrorCode) {
        String displayMessageID = "ScanErrorGeneral";
        switch (libErrorCode) {
            case -1:
                displayMessageID = "ScannerNotFound";
                displayMessageID = "ScanErrorGeneral"; //use general message for not found
                break;
            case -2:
                displayMessageID = "ScanErrorPaperError";
                break;
            case -4:
                displayMessageID = "ScannerErrorSavingFile";
                displayMessageID = "ScanErrorGeneral"; //use general message for not saved
                break;
            case -9:
                displayMessageID = "ScanErrorButtonError";
                break;
        }
        return displayMessageID;
    }

    /**
     * Checks to see if the scanner is attached and available.
     *
     * @return true if there is an active scanner attached to the client.
     */
    public boolean isScannerAvailable() {
        boolean isAvailable = false;
        final StringBuffer namesBuffer = new StringBuffer();
        long result = listScannerNames(namesBuffer);
        // A non-empty buffer always gives at least one element after split, so any text at all
        // counts as an available scanner.
        if (result == 0 && namesBuffer.length() > 0) {
            List<String> availableScanners = Arrays.asList(namesBuffer.toString().split(","));
            if (availableScanners.size() > 0) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * @return List of names from listScannerNames native method
     */
    public List<String> listScannerNames() {
        List<String> availableScanners = new ArrayList<>();
        final StringBuffer namesBuffer = new StringBuffer();
        long result = listScannerNames(namesBuffer);
        if (result == 0 && namesBuffer.length() > 0) {
            String names = namesBuffer.toString();
            // An empty buffer means no scanner and gives the empty list. The list returned for
            // names is fixed-size.
            availableScanners = Arrays.asList(names.split("\\s*,\\s*")); //parse on comma and trim white space
        }
        return availableScanners;
    }

    private String generateResultFileName() {
        final StringBuilder fileName = new StringBuilder();
        // nextInt may be negative, giving names such as scan-42.bmp. Names are not checked for
        // collisions with existing files.
        fileName.append(scanFileNamePrefix).append(randomNumberGenerator.nextInt()).append(scanFileNameExt);
        return fileName.toString();

    }

    /**
     * A null value makes scans fall back to java.io.tmpdir.
     */
    public void setScanResultDirectory(File scanResultDirectory) {
        this.scanResultDirectory = scanResultDirectory;
    }
}
