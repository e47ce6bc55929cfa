package app.screen.home;

/**
 * What the home screen asks of its presenter: one call per button of the screen and its share
 * dialog.
 */
public interface HomePresenterContract {
    void start();

    void onShareClicked();

    void onAboutClicked();

    void onSettingsClicked();

    void onPracticeClicked();

    void onTestClicked();

    void onEmailShareClicked();

    void onTwitterShareClicked();

    void onFacebookShareClicked();

    void onShareCancelClicked();
}
