/*
 * Routes home screen clicks to a HomeSectionView for navigation and dialogs. The screen view and
 * the three share clicks first log an event through HomeActions. The presenter holds these two
 * collaborators and keeps no other state. onShareClicked opens the share dialog, and each share
 * action or cancel closes it again.
 */
package app.screen.home;

public class HomePresenter implements HomePresenterContract {
    public HomeSectionView sectionView;
    public HomeActions actions;

    /**
     * checkPacks runs here, so the home screen must be ready before construction.
     */
    public HomePresenter( HomeSectionView sectionView , HomeActions actions) {
        this.sectionView = sectionView;
        this.actions = actions;
        sectionView.checkPacks();
    }

    @Override
    public void start() {
        // Within the shown code, the home screen view is logged only here, so the host must call
        // start to record it.
        actions.trackHomeScreen();
    }

    /**
     * Each share button logs one share event, shares, then closes the share dialog.
     */
    @Override
    public void onEmailShareClicked() {
        actions.trackEmailShare();
        sectionView.shareByEmail();
        sectionView.dismissShareDialog();
    }

    @Override
    public void onTwitterShareClicked() {
        actions.trackTwitterShare();
        sectionView.shareOnTwitter();
        sectionView.dismissShareDialog();
    }

    @Override
    public void onFacebookShareClicked() {
        actions.trackFacebookShare();
        sectionView.shareOnFacebook();
        sectionView.dismissShareDialog();
    }

    @Override
    public void onSettingsClicked() {
        sectionView.openSettings();
    }

    @Override
    public void onPracticeClicked() {
        sectionView.openPractice();
    }

    @Override
    public void onTestClicked() {
        sectionView.openTest();
    }

    @Override
    public void onShareClicked() {
        sectionView.showShareDialog();
    }

    @Override
    public void onAboutClicked() {
        sectionView.openAbout();
    }

    /**
     * Cancel closes the dialog without logging any share event.
     */
    @Override
    public void onShareCancelClicked() {
        sectionView.dismissShareDialog();
    }
}
