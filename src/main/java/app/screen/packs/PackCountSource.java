package app.screen.packs;

/**
 * Supplies the banner interval of the pack list; -1 means it cannot be read.
 */
public interface PackCountSource {
    int getBannerInterval();
}
