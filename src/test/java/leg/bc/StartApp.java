package leg.bc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the app as Android would from its launcher and, given
 * -Dlink=..., then delivers that link; it prints what the screen that stays shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        AppRunner.clearAppData();
        AppRunner runner = new AppRunner();
        String link = System.getProperty("link", "");
        runner.launch();
        if (!link.isEmpty()) {
            runner.open(link);
        }
        System.out.println(runner.describe());
    }
}
