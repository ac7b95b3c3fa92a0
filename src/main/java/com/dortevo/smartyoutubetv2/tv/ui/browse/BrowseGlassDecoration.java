/*
 * Turns the browse headers column into a scaled glass sidebar: when enabled it replaces the
 * headers background with an inset panel drawable, scales the headers and orb row, gives the clock
 * a padded pill and slides the action orbs toward the panel. The constructor first saves the
 * background, padding, elevation and fade visibility of each view it touches, so that
 * setEnabled(false) can put them back. It also adds layout and pre-draw listeners that rerun
 * updatePanel, shiftOrbs and updateClock whenever those views move. setSidebarShown drives a 0..1
 * rail opening through animateRail and applyRail, which fade the labels and clip the panel to an
 * interpolated right edge. updatePanel rebuilds the panel bounds and calls applyRail last, so the
 * clip is always computed against the current panel.
 */
package com.dortevo.smartyoutubetv2.tv.ui.browse;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevo.smartyoutubetv2.tv.R;

/**
 * Decoracao "sidebar de vidro" dos headers do Browse: um painel de vidro atras da lista,
 * o relogio vira pill de vidro e as orbes de acao deslizam para dentro do painel.
 */
final class BrowseGlassDecoration {
    /**
     * Applied to the headers and the orb row while enabled, so both draw at 80% size around the
     * pivots set in updatePanel and in the orb layout listener.
     */
    private static final float SIDEBAR_SCALE = 0.8f;
    /**
     * At 1.0, enabling leaves the branding at its natural size, but setScale still writes it on
     * every setEnabled call.
     */
    private static final float CLOCK_SCALE = 1.0f;

    private final ViewGroup mRoot;
    private final View mHeaders;
    private final View mFade;
    private final View mGrid;
    private final View mTime;
    private final View mDate;
    private final View mClock;
    private final View mBranding;
    private final ViewGroup mOrbRow;
    /**
     * Background captured in the constructor and put back by setEnabled(false); mClockBackground
     * plays the same role for the clock pill.
     */
    private final Drawable mHeaderBackground;
    private final Drawable mClockBackground;
    /**
     * Keeps whatever visibility the layout gave the fade edge, so disabling does not force it
     * visible; it defaults to VISIBLE when there is no fade view.
     */
    private final int mFadeVisibility;
    /**
     * Each array holds left, top, right, bottom as returned by padding(), all zeros when the view
     * was null.
     */
    private final int[] mHeaderPadding;
    private final int[] mClockPadding;
    private final int[] mGridPadding;
    /**
     * Stays 0 below Lollipop, where getElevation is not available.
     */
    private final float mHeaderElevation;

    private boolean mEnabled;
    /**
     * Records whether the pill is currently applied, so updateClock swaps background and padding
     * only on a transition.
     */
    private boolean mClockStyled;
    private boolean mSidebarShown;
    /**
     * Set true in the constructor; when false, labels stay opaque and the whole headers view fades
     * with the opening instead of being clipped.
     */
    private boolean mRailEnabled;
    // Abertura da barra (0: rail recolhido, 1: painel aberto).
    private ValueAnimator mRailAnimator;
    /**
     * Starts fully open; every animation begins from this value, so a reversal mid-animation
     * continues from the current position.
     */
    private float mRailOpen = 1.0f;
    /**
     * Built by updatePanel and installed as the headers background; null until the first enabled
     * updatePanel.
     */
    private Drawable mPanel;
    /**
     * Right inset of the current panel drawable; -1 until updatePanel first stores one. applyRail
     * adds it back when setting bounds.
     */
    private int mPanelInset = -1;
    /**
     * mPanelTop and mPanelBottom are the panel's vertical insets in headers coordinates, read by
     * the outline provider as well.
     */
    private int mPanelTop;
    private int mPanelBottom;
    /**
     * Right edge of the rounded clip, written by applyRail just before invalidateOutline so
     * getOutline sees the new value.
     */
    private int mClipRight;
    /**
     * Null below Lollipop, where outlines do not exist; applyRail then falls back to
     * setClipBounds.
     */
    private final ViewOutlineProvider mPanelOutline;
    // Padding direito da lista durante o recolhido (-1: usa o padrao).
    private int mListPaddingRight = -1;

    /**
     * The root must be a ViewGroup (it is cast below), and the headers view must contain the fade
     * edge and header list ids.
     */
    BrowseGlassDecoration(View root, View headers) {
        // Recorte arredondado do painel ate a borda direita atual (mClipRight).
        mPanelOutline = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? null : new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Rounded rectangle from x 0 to mClipRight, trimmed by the panel's top and bottom
                // insets; the 31dp radius becomes 62px at density 2.
                outline.setRoundRect(0, mPanelTop, mClipRight, view.getHeight() - mPanelBottom,
                        view.getResources().getDisplayMetrics().density * 31.0f);
            }
        };
        mRoot = (ViewGroup) root;
        mHeaders = headers;
        mFade = headers.findViewById(R.id.fade_out_edge);
        mGrid = headers.findViewById(R.id.browse_headers);
        // Captured before any setPadding, so restoring returns to the layout's values.
        mGridPadding = padding(mGrid);
        // Assigns the final field declared further down; this is legal because it happens in the
        // constructor.
        mGridClipToPadding = mGrid instanceof ViewGroup && ((ViewGroup) mGrid).getClipToPadding();
        mRailEnabled = true;
        if (mGrid instanceof RecyclerView) {
            ((RecyclerView) mGrid).setItemAnimator(new BrowseHeaderAnimator());
        }
        // A cada mudanca de layout da lista, o painel acompanha.
        if (mGrid != null) {
            mGrid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b,
                                           int ol, int ot, int or, int ob) {
                    // updatePanel returns at once while disabled, so this listener only does work
                    // in glass mode.
                    updatePanel();
                }
            });
        }
        mTime = root.findViewById(R.id.global_time);
        mDate = root.findViewById(R.id.global_date);
        // The clock is taken as the time view's grandparent and the branding as the clock's
        // parent.
        mClock = mTime != null ? (View) mTime.getParent().getParent() : null;
        mBranding = mClock != null ? (View) mClock.getParent() : null;
        // A escala do branding e pela borda DIREITA, centrada na vertical.
        if (mBranding != null) {
            mBranding.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b,
                                           int ol, int ot, int or, int ob) {
                    // Pivot at the right edge (width r - l) and vertical middle, so scaling keeps
                    // the right edge in place.
                    v.setPivotX(r - l);
                    v.setPivotY((b - t) / 2f);
                }
            });
        }
        mHeaderBackground = mHeaders != null ? mHeaders.getBackground() : null;
        mClockBackground = mClock != null ? mClock.getBackground() : null;
        mFadeVisibility = mFade != null ? mFade.getVisibility() : View.VISIBLE;
        mHeaderPadding = padding(mHeaders);
        mClockPadding = padding(mClock);
        mHeaderElevation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mHeaders != null
                ? mHeaders.getElevation() : 0f;

        if (mClock != null) {
            // Returning false cancels the current frame whenever updateClock changed visibility or
            // style, so the next pass draws the new state; this check runs before every draw.
            mClock.getViewTreeObserver().addOnPreDrawListener(
                    () -> !updateClock());
        }

        View settingsOrb = root.findViewById(R.id.settings_orb);
        // The orb row is whichever parent holds the settings orb.
        mOrbRow = settingsOrb != null ? (ViewGroup) settingsOrb.getParent() : null;
        if (mOrbRow != null) {
            // Sem corte no pai, pra as orbes deslocadas continuarem visiveis.
            ((ViewGroup) mOrbRow.getParent()).setClipToPadding(false);
            mOrbRow.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b,
                                           int ol, int ot, int or, int ob) {
                    // Escala pela borda ESQUERDA, centrada na vertical.
                    v.setPivotX(0);
                    v.setPivotY((b - t) / 2f);
                    // Recoloca as orbes se a posicao horizontal mudou.
                    if (l != ol || r != or) {
                        // Orbs are repositioned before updatePanel, since their new layout changes
                        // the strip width the panel follows.
                        shiftOrbs(false);
                        updatePanel();
                    }
                }
            });
        }

    }

    /**
     * Order matters: mSidebarShown must be set before shiftOrbs reads it, and the rail animates to
     * 1 when shown and to 0 when hidden.
     */
    void setSidebarShown(boolean shown, boolean animate) {
        mSidebarShown = shown;
        shiftOrbs(animate);
        animateRail(shown ? 1.0f : 0.0f, animate);
    }

    private void animateRail(float open, boolean animate) {
        // Cancelling stops the previous animator's updates, so two animations never write
        // mRailOpen at once.
        if (mRailAnimator != null) mRailAnimator.cancel();
        if (!animate) {
            applyRail(open);
            return;
        }
        mRailAnimator = ValueAnimator.ofFloat(mRailOpen, open);
        // 280ms with a DecelerateInterpolator of factor 1.6.
        mRailAnimator.setDuration(280);
        mRailAnimator.setInterpolator(new DecelerateInterpolator(1.6f));
        mRailAnimator.addUpdateListener(a -> applyRail((Float) a.getAnimatedValue()));
        mRailAnimator.start();
    }

    void setRailEnabled(boolean enabled) {
        mRailEnabled = enabled;
        // Applied now and again after a post, so values that depend on measured widths and
        // attached children are redone once pending layout has run.
        applyRail(mRailOpen);
        if (mHeaders != null) {
            mHeaders.post(() -> applyRail(mRailOpen));
        }
    }

    // Aplica a abertura da barra (0..1): alpha dos rotulos e recorte do painel.
    private void applyRail(float open) {
        mRailOpen = open;
        // Below API 18 nothing is touched, because setClipBounds is not available there.
        if (mHeaders != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mPanel != null) mPanel.setAlpha(255);
            // Only in glass mode with the rail off does the whole headers view fade with the
            // opening; otherwise it stays opaque.
            mHeaders.setAlpha(mEnabled && !mRailEnabled ? open : 1f);
            // Cada rotulo e o fundo do seu item acompanham a abertura.
            int labelAlpha = mRailEnabled ? Math.round(255 * open) : 255;
            ViewGroup grid = mGrid instanceof ViewGroup ? (ViewGroup) mGrid : null;
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i);
                View label = item.findViewById(R.id.header_label);
                // The chip background belongs to the label's parent cell, so cell and text fade
                // together.
                Drawable chipBg = label != null ? ((View) label.getParent()).getBackground() : null;
                if (chipBg != null) chipBg.setAlpha(labelAlpha);
                if (label != null) label.setAlpha(labelAlpha / 255f);
            }
            // Disabled, rail off, fully open or not yet measured: any clip is removed, the panel
            // spans the headers again and nothing is interpolated.
            if (!mEnabled || !mRailEnabled || open >= 1f || mHeaders.getWidth() == 0) {
                // Padrao: desfaz qualquer recorte da abertura.
                if (mPanel != null) mPanel.setBounds(0, 0, mHeaders.getWidth(), mHeaders.getHeight());
                // Clearing clip bounds also undoes any pre-Lollipop clip left from a partial
                // opening.
                mHeaders.setClipBounds(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mHeaders.setClipToOutline(false);
                }
                return;
            }
            // Interpola a borda direita do painel entre o rail recolhido e a largura final.
            int panelInset = mHeaders.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_panel_inset);
            // Default rail edge: shift plus inset plus the rail width minus the inset, divided by
            // scaleX to undo the scale; shift 10, inset 8, rail 72, scale 0.8 give 10 + 8 + 64 /
            // 0.8 = 98.
            float railRight = shift() + panelInset + (mHeaders.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_rail_width) - panelInset) / mHeaders.getScaleX();
            float iconCenter = railIconX();
            if (iconCenter > 0f) {
                // Once the first icon is measured, the edge mirrors the list start about the icon
                // centre: centre 50, shift 10, inset 8, padding 12 give 100 - 30 = 70.
                railRight = 2f * iconCenter - shift() - panelInset
                        - mHeaders.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_panel_padding);
            }
            // The right edge runs from railRight at open 0 to width - mPanelInset at open 1. For
            // example, railRight 100, width 400, mPanelInset 60 and open 0.5 give 100 + 240 * 0.5
            // = 220.
            int right = Math.round(railRight + (mHeaders.getWidth() - mPanelInset - railRight) * open);
            if (mPanel != null) {
                // Adding mPanelInset makes the InsetDrawable's visible right edge land exactly at
                // right.
                mPanel.setBounds(0, 0, mPanelInset + right, mHeaders.getHeight());
                mHeaders.invalidate();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Stored before invalidateOutline so the provider's next getOutline reads the new
                // edge.
                mClipRight = right;
                if (mHeaders.getOutlineProvider() != mPanelOutline) {
                    mHeaders.setOutlineProvider(mPanelOutline);
                }
                mHeaders.setClipToOutline(true);
                mHeaders.invalidateOutline();
            } else {
                // Pre-Lollipop fallback: a square clip 2px wider than the computed edge.
                mHeaders.setClipBounds(new Rect(0, 0, right + 2, mHeaders.getHeight()));
            }
        }
    }

    // Topo da lista: centraliza os itens na raiz, nunca acima da margem padrao.
    private int listTop() {
        // The default top margin is the floor; centring can only move the list lower than this.
        int top = mGrid.getResources().getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top);
        int n = itemCount();
        if (n > 0) {
            // Before the root is measured, the display height stands in for the area height.
            int areaH = mRoot != null && mRoot.getHeight() > 0
                    ? mRoot.getHeight()
                    : mGrid.getResources().getDisplayMetrics().heightPixels;
            int content = n * pitch();
            // For example: margin 100, 5 items, pitch 60, height 1080 and grid top 40 give (1080 -
            // 300) / 2 - 40 = 350, which beats 100.
            top = Math.max(top, (areaH - content) / 2 - (mRoot != null ? layoutTop(mGrid) : 0));
        }
        return top;
    }

    /**
     * Vertical distance from one item's top to the next: item height plus spacing.
     */
    private int pitch() {
        return mGrid.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_item_height)
                + mGrid.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_item_spacing);
    }

    /**
     * 0 when the grid is not a RecyclerView or has no adapter yet, which makes listTop keep the
     * default margin.
     */
    private int itemCount() {
        RecyclerView.Adapter<?> a = mGrid instanceof RecyclerView ? ((RecyclerView) mGrid).getAdapter() : null;
        return a != null ? a.getItemCount() : 0;
    }

    void setEnabled(boolean enabled) {
        boolean wasEnabled = mEnabled;
        mEnabled = enabled;
        if (mHeaders != null) {
            if (enabled) {
                // Enabling relies on updatePanel for the background, translation and header
                // height; disabling undoes each of them below.
                updatePanel();
            } else {
                mHeaders.setBackground(mHeaderBackground);
                applyRail(mRailOpen); // drops the closed sidebar's clip and fade
                if (mGrid != null) {
                    // Clears the horizontal shift and vertical centring that updatePanel applies
                    // through translation.
                    mGrid.setTranslationX(0f);
                    mGrid.setTranslationY(0f);
                }
                restorePadding(mHeaders, mHeaderPadding);
                ViewGroup.LayoutParams params = mHeaders.getLayoutParams();
                // Only a height other than MATCH_PARENT is reset, which avoids a needless layout
                // request.
                if (params != null && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    // Desfaz a altura ajustada por fitScaledHeight.
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mHeaders.setLayoutParams(params);
                }
            }
            if (mGrid != null) {
                // Panel inset plus panel padding sets the list's left padding and the minimum
                // bottom padding in glass mode.
                int inset = mGrid.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_panel_inset)
                        + mGrid.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_panel_padding);
                // In glass mode the padding is: left inset, top from listTop, right from the value
                // measured by updatePanel (or the original), bottom at least inset; when disabled
                // the captured values come back.
                mGrid.setPadding(
                        enabled ? inset : mGridPadding[0],
                        enabled ? listTop() : mGridPadding[1],
                        // O padding direito medido pelo updatePanel, se ja houver.
                        enabled && mListPaddingRight >= 0
                                ? mListPaddingRight
                                : mGridPadding[2],
                        enabled ? Math.max(mGridPadding[3], inset) : mGridPadding[3]);
                ((ViewGroup) mGrid).setClipToPadding(enabled || mGridClipToPadding);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Glass mode flattens the headers to zero elevation; disabling restores the
                // captured value.
                mHeaders.setElevation(enabled ? 0f : mHeaderElevation);
            }
        }
        if (mFade != null) {
            // The fade edge is hidden in glass mode and returns to its captured visibility
            // otherwise.
            mFade.setVisibility(enabled ? View.GONE : mFadeVisibility);
        }
        setScale(mHeaders, enabled ? SIDEBAR_SCALE : 1f);
        setScale(mOrbRow, enabled ? SIDEBAR_SCALE : 1f);
        setScale(mBranding, enabled ? CLOCK_SCALE : 1f);
        // Re-evaluated here because the pill style depends on the new mEnabled.
        updateClock();
        if (wasEnabled != enabled) {
            // Orbs are moved only when the mode actually flips; a repeated call with the same
            // value leaves them alone.
            shiftOrbs(false);
        }
    }

    // Mostra o clock so com hora ou data visivel e aplica o pill de vidro quando ligado.
    // Retorna true se algo mudou.
    private boolean updateClock() {
        // mClock is derived from mTime, so a non-null clock means mTime is also set.
        if (mClock == null) return false;
        boolean visible = (mTime.getVisibility() == View.VISIBLE)
                || (mDate != null && mDate.getVisibility() == View.VISIBLE);
        int wantVisible = visible ? View.VISIBLE : View.GONE;
        boolean visibilityChanged = mClock.getVisibility() != wantVisible;
        if (visibilityChanged) mClock.setVisibility(wantVisible);
        boolean wantStyled = mEnabled && visible;
        // Returns whether visibility changed when the style already matches, so the pre-draw
        // listener cancels a frame only for real changes.
        if (wantStyled == mClockStyled) return visibilityChanged;
        mClockStyled = wantStyled;
        if (wantStyled) {
            mClock.setBackgroundResource(R.drawable.browse_glass_title_pill);
            float density = mClock.getResources().getDisplayMetrics().density;
            // 16dp horizontal and 4dp vertical padding around the pill content, converted with the
            // screen density.
            mClock.setPadding(Math.round(16 * density), Math.round(4 * density),
                    Math.round(16 * density), Math.round(4 * density));
        } else {
            mClock.setBackground(mClockBackground);
            restorePadding(mClock, mClockPadding);
        }
        return true;
    }

    /**
     * Whether the list clipped to its padding at construction; disabling restores it, and glass
     * mode always turns clipping on.
     */
    private final boolean mGridClipToPadding;

    // Desloca as orbes: com a barra aberta, pra dentro do painel; no rail, centradas no icone.
    private void shiftOrbs(boolean animate) {
        if (mOrbRow == null) return;
        // With true, shownChild returns the first visible orb; every offset below aligns that orb.
        View last = shownChild(mOrbRow, true);
        float target = 0f;
        // Needs a measured row; until then, or when disabled, the target stays 0 and the orbs go
        // back to their layout position.
        if (mEnabled && mSidebarShown && last != null && mOrbRow.getWidth() > 0) {
            int inset = mOrbRow.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_panel_inset);
            int padding = mOrbRow.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_panel_padding);
            // Target x in the parent: shift, inset, then the panel padding scaled like the
            // headers.
            float desired = shift() + inset + padding * mHeaders.getScaleX();
            // Subtracts the orb's untranslated x (row left plus child left scaled about the row's
            // left pivot); desired 30, row left 100, child left 10, scale 0.8 give 30 - 108 = -78.
            target = desired - (mOrbRow.getLeft() + last.getLeft() * mOrbRow.getScaleX());
        } else if (mEnabled && mRailEnabled && last != null && mOrbRow.getWidth() > 0) {
            // Recolhido: a orb fica centrada no icone do rail.
            target = railIconCenter() - last.getWidth() * mOrbRow.getScaleX() / 2f
                    - (mOrbRow.getLeft() + last.getLeft() * mOrbRow.getScaleX());
        }
        if (animate) {
            // Animated moves take 250ms; a non-animated move also cancels any running animation so
            // it cannot overwrite the new position.
            mOrbRow.animate().translationX(target).setDuration(250)
                    .setInterpolator(new DecelerateInterpolator()).start();
        } else if (mOrbRow.getTranslationX() != target) {
            mOrbRow.animate().cancel();
            mOrbRow.setTranslationX(target);
        }
    }

    // X do centro do icone do 1o item, na coordenada dos headers (0 se ainda nao medido).
    private float railIconX() {
        ViewGroup grid = mGrid instanceof ViewGroup ? (ViewGroup) mGrid : null;
        View first = grid != null && grid.getChildCount() > 0 ? grid.getChildAt(0) : null;
        View icon = first != null ? first.findViewById(R.id.header_icon) : null;
        if (icon == null || icon.getWidth() == 0) return 0f;
        // Starts at half the icon width, then adds each ancestor's left and translation up to the
        // headers view.
        float x = icon.getWidth() / 2f;
        View v = icon;
        // If mHeaders is not an ancestor, the loop runs up to the top of the hierarchy.
        while (v != null && v != mHeaders) {
            x += v.getLeft() + v.getTranslationX();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return x;
    }

    private int shift() {
        // Returns 0 when there is no headers view.
        return mHeaders != null ? mHeaders.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_shift) : 0;
    }

    // X do centro do icone recolhido, calculado pelos dimens da barra.
    private float railIconCenter() {
        Resources r = mOrbRow.getResources();
        // Sums the dimens from the sidebar's left edge to the middle of a collapsed icon, so it
        // works before any item is laid out.
        return shift() + r.getDimensionPixelSize(R.dimen.browse_sidebar_panel_inset)
                + r.getDimensionPixelSize(R.dimen.browse_sidebar_panel_padding)
                + r.getDimensionPixelSize(R.dimen.browse_sidebar_item_padding_start)
                + r.getDimensionPixelSize(R.dimen.browse_sidebar_icon_size) / 2f;
    }

    // Recalcula o painel de vidro em volta das orbes e dos itens da lista.
    private void updatePanel() {
        // Does nothing until glass mode is on.
        if (mHeaders == null || !mEnabled) return;
        int inset = mHeaders.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_panel_inset);
        int padding = mHeaders.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_panel_padding);
        int insetStart = inset + padding;
        // Orbs count only after the row is measured; otherwise the panel falls back to its plain
        // inset.
        View left = mOrbRow != null && mOrbRow.getWidth() > 0 ? shownChild(mOrbRow, true) : null;
        View right = mOrbRow != null && mOrbRow.getWidth() > 0 ? shownChild(mOrbRow, false) : null;
        // Largura das orbes visiveis: o painel termina na borda direita da ultima.
        int stripWidth = left != null && right != null ? right.getRight() - left.getLeft() : 0;
        int panelRight = stripWidth > 0 ? insetStart + stripWidth : 0;
        if (mOrbRow != null && mOrbRow.getHeight() > 0 && mHeaders.getHeight() > 0) {
            // The horizontal pivot at the inset and the vertical pivot at the orb row's centre, in
            // headers coordinates, keep the scaled column aligned with the scaled orbs.
            mHeaders.setPivotX(inset);
            mHeaders.setPivotY(layoutTop(mOrbRow) + mOrbRow.getHeight() / 2f - layoutTop(mHeaders));
            // Called only after the pivot is set, because it reads pivotY.
            fitScaledHeight(inset);
        }
        if (mGrid instanceof ViewGroup && panelRight > 0 && mGrid.getWidth() > 0) {
            ViewGroup grid = (ViewGroup) mGrid;
            int labelInset = padding * 2;
            // For example: grid left 0, width 400, panel right 300 and label inset 24 give 124;
            // the result is clamped at 0.
            int listPaddingRight = Math.max(0, grid.getLeft() + grid.getWidth() - panelRight + labelInset);
            if (grid.getPaddingRight() != listPaddingRight) {
                // Saved so setEnabled can reapply the measured value instead of the original.
                mListPaddingRight = listPaddingRight;
                grid.setPadding(grid.getPaddingLeft(), grid.getPaddingTop(), listPaddingRight, grid.getPaddingBottom());
            }
            // Cada item ocupa a largura das orbes.
            for (int i = 0; i < grid.getChildCount(); i++) {
                View label = grid.getChildAt(i).findViewById(R.id.header_label);
                View cell = label != null ? (View) label.getParent() : null;
                if (cell != null) {
                    // Each chip is made as wide as the orb strip minus both label paddings.
                    int minWidth = stripWidth - labelInset;
                    if (cell.getMinimumWidth() != minWidth) {
                        cell.setMinimumWidth(minWidth);
                    }
                }
            }
        }
        int headersWidth = mHeaders.getResources().getDimensionPixelSize(R.dimen.lb_browse_headers_width);
        // The drawable's right inset: headers width 400, panel right 300 and padding 12 give 88;
        // without orbs it falls back to inset.
        int panelInset = panelRight > 0 ? Math.max(0, headersWidth - panelRight - padding) : inset;
        int count = itemCount();
        int top;
        int bottom;
        if (mGrid != null && count > 0 && mHeaders.getHeight() > 0) {
            int listTop = listTop();
            if (mGrid.getPaddingTop() != listTop) {
                mGrid.setPadding(mGrid.getPaddingLeft(), listTop, mGrid.getPaddingRight(), mGrid.getPaddingBottom());
            }
            int gridOffset = layoutTop(mGrid) - layoutTop(mHeaders);
            ViewGroup grid = (ViewGroup) mGrid;
            // Uses the real top of adapter item 0 when it is the first attached child; otherwise
            // the padding-based value stands.
            if (grid.getChildCount() > 0
                    && ((RecyclerView) mGrid).getChildAdapterPosition(grid.getChildAt(0)) == 0) {
                listTop = grid.getChildAt(0).getTop();
            }
            int itemTop = 0;
            // Centraliza os itens na vertical da raiz via translationY.
            if (mRoot != null && mRoot.getHeight() > 0 && grid.getChildCount() > 0) {
                int[] rootLoc = new int[2];
                int[] firstItemLoc = new int[2];
                mRoot.getLocationOnScreen(rootLoc);
                grid.getChildAt(0).getLocationOnScreen(firstItemLoc);
                // Combined scale that converts screen distances into the grid's unscaled units.
                float gridScaleY = mHeaders.getScaleY() * mGrid.getScaleY();
                // Items minus one trailing spacing: 5 items of pitch 60 with spacing 10 span 290.
                float contentHeight = pitch() * count
                        - mGrid.getResources().getDimensionPixelSize(R.dimen.browse_sidebar_item_spacing);
                float center = firstItemLoc[1] - rootLoc[1] + contentHeight * gridScaleY / 2f;
                // Root height 1080, centre 500 and scale 0.8 give (540 - 500) / 0.8 = 50.
                float delta = (mRoot.getHeight() / 2f - center) / gridScaleY;
                itemTop = Math.round(mGrid.getTranslationY() + delta);
                // Shifts below one pixel are skipped, so rounding noise does not keep rewriting
                // the translation.
                if (Math.abs(delta) >= 1f) {
                    mGrid.setTranslationY(itemTop);
                }
            }
            // Top of the first item in headers coordinates; the panel starts one padding above it
            // and never above inset.
            int stripStart = gridOffset + itemTop + listTop;
            top = Math.max(inset, stripStart - padding);
            // The bottom inset leaves one padding below the last item, again never less than
            // inset.
            bottom = Math.max(inset, mHeaders.getHeight() - (stripStart + count * pitch() + padding));
        } else {
            top = inset;
            bottom = top;
        }
        // When nothing changed and the panel is still installed, no new drawable is built on each
        // layout pass.
        if (panelInset == mPanelInset && top == mPanelTop && bottom == mPanelBottom
                && mPanel != null && mHeaders.getBackground() == mPanel) return;
        mPanelInset = panelInset;
        mPanelTop = top;
        mPanelBottom = bottom;
        // The left inset is inset + shift + padding, matching the grid's horizontal translation
        // below.
        mPanel = new InsetDrawable(
                ContextCompat.getDrawable(mHeaders.getContext(), R.drawable.browse_sidebar_panel),
                inset + shift() + padding, top, panelInset, bottom);
        if (mGrid != null && mGrid.getTranslationX() != shift() + padding) {
            mGrid.setTranslationX(shift() + padding);
        }
        mHeaders.setBackground(mPanel);
        // Re-clips the freshly built panel to the current opening.
        applyRail(mRailOpen);
        // setBackground may adopt the drawable's padding (an InsetDrawable reports its insets as
        // padding), so the original padding is written back.
        restorePadding(mHeaders, mHeaderPadding);
    }

    // Ajusta a altura dos headers pra que, escalados em torno do pivot, alcancem a base do pai.
    private void fitScaledHeight(int inset) {
        View parent = (View) mHeaders.getParent();
        if (parent != null && parent.getHeight() != 0) {
            float scaleY = mHeaders.getScaleY();
            float pivotY = mHeaders.getPivotY();
            float pivotTop = mHeaders.getTop() + pivotY;
            // Where the inset line ends up after scaling about the pivot.
            float scaledTop = pivotTop - (pivotY - inset) * scaleY;
            int height;
            if (scaleY == 1f) {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                // For example, scaleY 0.8, top 0, pivotY 500, inset 10 and parent height 1000 give
                // scaledTop 108 and height 1000.
                height = Math.round(inset + pivotY
                        + (parent.getHeight() - scaledTop - mHeaders.getTop() - pivotY) / scaleY);
            }
            ViewGroup.LayoutParams params = mHeaders.getLayoutParams();
            // Layout params are replaced only on change, so unchanged values do not trigger
            // another layout pass.
            if (params != null && params.height != height) {
                params.height = height;
                mHeaders.setLayoutParams(params);
            }
        }
    }

    // Topo da view na coordenada da raiz.
    private int layoutTop(View view) {
        Rect rect = new Rect();
        // An empty rect at the view's origin, mapped into root coordinates; the view must be a
        // descendant of mRoot.
        mRoot.offsetDescendantRectToMyCoords(view, rect);
        return rect.top;
    }

    private static void setScale(View view, float scale) {
        if (view != null) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    // Primeiro (ou ultimo, com fromStart false) filho visivel.
    private static View shownChild(ViewGroup group, boolean fromStart) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(fromStart ? i : childCount - 1 - i);
            // Only VISIBLE children qualify; INVISIBLE and GONE are skipped, and null means none
            // is shown.
            if (child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    private static void restorePadding(View view, int[] padding) {
        view.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    private static int[] padding(View view) {
        // A null view yields four zeros, so restorePadding on a cached array never indexes out of
        // range.
        if (view == null) return new int[4];
        return new int[]{
                view.getPaddingLeft(),
                view.getPaddingTop(),
                view.getPaddingRight(),
                view.getPaddingBottom()
        };
    }
}
