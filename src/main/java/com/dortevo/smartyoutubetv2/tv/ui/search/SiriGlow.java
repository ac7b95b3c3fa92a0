/*
 * Plays a one-shot spectrum border sweep over an activity's window. play posts work to the decor
 * view, which adds a full-size instance and starts a linear animator. Each frame, the animator
 * sets mTurn from 0 to 360 degrees and the view's alpha, then invalidates. When the animator ends,
 * it removes the view. onSizeChanged builds one sweep gradient centred on the view and shares it
 * between both paints; onDraw rotates that gradient and strokes the edge twice.
 */
package com.dortevo.smartyoutubetv2.tv.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * Fleeting Siri border sweep: a thin spectrum ring draws around the window edge, rotates once,
 * then fades. Full-screen, click-through, self-removing overlay.
 */
public final class SiriGlow extends View {
    /**
     * Length of the whole effect; the single rotation and the fade-in/fade-out both fit inside it.
     */
    private static final long DURATION_MS = 1400;
    private static final int[] SIRI = {0xFFFF6A88, 0xFFFFB86B, 0xFFB45CFF, 0xFF5E9BFF, 0xFF4FD8FF, 0xFFFF6A88};

    private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHalo = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mRotation = new Matrix();
    private final RectF mBounds = new RectF();
    private SweepGradient mSweep;
    /**
     * Rotation in degrees, written by the animator and read in onDraw.
     */
    private float mTurn;

    private SiriGlow(Context context) {
        super(context);

        float density = context.getResources().getDisplayMetrics().density;
        mLine.setStyle(Paint.Style.STROKE);
        mLine.setStrokeWidth(4 * density);

        mHalo.setStyle(Paint.Style.STROKE);
        // The halo stroke is six times the line width and blurred, so it shows as a soft band
        // under the crisp line.
        mHalo.setStrokeWidth(24 * density);
        mHalo.setAlpha(170);
        mHalo.setMaskFilter(new BlurMaskFilter(18 * density, BlurMaskFilter.Blur.NORMAL));

        // Blur mask filters aren't hardware-accelerated before Android 9, so draw in software there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // The overlay covers the whole window, so it must not take clicks, focus or accessibility
        // traversal.
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /** Plays the border sweep once over the activity's window. */
    public static void play(Activity activity) {
        // With no activity or a finishing one there is no window worth decorating.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Attach and animate from a posted runnable rather than directly.
        decor.post(() -> {
            SiriGlow glow = new SiriGlow(activity);
            decor.addView(glow, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(DURATION_MS);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(anim -> {
                float t = anim.getAnimatedFraction();
                glow.mTurn = 360 * t; // one full rotation
                // Alpha ramps from 0 to 1 over the first 15%, holds until 55%, then falls linearly
                // to 0 at the end; for example t=0.1 gives 0.667 and t=0.8 gives 0.2/0.45, about
                // 0.444.
                float alpha = t < 0.15f ? t / 0.15f : (t > 0.55f ? (1 - t) / 0.45f : 1);
                glow.setAlpha(alpha);
                glow.invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android also calls onAnimationEnd after a cancel, so the overlay is removed
                    // in either case.
                    decor.removeView(glow);
                }
            });
            animator.start();
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mSweep = new SweepGradient(w / 2f, h / 2f, SIRI, null); // repeats back to its first stop at 360 deg
        mLine.setShader(mSweep);
        mHalo.setShader(mSweep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gradient exists only after the first size is known, so a draw before layout paints
        // nothing.
        if (mSweep == null) {
            return;
        }

        // Rotating about the view centre, the same point as the gradient centre, spins the colours
        // in place around the border.
        mRotation.setRotate(mTurn, getWidth() / 2f, getHeight() / 2f);
        mSweep.setLocalMatrix(mRotation);

        // The rectangle is inset by half the thin stroke so the line lies fully inside the view;
        // only the inner part of the wider halo stroke falls within it.
        float halfStroke = mLine.getStrokeWidth() / 2;
        mBounds.set(halfStroke, halfStroke, getWidth() - halfStroke, getHeight() - halfStroke);
        canvas.drawRect(mBounds, mHalo); // soft under-glow
        canvas.drawRect(mBounds, mLine); // crisp inner edge
    }
}
