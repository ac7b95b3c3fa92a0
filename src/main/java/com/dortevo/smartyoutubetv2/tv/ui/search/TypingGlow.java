package com.dortevo.smartyoutubetv2.tv.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Siri multicolor glow for the search field: re-ignites on every edit, settles back to plain
 * text a while after typing stops. Two layers are applied to the {@link TextView}:
 * <ul>
 *   <li>the text sweeps through the Siri spectrum via a {@link LinearGradient} shader, phased in/out
 *   by blending each stop toward the current text color;</li>
 *   <li>a soft colored {@link TextView#setShadowLayer shadow} around the glyphs, scaled with the glow.</li>
 * </ul>
 * The glow reacts only to edits made while the attached editor has focus.
 */
public final class TypingGlow implements TextWatcher, View.OnAttachStateChangeListener {
    private static final int HALO = 0xB45CFF;                // shadow hue
    private static final int[] SIRI = {0xFFFF6A88, 0xFFFFB86B, 0xFFB45CFF, 0xFF5E9BFF, 0xFFFF6A88};
    private static final long SWEEP_MS = 1600;               // one sweep cycle
    private static final long SETTLE_MS = 900;               // delay after the last edit before fading out

    private final TextView mEditor;
    private final int[] mColors = new int[SIRI.length];
    private final Runnable mSettle = () -> fadeTo(0);
    private ValueAnimator mSweep;
    private ValueAnimator mFade;
    private float mPhase;
    private float mGlow;

    private TypingGlow(TextView editor) {
        mEditor = editor;
    }

    public static void attach(TextView editor) {
        TypingGlow glow = new TypingGlow(editor);
        editor.addTextChangedListener(glow);
        editor.addOnAttachStateChangeListener(glow);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only real edits while the editor is attached and focused.
        if (mEditor.isAttachedToWindow() && mEditor.hasFocus() && (before > 0 || count > 0)) {
            ignite();
        }
    }

    /**
     * Nothing restarts on reattach; the glow returns with the next edit.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        stopGlow(); // cancel the repeating sweep
    }

    private void ignite() {
        // Each edit restarts the settle timer, so the fade-out begins SETTLE_MS after the last
        // edit rather than the first.
        mEditor.removeCallbacks(mSettle);
        mEditor.postDelayed(mSettle, SETTLE_MS); // fade starts when typing pauses
        fadeTo(1f);
        // The sweep is created once and keeps repeating while the glow lasts. Only a completed
        // fade-out or a detach stops it.
        if (mSweep == null) {
            mSweep = ValueAnimator.ofFloat(0, 1);
            mSweep.setDuration(SWEEP_MS);
            mSweep.setRepeatCount(ValueAnimator.INFINITE);
            mSweep.setInterpolator(new LinearInterpolator());
            mSweep.addUpdateListener(anim -> {
                mPhase = anim.getAnimatedFraction();
                applyGlow();
            });
            mSweep.start();
        }
    }

    private void fadeTo(float target) {
        if (mFade != null) {
            mFade.cancel();
        }
        // Starting from the current mGlow lets a new edit reverse a fade-out midway without a
        // jump.
        mFade = ValueAnimator.ofFloat(mGlow, target);
        mFade.setDuration(target > 0 ? 150 : 600); // quick ignition, slow fade-out
        mFade.addUpdateListener(anim -> {
            mGlow = (float) anim.getAnimatedValue();
            applyGlow();
        });
        // Only a fade-out may stop the sweep; an ignition fade leaves it running.
        if (target == 0) {
            mFade.addListener(new AnimatorListenerAdapter() {
                private boolean mCancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    // cancel() also calls onAnimationEnd; a cancelled fade-out must not stop the sweep.
                    mCancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCancelled && mSweep != null) {
                        // Fade-out finished: stop the repeating sweep.
                        mSweep.cancel();
                        mSweep = null;
                    }
                }
            });
        }
        mFade.start();
    }

    private void stopGlow() {
        mEditor.removeCallbacks(mSettle);
        if (mSweep != null) {
            mSweep.cancel();
            mSweep = null;
        }
        if (mFade != null) {
            mFade.cancel(); // an in-flight fade otherwise touches the editor after detach
            mFade = null;
        }
        // Zeroing the glow makes applyGlow clear the shader and the shadow.
        mGlow = 0;
        applyGlow();
    }

    private void applyGlow() {
        TextPaint paint = mEditor.getPaint();

        // Width 0 means the view isn't laid out yet, and empty text has nothing to tint, so both
        // fall back to plain paint.
        if (mGlow <= 0 || mEditor.length() == 0 || mEditor.getWidth() <= 0) {
            if (paint.getShader() != null || mEditor.getShadowRadius() > 0) {
                paint.setShader(null);
                mEditor.setShadowLayer(0, 0, 0, 0); // clear only when something is set
            }
            return;
        }

        int base = mEditor.getCurrentTextColor();
        for (int i = 0; i < SIRI.length; i++) {
            // mGlow 0 leaves the plain text color, 1 gives the pure spectrum, and 0.5 lands
            // halfway on each channel.
            mColors[i] = blend(base, SIRI[i], mGlow); // fade the spectrum in from the base text color
        }

        float width = mEditor.getWidth();
        // MIRROR repeats every two widths, so a full cycle moves the gradient exactly one period.
        // With width 500, phases 0 and 1 give shifts 0 and 1000, which draw the same pattern, so
        // the loop wraps without a jump.
        float shift = mEditor.getScrollX() + mPhase * width * 2; // the gradient moves along the glyphs
        paint.setShader(new LinearGradient(
                shift, 0, shift + width, 0,
                mColors,
                null,
                Shader.TileMode.MIRROR // seamless loop at the sweep boundary
        ));

        float density = mEditor.getResources().getDisplayMetrics().density;
        // Radius and alpha scale with mGlow: at mGlow 0.5 and density 2 that is a 10 px radius
        // with alpha 110.
        mEditor.setShadowLayer(10 * density * mGlow, 0, 0, Color.argb(
                Math.round(220 * mGlow), Color.red(HALO), Color.green(HALO), Color.blue(HALO)));
    }

    /** Per-channel linear blend of two colors, fully opaque. */
    private static int blend(int from, int to, float t) {
        float inv = 1 - t;
        return Color.argb(255,
                Math.round(inv * Color.red(from) + t * Color.red(to)),
                Math.round(inv * Color.green(from) + t * Color.green(to)),
                Math.round(inv * Color.blue(from) + t * Color.blue(to)));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
