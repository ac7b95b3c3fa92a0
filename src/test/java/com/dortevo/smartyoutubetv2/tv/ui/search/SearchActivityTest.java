/*
 * Robolectric tests that reach the search screen the way a user does: a click on the browse
 * screen's search orb yields the started intent, which then builds SearchActivity. The
 * choreographer is paused, so frames advance only through frames(), which keeps the animation
 * timing fixed. The tests cover the ring view's life on the decor view, that play does nothing
 * without a live activity, and the field's gradient and shadow glow while typing.
 */
package com.dortevo.smartyoutubetv2.tv.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dortevo.smartyoutubetv2.tv.R;
import com.dortevo.smartyoutubetv2.tv.ui.browse.BrowseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity mActivity;
    private EditText mField;

    /** Starts the app and opens the search screen from the browse screen's search orb. */
    @Before
    public void openSearch() {
        // Pausing must come before either activity is built, so no frame runs until frames() steps
        // the looper.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        Activity browse = Robolectric.buildActivity(BrowseActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        browse.findViewById(R.id.search_orb).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // activity itself.
        Intent search = shadowOf(browse).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        mActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        mField = mActivity.findViewById(R.id.search_field);
        frames(16); // the window attaches its views at the first frame
    }

    @Test
    public void ringSweepsOverTheWindowOnceThenGoes() {
        // 684 ms runs 43 frames, or 688 ms. Together with the 16 ms from setup, the ring has
        // existed for 704 ms at this point.
        frames(684);
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        // The ring is the decor view's last child, drawn above the rest of the window.
        View ring = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(ring instanceof SiriGlow);
        assertEquals(decor.getWidth(), ring.getWidth());
        assertEquals(decor.getHeight(), ring.getHeight());
        assertEquals(1f, ring.getAlpha(), 0f);

        frames(750);
        // Another 750 ms runs 47 frames, ending at 1456 ms, by which time the ring has been
        // removed from the decor.
        assertEquals(-1, decor.indexOfChild(ring));
    }

    @Test
    public void nothingPlaysWithoutALiveActivity() {
        // 1504 ms of frames let the opening sweep finish, so the child count becomes the baseline.
        frames(1500);
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        int children = decor.getChildCount();

        // Neither a null activity nor a finishing one may add a view.
        SiriGlow.play(null);
        mActivity.finish();
        SiriGlow.play(mActivity);
        frames(100);
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void typingGlowsThenSettles() {
        // The field takes focus when the screen opens.
        assertTrue(mField.hasFocus());
        mField.append("cats");
        frames(300);
        assertTrue(mField.getPaint().getShader() instanceof LinearGradient);
        assertTrue(mField.getShadowRadius() > 0);

        // 1500 ms is 94 frames, after which the glow has faded fully.
        frames(900 + 600);
        assertNull(mField.getPaint().getShader());
        assertEquals(0f, mField.getShadowRadius(), 0f);
    }

    @Test
    public void glowStaysOffUnfocusedAndClearsOnEmptyTextOrDetach() {
        // A field that cannot hold focus gets no gradient even while text changes.
        mField.setFocusable(false);
        mField.append("cats");
        frames(300);
        assertNull(mField.getPaint().getShader());

        mField.setFocusable(true);
        mField.requestFocus();
        mField.append("s");
        frames(300);
        assertTrue(mField.getPaint().getShader() instanceof LinearGradient);
        // Emptying the text clears the shader within 50 ms, which is four frames or 64 ms.
        mField.setText("");
        frames(50);
        assertNull(mField.getPaint().getShader());

        mField.append("dogs");
        frames(300);
        assertTrue(mField.getPaint().getShader() instanceof LinearGradient);
        ((ViewGroup) mField.getParent()).removeView(mField);
        // Removal alone clears the glow, without stepping any frame.
        assertNull(mField.getPaint().getShader());
        assertEquals(0f, mField.getShadowRadius(), 0f);
    }

    /** Steps the paused clock in 16 ms frames. */
    private static void frames(long ms) {
        // The loop rounds up to whole frames: 50 ms runs four 16 ms steps.
        for (long t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }
}
