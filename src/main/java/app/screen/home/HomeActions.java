package app.screen.home;

/**
 * Each action reports one analytics event; HomeScreen implements these.
 */
public interface HomeActions {
    void openHome();
    void shareEmail();
    void shareTwitter();
    void shareFacebook();
}
