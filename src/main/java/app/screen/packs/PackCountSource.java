package app.screen.packs;

/**
 * Supplies the column count; -1 means it cannot be read.
 */
public interface PackCountSource {
    int getPackCount();
}
