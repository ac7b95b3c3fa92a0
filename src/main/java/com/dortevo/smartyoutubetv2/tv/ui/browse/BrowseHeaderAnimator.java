package com.dortevo.smartyoutubetv2.tv.ui.browse;

import androidx.recyclerview.widget.DefaultItemAnimator;

/** Item animator of the browse screen's header list. */
final class BrowseHeaderAnimator extends DefaultItemAnimator {
}
