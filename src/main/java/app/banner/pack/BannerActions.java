package app.banner.pack;

/**
 * Screen and banner analytics of the test pack list.
 */
public interface BannerActions {
    void openTestPackScreen();

    void trackBannerShown();

    void trackBannerClicked();
}
