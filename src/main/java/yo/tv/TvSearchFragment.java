/*
 * Runs a Leanback search screen on TV for choosing a location. A typed or spoken query starts a
 * JsonLoadTask against the server URL passed in the activity intent. The finish listener fills
 * rowsAdapter with result rows, an info row, or an error row whose click retries the load.
 * Clicking a result calls lookupLocation, which uses a cached LocationInfo or pushes a
 * LocationInfoLoadFragment. Once info is available, the activity finishes with RESULT_OK and the
 * chosen id and name. The jsonRequest, query and pending* fields track the single request in
 * flight and the pending choice.
 */
package yo.tv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import ui.LocationInfoLoadFragment;
import ui.LocationSearchPresenter;
import text.TextUtil;
import p6.JsonObjectUtil;
import app.util.Analytics;
import i18n.Localizer;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.json.JsonLoadTask;
import rs.lib.mp.json.JsonUtil;
import rs.lib.mp.task.TaskEvent;
import report.ErrorReporter;
import yo.app.R;
import yo.lib.mp.model.location.LocationId;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoCollection;
import yo.lib.mp.model.server.LocationServer;
import yo.tv.patch.SearchFragmentBase;

public class TvSearchFragment extends SearchFragmentBase implements SearchFragmentBase.SearchResultProvider {

    private static final boolean DEBUG = Analytics.debug;

    /**
     * The search request in flight; search cancels and replaces it, and the success path of the
     * finish listener sets it to null.
     */
    private JsonLoadTask jsonRequest;
    private final Handler handler = new Handler();
    private String serverUrl;
    private String language;
    private int pageIndex = 1;
    private boolean hasResults = false;
    private String query;
    /**
     * Non-null while a location load runs; lookupLocation throws if a second load is started
     * before the listener clears it.
     */
    private LocationInfoLoadFragment locationInfoFragment;
    private ArrayObjectAdapter rowsAdapter;
    /**
     * The retry handle of the last failed load, used when the error row is clicked.
     */
    private TaskEvent.RetryHandle loadTask;
    private RsError error;
    private String pendingLocationId;
    /**
     * Saved by lookupLocation and put into the result intent by finishWithLocation.
     */
    private String pendingLocationName;

    /**
     * Creates search fragment.
     */
    public TvSearchFragment() {
        // Runs when jsonRequest finishes; it first clears the Loading row that search added.
        loadFinishedListener = new EventListener() {
            public void onFinished(Event event) {
                TaskEvent task = (TaskEvent) event;
                JsonLoadTask request = jsonRequest;
                RsError error = request.getError();
                rowsAdapter.clear();
                // On error a single error row is shown and the retry handle is kept; this path
                // returns before the listener is removed from the request.
                if (error != null) {
                    ErrorReporter.error("onLoadFinish(), error...\n" + error.getMessage());
                    task.consume();
                    Row item = new Row(new ResultItem("error", Localizer.get("Network error") + ". " + Localizer.get("Click to try again."), null));
                    rowsAdapter.add(item);
                    loadTask = task.getRetryHandle();
                    TvSearchFragment.this.error = error;
                    return;
                }

                // The listener is detached before the cancelled check, so a cancelled request also
                // drops it.
                jsonRequest.onFinishSignal.remove(this);
                jsonRequest = null;
                if (request.isCancelled()) {
                    return;
                }
                String query = TvSearchFragment.this.query;
                boolean isLatinScript = TextUtil.INSTANCE.isLatinScript(query);

                JsonArray array = request.getJsonArray();
                // An empty result shows a message only for Latin-script queries or queries longer
                // than 2 characters, the same limit onQueryTextChange applies.
                if (array.size() == 0) {
                    if (isLatinScript || query.length() > 2) {
                        Row item2 = new Row(new ResultItem("info", Localizer.format("Nothing was found for \"{0}\"", query), null));
                        rowsAdapter.add(item2);
                    }
                }
                int count = array.size();
                for (int i = 0; i < count; i++) {
                    JsonElement element = array.get(i);
                    // Array elements that are not JSON objects are skipped.
                    if (!(element instanceof JsonObject)) {
                        continue;
                    }
                    JsonObject json = (JsonObject) element;
                    String geonameId = JsonUtil.getString(json, "geoname_id");
                    String name = JsonUtil.getString(json, "value");
                    // The whole object is serialized into the row so ItemClickListener can parse
                    // it again on click.
                    String data = JsonUtil.toJsonString(json);
                    Row item2 = new Row(new ResultItem(geonameId, name, data));
                    rowsAdapter.add(item2);
                }
            }

            @Override
            public void onEvent(Object o) {
                onFinished((Event) o);
            }
        };
        // Detaches itself and clears locationInfoFragment so a new lookup can start, then finishes
        // only if a LocationInfo was loaded.
        this.locationLoadedListener = new EventListener() {
            public void onLocationLoaded(Event event) {
                locationInfoFragment.cancelable.remove(this);
                String id = locationInfoFragment.locationId;
                LocationInfo info = locationInfoFragment.location;
                locationInfoFragment = null;
                if (info != null) {
                    finishWithLocation(id, info);
                }
            }

            @Override
            public void onEvent(Object o) {
                onLocationLoaded((Event) o);
            }
        };
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(Localizer.get("Location Search") + ": " + Localizer.get("Enter at least 3 characters"));
        // Both values come from the launching intent; a missing server URL makes onCreate throw.
        this.serverUrl = getActivity().getIntent().getStringExtra("extraLocationServerUrl");
        if (this.serverUrl == null) {
            throw new RuntimeException("myServerUrl is null");
        }
        this.language = getActivity().getIntent().getStringExtra("extraLanguage");

        rowsAdapter = new ArrayObjectAdapter(new LocationSearchPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemClickListener());

        if (DEBUG)
            Log.d("SearchFragment", "User is initiating a search. Do we have RECORD_AUDIO permission? "
                    + hasPermission("android.permission.RECORD_AUDIO"));

        // Without RECORD_AUDIO, speech goes through an external recognizer activity with request
        // code 16, and its result arrives in onActivityResult.
        if (!hasPermission("android.permission.RECORD_AUDIO")) {
            if (DEBUG)
                Log.d("SearchFragment", "Does not have RECORD_AUDIO, using SpeechRecognitionCallback");

            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    try {
                        startActivityForResult(createSpeechIntent(), 16);
                    } catch (ActivityNotFoundException e) {
                        Log.e("SearchFragment", "Cannot find activity for speech recognizer", e);
                    }
                }
            });
        } else if (DEBUG) {
            Log.d("SearchFragment", "We DO have RECORD_AUDIO");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Auto-focus is turned off, and focus is put straight into the search text editor.
        this.autoFocusSearchBar = false;
        View v = super.onCreateView(inflater, container, savedInstanceState);
        View searchBar = v.findViewById(R.id.lb_search_bar);
        searchBar.findViewById(R.id.lb_search_text_editor).requestFocus();
        return v;
    }

    public void focusSearchBar() {
        View searchBar = getView().findViewById(R.id.lb_search_bar);
        searchBar.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 16) {
            // -1 is Activity.RESULT_OK; on a cancel with no results, focus moves to the speech
            // orb.
            if (resultCode == -1) {
                handleSpeechResult(data, true);
            } else if (!hasSearchResults()) {
                if (DEBUG) Log.v("SearchFragment", "Voice search canceled");
                getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String str) {
        // Old rows are cleared on every change; a non-Latin query under 3 characters returns false
        // without searching, while a Latin "ab" does search.
        rowsAdapter.clear();

        boolean isLatinScript = TextUtil.INSTANCE.isLatinScript(str);
        if (!isLatinScript && str.length() < 3) return false;

        if (!TextUtils.isEmpty(str)) {
            search(str);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String str) {
        // Applies the same threshold as onQueryTextChange.
        rowsAdapter.clear();

        boolean isLatinScript = TextUtil.INSTANCE.isLatinScript(str);
        if (!isLatinScript && str.length() < 3) return false;
        if (!TextUtils.isEmpty(str)) {
            search(str);
        }
        return true;
    }


    private boolean hasPermission(String permission) {
        Activity activity = getActivity();
        PackageManager pm = activity.getPackageManager();
        int result = pm.checkPermission(permission, activity.getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private final class ItemClickListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // The type holds "error", "info" or, for real results, the geoname id.
            ResultItem resultItem = (ResultItem) item;

            if (n8.EqualsUtil.areEqual(resultItem.type, "error")) {
                // The error row retries the failed load and clears the rows; info rows ignore
                // clicks.
                loadTask.retry(true, true);
                rowsAdapter.clear();
                return;
            } else if (n8.EqualsUtil.areEqual(resultItem.type, "info")) {
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(resultItem.data);
            } catch (JSONException e) {
                // A parse failure is reported and json is set to null.
                ErrorReporter.exception(e);
                json = null;
            }
            // The id is normalized before lookup; the name comes from the "name" key, while the
            // row text came from "value".
            String locationId = LocationId.normalizeId(JsonObjectUtil.getString(json, "geoname_id"));
            String name = JsonObjectUtil.getString(json, "name");
            lookupLocation(locationId, name);
        }
    }

    private void finishWithLocation(String locationId, LocationInfo info) {
        // With no info, only a warning is logged and the activity stays open.
        if (info == null) {
            ErrorReporter.warning("info is null, skipped");
            return;
        }
        // The returned name is the one saved in lookupLocation.
        locationId = LocationId.normalizeId(locationId);

        Intent intent = new Intent();
        intent.putExtra("extraLocationId", locationId);
        intent.putExtra("extraName", this.pendingLocationName);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * The pending id and name are saved before the cache check, so both the immediate finish and
     * the later load use them.
     */
    private void lookupLocation(String locationId, String name) {
        LocationInfo info = LocationInfoCollection.getOrNull(locationId);
        pendingLocationId = locationId;
        pendingLocationName = name;
        if (info != null) {
            finishWithLocation(locationId, info);
            return;
        }
        if (locationInfoFragment != null) {
            throw new RuntimeException("Another instance of LocationInfoLoadFragment is still running");
        }
        // The loader replaces the search fragment and is added to the back stack, so Back returns
        // to the search screen.
        locationInfoFragment = new LocationInfoLoadFragment();
        locationInfoFragment.locationId = locationId;
        locationInfoFragment.locationName = name;

        locationInfoFragment.cancelable.add(this.locationLoadedListener);

        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.search_fragment, locationInfoFragment);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * A Leanback header item whose text is the row label; data holds the result's JSON for real
     * results and is null for info and error rows.
     */
    private static class ResultItem extends HeaderItem {
        public String text;
        public String type;
        public String data;

        public ResultItem(String type, String text, String data) {
            super(text);

            this.text = text;
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            return this.text;
        }

    }

    @Override
    public void onPause() {
        // Clears the handler queue and cancels any request in flight when the screen pauses.
        handler.removeCallbacksAndMessages(null);

        if (jsonRequest != null) {
            jsonRequest.cancel();
        }

        super.onPause();
    }

    public boolean hasSearchResults() {
        return rowsAdapter.size() > 0 && this.hasResults;
    }

    private void search(String query) {
        this.query = query;
        if (jsonRequest != null) {
            jsonRequest.cancel();
        }

        // The URL is built from the server URL, query, language and the fixed arguments 100 and
        // "tv".
        String url = LocationServer.composeLocationSearchUrl(serverUrl, query, (this.language), 100, "tv");

        // A Loading row shows until the finish listener clears the adapter.
        Row item = new Row(new ResultItem("info", Localizer.get("Loading") + "...", null));
        rowsAdapter.add(item);


        jsonRequest = new JsonLoadTask(url);
        jsonRequest.onFinishSignal.add(loadFinishedListener);
        jsonRequest.start();
    }

    /**
     * Both listeners are created in the constructor.
     */
    private EventListener loadFinishedListener;
    private EventListener locationLoadedListener;
}
