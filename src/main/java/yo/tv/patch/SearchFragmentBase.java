package yo.tv.patch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.SearchSupportFragment;

import yo.app.R;

/**
 * Leanback's search screen with the hooks the TV search needs: whether the search bar takes focus
 * when the view is created, the speech intent, and the speech result handed back as a query.
 */
public class SearchFragmentBase extends SearchSupportFragment {
    /**
     * When set, the search bar takes focus as soon as the view is created.
     */
    protected boolean autoFocusSearchBar = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (autoFocusSearchBar) {
            view.findViewById(R.id.lb_search_bar).requestFocus();
        }
        return view;
    }

    /**
     * The intent that starts the system speech recognizer for this search.
     */
    protected Intent createSpeechIntent() {
        return getRecognizerIntent();
    }

    /**
     * Takes the recognizer's result as the query; with submit set the query is submitted at once.
     */
    protected void handleSpeechResult(Intent data, boolean submit) {
        setSearchQuery(data, submit);
    }
}
