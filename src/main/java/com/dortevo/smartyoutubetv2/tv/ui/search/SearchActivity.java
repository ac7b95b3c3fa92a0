/*
 * Shows the search layout, attaches TypingGlow to the search field, then plays SiriGlow on this
 * activity.
 */
package com.dortevo.smartyoutubetv2.tv.ui.search;

import android.app.Activity;
import android.os.Bundle;

import com.dortevo.smartyoutubetv2.tv.R;

/** The search screen: it opens with the ring sweep, and its field glows as the user types. */
public final class SearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The glow hooks onto the field before the sweep starts.
        TypingGlow.attach(findViewById(R.id.search_field));
        SiriGlow.play(this);
    }
}
