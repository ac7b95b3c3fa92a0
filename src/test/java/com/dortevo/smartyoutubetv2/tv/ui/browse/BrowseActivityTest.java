/*
 * Robolectric tests that start BrowseActivity through the package's launcher intent and check the
 * glass sidebar. They cover the glass look and its removal, the collapse to a rail when focus
 * reaches the content, the whole fade when the rail is off, and the clock container following its
 * time and date views. Each test starts from launch() and idles the main looper so layout and
 * animations settle before asserting.
 */
package com.dortevo.smartyoutubetv2.tv.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevo.smartyoutubetv2.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {
    private BrowseActivity mActivity;
    private View mHeaders;
    private View mClock;

    /** Starts the app as the launcher does: the manifest's launcher activity. */
    @Before
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher activity is no longer the browse screen.
        assertEquals(BrowseActivity.class.getName(), start.getComponent().getClassName());
        mActivity = Robolectric.buildActivity(BrowseActivity.class, start).setup().get();
        // Runs the work posted during setup, so the decoration's first state is applied before any
        // assertion.
        ShadowLooper.idleMainLooper();
        mHeaders = mActivity.findViewById(R.id.browse_headers_dock);
        // The clock container is taken as the grandparent of the time view, so the test depends on
        // that nesting.
        mClock = (View) mActivity.findViewById(R.id.global_time).getParent().getParent();
    }

    @Test
    public void sidebarWearsGlassAndDisablingRestoresPlainHeaders() {
        assertTrue(mHeaders.getBackground() instanceof InsetDrawable);
        // With glass on, the header dock is drawn at 80% of its width.
        assertEquals(0.8f, mHeaders.getScaleX(), 0f);
        assertEquals(View.GONE, mActivity.findViewById(R.id.fade_out_edge).getVisibility());
        assertEquals(R.drawable.browse_glass_title_pill, shadowOf(mClock.getBackground()).getCreatedFromResId());

        mActivity.mDecoration.setEnabled(false);
        ShadowLooper.idleMainLooper();

        // After disabling, the dock's background is a plain ColorDrawable again, so the cast
        // holds.
        assertEquals(mActivity.getColor(R.color.browse_headers_background),
                ((ColorDrawable) mHeaders.getBackground()).getColor());
        assertEquals(new Rect(), padding(mHeaders));
        assertEquals(1f, mHeaders.getScaleX(), 0f);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.fade_out_edge).getVisibility());
        assertNull(mClock.getBackground());
        assertEquals(new Rect(), padding(mClock));
    }

    @Test
    public void focusOnContentClosesSidebarToRailAndBackOpensIt() {
        // The first header row; launch leaves focus on it, which the assertion below checks.
        View item = ((RecyclerView) mActivity.findViewById(R.id.browse_headers)).getChildAt(0);
        View label = item.findViewById(R.id.header_label);
        View orbs = (View) mActivity.findViewById(R.id.settings_orb).getParent();
        assertTrue(item.isFocused());
        // The open position is recorded so the closed and reopened positions can be compared
        // against it.
        float openOrbs = orbs.getTranslationX();

        mActivity.findViewById(R.id.browse_content).requestFocus();
        // One second of looper time lets the close animation run to its end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(0f, label.getAlpha(), 0f);
        assertTrue(mHeaders.getClipToOutline());
        // The rail ends past the icons and well before the items' end.
        float clipRight = screenLeft(mHeaders) + outline(mHeaders).right * mHeaders.getScaleX();
        // Outline and view widths are in the dock's unscaled space, so they are multiplied by
        // scaleX before being compared on screen.
        View icon = item.findViewById(R.id.header_icon);
        assertTrue(clipRight > screenLeft(icon) + icon.getWidth() * mHeaders.getScaleX());
        assertTrue(clipRight < screenLeft(item) + item.getWidth() * mHeaders.getScaleX() / 2);
        // The orbs must move by more than one pixel when the sidebar closes.
        assertNotEquals(openOrbs, orbs.getTranslationX(), 1f);

        item.requestFocus();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1f, label.getAlpha(), 0f);
        assertFalse(mHeaders.getClipToOutline());
        // Reopening returns the orbs to within half a pixel of where they started.
        assertEquals(openOrbs, orbs.getTranslationX(), 0.5f);
    }

    @Test
    public void withRailOffClosedSidebarFadesOutWhole() {
        mActivity.findViewById(R.id.browse_content).requestFocus();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The rail is switched off while the sidebar is already closed.
        mActivity.mDecoration.setRailEnabled(false);
        ShadowLooper.idleMainLooper();

        assertEquals(0f, mHeaders.getAlpha(), 0f);
        assertFalse(mHeaders.getClipToOutline());
        assertNull(mHeaders.getClipBounds());
        // The glass panel spans the headers again, not the rail's width.
        assertEquals(mHeaders.getWidth(), mHeaders.getBackground().getBounds().right);

        // Turning the glass off shows the plain headers again.
        mActivity.mDecoration.setEnabled(false);
        // No looper idle runs before this check, so setEnabled itself restores the alpha.
        assertEquals(1f, mHeaders.getAlpha(), 0f);
    }

    @Test
    public void clockHidesWithoutTimeAndDateAndReturnsWithOne() {
        View time = mActivity.findViewById(R.id.global_time);
        View date = mActivity.findViewById(R.id.global_date);

        // Both views gone should hide the whole clock container.
        time.setVisibility(View.GONE);
        date.setVisibility(View.GONE);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, mClock.getVisibility());

        date.setVisibility(View.VISIBLE);
        // The layout request stops at the gone clock; the hook runs at the window's next layout pass.
        mActivity.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper();
        // One visible date is enough to bring the container back.
        assertEquals(View.VISIBLE, mClock.getVisibility());
    }

    /**
     * Packs the four paddings into a Rect so they can be compared with an empty Rect.
     */
    private static Rect padding(View view) {
        return new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Returns the view's left edge in screen pixels.
     */
    private static int screenLeft(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * Asks the view's outline provider for its shape and returns its bounds.
     */
    private static Rect outline(View view) {
        Outline outline = new Outline();
        view.getOutlineProvider().getOutline(view, outline);
        Rect rect = new Rect();
        outline.getRect(rect);
        return rect;
    }
}
