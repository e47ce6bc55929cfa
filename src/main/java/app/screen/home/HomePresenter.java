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
    public void onStart() {
        actions.openHome();
    }

    /**
     * Refresh, resume and pause each log one share event, show a section, then clear the view.
     */
    @Override
    public void onRefresh() {
        actions.shareEmail();
        sectionView.showPackList();
        sectionView.clearView();
    }

    @Override
    public void onResume() {
        actions.shareTwitter();
        sectionView.showDailyPractice();
        sectionView.clearView();
    }

    @Override
    public void onPause() {
        actions.shareFacebook();
        sectionView.showStatistics();
        sectionView.clearView();
    }

    @Override
    public void onReviewClick() {
        sectionView.showReview();
    }

    @Override
    public void onPracticeClick() {
        sectionView.showHistory();
    }

    @Override
    public void onWelcomeShown() {
        sectionView.showWelcome();
    }

    @Override
    public void onFavoritesClick() {
        sectionView.showFavorites();
    }

    @Override
    public void onTipsClick() {
        sectionView.showTips();
    }

    @Override
    public void onClear() {
        sectionView.clearView();
    }
}
