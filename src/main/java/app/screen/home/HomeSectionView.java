package app.screen.home;

/**
 * Display hooks driven by HomePresenter; initView runs in its constructor.
 */
public interface HomeSectionView {
    void initView();
    void showWelcome();
    void clearView();
    void showPackList();
    void showHistory();
    void showFavorites();
    void showStatistics();
    void showDailyPractice();
    void showTips();
    void showReview();
}
