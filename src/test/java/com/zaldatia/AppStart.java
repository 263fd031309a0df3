package com.zaldatia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): runs the launcher, SplashActivity, under Robolectric against the
 * stand-in server on loopback, goes on to MainActivity's dashboard and saves each screen it shows
 * under target/screens/. Not a test (surefire runs it only when named: -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun run = AppRun.launch();
        AppRun.screenshot(run.splash.get(), "1-splash");
        run.toMain(false);
        AppRun.settle(3000);
        AppRun.screenshot(run.activity(), "2-dashboard");
        run.activity().menuDrawer.openMenu(false);
        AppRun.settle(500);
        AppRun.screenshot(run.activity(), "3-drawer");
        System.out.println("screens saved under target/screens/");
        run.finish();
    }
}
