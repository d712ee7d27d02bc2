/*
 * Lists the supported paper sizes, each with a display name, a width and height in inches and a
 * thumbnail height, and converts inches to pixel counts for a given resolution. fromString looks a
 * size up by the same display name that toString returns.
 */
package vue.exam.driver.ui.components.scannedresponse;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public enum PaperSize {
    /**
     * The arguments are display name, width, height and thumbnail height, in that order.
     */
    A4("A4", 8.265, 11.69, 141),
    LEGAL("Legal", 8.5, 14, 164),
    LETTER("Letter", 8.5, 11, 129);

    private final String displayName;
    private final double heightInInches;
    private final int thumbnailHeight;
    private final double widthInInches;

    PaperSize(@NotNull final String displayName,
              final double widthInInches,
              final double heightInInches,
              final int thumbnailHeight) {
        notNull("widthInInches", widthInInches);
        notNull("heightInInches", heightInInches);
        notNull("thumbnailHeight", thumbnailHeight);
        // A zero width or height makes construction of the constant fail.
        notZero("widthInInches", widthInInches);
        notZero("heightInInches", heightInInches);
        this.displayName = displayName;
        this.heightInInches = heightInInches;
        this.widthInInches = widthInInches;
        this.thumbnailHeight = thumbnailHeight;
    }

    /**
     * Compares against the display name, ignoring case, so legal or LEGAL gives LEGAL; any other
     * string throws NoSuchElementException.
     */
    public static PaperSize fromString(@NotNull final String operand) {
        for (final PaperSize value : values()) {
            if (value.toString().equalsIgnoreCase(operand)) {
                return value;
            }
        }
        throw new NoSuchElementException("Invalid paper size value: " + operand);
    }

    public double getHeightInInches() {
        return heightInInches;
    }

    /**
     * Rounds up so a partial pixel still counts: LETTER at 300 gives 11 × 300 = 3300.
     */
    public int getHeightInPixels(final int resolution) {
        return (int) Math.ceil(heightInInches * resolution);
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public double getWidthInInches() {
        return widthInInches;
    }

    /**
     * A4 at 300 gives ceil(8.265 × 300) = ceil(2479.5) = 2480.
     */
    public int getWidthInPixels(final int resolution) {
        return (int) Math.ceil(widthInInches * resolution);
    }

    @Override
    public String toString() {
        return displayName;
    }

    private static void notNull(final String name, final Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Null: " + name);
        }
    }

    private static void notZero(final String name, final double value) {
        if (value == 0) {
            throw new IllegalArgumentException("Must not be zero. Name: " + name + ". Value: " + value);
        }
    }
}
