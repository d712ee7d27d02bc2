/*
 * Runs the scanner library from the command line. It prints the attached scanner names and whether
 * the named device is available, converts the paper size to pixels at the given resolution, then
 * scans one page into the given folder and reports the file or the failure.
 */
import java.io.File;

import vue.exam.driver.ui.components.scannedresponse.PaperSize;
import vue.exam.driver.ui.components.scannedresponse.Scanner;

/**
 * A caller's use of the library: lists the attached scanners, checks one, and scans one page.
 * Arguments: scanner name, paper size name, resolution in dpi, folder for results.
 */
public class ScanExample {

    public static void main(String[] args) {
        final String deviceName = args[0];
        final PaperSize paperSize = PaperSize.fromString(args[1]);
        final int resolution = Integer.parseInt(args[2]);
        final Scanner scanner = new Scanner();
        System.out.println("Attached scanners: " + scanner.listScannerNames());
        final StringBuffer errorMessage = new StringBuffer();
        // The call sits to the left of errorMessage in the concatenation, so it runs first and any
        // text it appends is printed beside its result.
        System.out.println("isDeviceAvailable(" + deviceName + "): " + Scanner.isDeviceAvailable(deviceName, errorMessage) + " " + errorMessage);
        final int width = paperSize.getWidthInPixels(resolution);
        final int height = paperSize.getHeightInPixels(resolution);
        System.out.println(paperSize + ": " + paperSize.getWidthInInches() + " x " + paperSize.getHeightInInches() + " in, "
                + width + " x " + height + " pixels at " + resolution + " dpi");
        scanner.setScanResultDirectory(new File(args[3]));
        try {
            final File file = scanner.scanPageSynchronously(deviceName, resolution, width, height, 0);
            // A null file means no page was scanned, which the tests show for a null device name
            // or an empty device list.
            System.out.println(file == null ? "No page scanned" : "Scanned " + file + ", " + file.length() + " bytes");
        } catch (final Exception e) {
            // The cause's message holds an identifier such as ScanErrorPaperError or
            // ScanErrorGeneral.
            System.out.println(e.getMessage() + ", message ID " + e.getCause().getMessage());
        }
    }
}
