/*
 * Analytics hooks HomePresenter calls for the screen view and each share channel.
 */
package app.screen.home;

public interface HomeActions {
    void trackHomeScreen();
    void trackEmailShare();
    void trackTwitterShare();
    void trackFacebookShare();
}
