package beldedor.solutions.teva;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import beldedor.solutions.teva.activities.MainActivity;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        Flow flow = new Flow();
        assertTrue(flow.screens.describe(), flow.current() instanceof MainActivity);
    }
}
