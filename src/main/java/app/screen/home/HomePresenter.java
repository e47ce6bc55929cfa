package app.screen.home;

public class HomePresenter implements HomePresenterContract {
    public HomeSectionView sectionView;
    public HomeActions actions;

    /**
     * initView runs here, so the section view must be ready before construction.
     */
    public HomePresenter( HomeSectionView sectionView , HomeActions actions) {
        this.sectionView = sectionView;
        this.actions = actions;
        sectionView.initView();
    }

    @Override
    public void start() {
        actions.openHome();
    }

    /**
     * Each share button logs one share event, shows a section, then clears the view.
     */
    @Override
    public void onEmailShareClicked() {
        actions.shareEmail();
        sectionView.showPackList();
        sectionView.clearView();
    }

    @Override
    public void onTwitterShareClicked() {
        actions.shareTwitter();
        sectionView.showDailyPractice();
        sectionView.clearView();
    }

    @Override
    public void onFacebookShareClicked() {
        actions.shareFacebook();
        sectionView.showStatistics();
        sectionView.clearView();
    }

    @Override
    public void onSettingsClicked() {
        sectionView.showReview();
    }

    @Override
    public void onPracticeClicked() {
        sectionView.showHistory();
    }

    @Override
    public void onTestClicked() {
        sectionView.showWelcome();
    }

    @Override
    public void onShareClicked() {
        sectionView.showFavorites();
    }

    @Override
    public void onAboutClicked() {
        sectionView.showTips();
    }

    @Override
    public void onShareCancelClicked() {
        sectionView.clearView();
    }
}
