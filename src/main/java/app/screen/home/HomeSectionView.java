package app.screen.home;

/**
 * What HomePresenter asks of the home screen; checkPacks runs in its constructor.
 */
public interface HomeSectionView {
    void checkPacks();
    void openTest();
    void dismissShareDialog();
    void shareByEmail();
    void openPractice();
    void showShareDialog();
    void shareOnFacebook();
    void shareOnTwitter();
    void openAbout();
    void openSettings();
}
