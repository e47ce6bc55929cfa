/*
 * Analytics hooks for the practice pack screen, implemented by PackScreen.
 */
package app.screen.packs;

public interface PackScreenView {
    void trackPracticeScreen();
    void trackPackReordered(String pack);
    void trackPackReset(String pack);
    void trackBannerLoaded();
    void trackBannerClicked();

    void trackEditClicked();
}
