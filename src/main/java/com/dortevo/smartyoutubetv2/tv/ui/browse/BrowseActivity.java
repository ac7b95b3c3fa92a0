/*
 * Sets up the browse screen: it inflates the layout, fills the header list from a string-array
 * resource and attaches a BrowseGlassDecoration over the root and the header dock. A focus
 * listener on the whole window then keeps the decoration's sidebar state in step with where focus
 * sits. Each focus move compares whether the dock holds focus with the last state sent to the
 * decoration. The search orb starts SearchActivity.
 */
package com.dortevo.smartyoutubetv2.tv.ui.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevo.smartyoutubetv2.tv.R;
import com.dortevo.smartyoutubetv2.tv.ui.search.SearchActivity;

/** The app's start: the browse screen, whose header list wears the glass sidebar. */
public final class BrowseActivity extends Activity {
    /**
     * Package-private so the tests in this package can toggle the decoration directly.
     */
    BrowseGlassDecoration mDecoration;
    private View mHeaders;
    private View mContent;
    /**
     * Holds the last state passed to setSidebarShown, so repeated focus moves inside one area send
     * nothing. It starts true to match the call made in onCreate.
     */
    private boolean mSidebarShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);

        View root = findViewById(R.id.browse_root);
        mHeaders = findViewById(R.id.browse_headers_dock);
        mContent = findViewById(R.id.browse_content);
        RecyclerView list = findViewById(R.id.browse_headers);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new HeaderAdapter(getResources().getStringArray(R.array.browse_headers)));

        mDecoration = new BrowseGlassDecoration(root, mHeaders);
        mDecoration.setEnabled(true);
        // Opens with false as the second argument, while later focus changes pass true.
        mDecoration.setSidebarShown(true, false);
        // Fires for every focus change anywhere in the window; the lambda ignores old and new
        // focus and reads the state from the views.
        root.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> onFocusMoved());
        findViewById(R.id.search_orb).setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)));
    }

    // The sidebar closes when focus reaches the content and opens again when it comes back.
    private void onFocusMoved() {
        boolean shown = mHeaders.hasFocus();
        // Focus moving from a header to the content gives shown=false with mSidebarShown=true and
        // the content focused, so the sidebar closes. Focus landing outside both areas, such as on
        // the search orb, fails the second test and leaves the sidebar as it was.
        if (shown != mSidebarShown && (shown || mContent.hasFocus())) {
            mSidebarShown = shown;
            mDecoration.setSidebarShown(shown, true);
        }
    }

    /**
     * One row per title, in array order; the titles never change after construction.
     */
    private static final class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] mTitles;

        HeaderAdapter(String[] titles) {
            mTitles = titles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.browse_header_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to
            // wrap the inflated row.
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.header_label)).setText(mTitles[position]);
        }

        @Override
        public int getItemCount() {
            return mTitles.length;
        }
    }
}
