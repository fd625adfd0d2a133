/*
 * Checks FastClickUtil.isFastClick on two views with distinct ids and a 60-second window. The
 * first click on a view is expected not to be fast, an immediate second click on the same view is,
 * and a first click on another view is not.
 */
package com.norralin.acrelapplication;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import com.norralin.acrelapplication.util.FastClickUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application means the app's own application class is not started for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FastClickUtilTest {

    @Test
    public void secondClickOnSameViewWithinWindowIsFastOtherViewIsNot() {
        View a = new View(RuntimeEnvironment.getApplication());
        a.setId(101);
        View b = new View(RuntimeEnvironment.getApplication());
        b.setId(102);
        assertFalse(FastClickUtil.isFastClick(a, 60_000));
        assertTrue(FastClickUtil.isFastClick(a, 60_000));
        assertFalse(FastClickUtil.isFastClick(b, 60_000));
    }
}
