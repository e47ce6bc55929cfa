package app.screen.packs;

/**
 * Screen and analytics hooks; PackScreen implements them against an Activity.
 */
public interface PackScreenView {
    void showPracticeScreen();
    void trackPackReordered(String pack);
    void trackPackSelected(String pack);
    void trackBannerClose();
    void trackBannerShown();

    void trackPackListOpened();
}
