/*
 * Shows a leanback error-style screen while location info for locationId downloads, with a spinner
 * fragment added on creation and removed when the download finishes. onStart builds and starts the
 * download task and subscribes the shared finish listener. That listener stores the result in
 * location, then does one of three things: it drops a cancelled task, offers a Retry button on
 * error, or closes the screen. removeFragment is the exit path used by success, onStop and a
 * missing id: it cancels a running task, fires cancelable, removes this fragment and pops the back
 * stack.
 */
package ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.ErrorSupportFragment;

import i18n.Localizer;

import res.Drawables;

import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.TaskEvent;

import rs.lib.mp.event.Signal;

import app.util.Analytics;
import app.util.Logger;

import yo.app.R;
import yo.host.YoHost;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.LocationInfoDownloadTask;
import yo.lib.mp.model.location.ServerLocationInfoRequest;

public class LocationInfoLoadFragment extends ErrorSupportFragment {

    /**
     * Must be set before onStart; when it is null, onStart aborts and closes the screen.
     */
    public String locationId;
    public String locationName;
    /**
     * Assigned from the task on every finish, cancelled and failed ones included.
     */
    public LocationInfo location;
    int loadState = 0;

    private LocationInfoDownloadTask myInfoLoadTask;
    /**
     * Set by removeFragment so that onStop does not close the screen a second time.
     */
    private boolean myDoneHappened;
    private LoadingFragment myLoadingFragment;
    private EventListener myInfoTaskFinishListener = new EventListener() {
        public void onTaskFinished(Event e) {
            TaskEvent task = (TaskEvent) e;
            // The spinner is removed on every outcome, error included, so the error view shows
            // without it.
            getParentFragmentManager().beginTransaction().remove(myLoadingFragment).commitAllowingStateLoss();
            location = myInfoLoadTask.getInfo();
            // A cancelled task is only detached here; the screen itself is not removed on this
            // path.
            if (myInfoLoadTask.isCancelled()) {
                myInfoLoadTask.onFinishSignal.remove(this);
                myInfoLoadTask = null;
                return;
            }
            RsError error = myInfoLoadTask.getError();
            if (error != null) {
                // The listener stays subscribed on error, so the finish event after a retry
                // reaches it again; the event's default handling is suppressed before its retry
                // handle goes to the Retry button.
                task.preventDefault();
                showError(task.getRetryHandle(), error);
                return;
            }
            myInfoLoadTask.onFinishSignal.remove(this);
            myInfoLoadTask = null;
            removeFragment();
        }

        @Override
        public void onEvent(Object o) {
            onTaskFinished((Event) o);
        }
    };

    /**
     * Dispatched with null each time removeFragment runs.
     */
    public Signal cancelable = new Signal();

    public LocationInfoLoadFragment() {
    }

    private void removeFragment() {
        myDoneHappened = true;
        if (myInfoLoadTask != null && myInfoLoadTask.isRunning()) {
            myInfoLoadTask.cancel();
        }
        cancelable.dispatch(null);
        FragmentManager rootFm = getActivity().getSupportFragmentManager();
        rootFm.beginTransaction().remove(this).commitAllowingStateLoss();
        // popBackStack throws once the manager's state is saved, while the removal above tolerates
        // state loss, so the pop is skipped in that case.
        if (!rootFm.isStateSaved()) {
            rootFm.popBackStack();
        }
    }

    private String getLoadingMessage() {
        return locationName + " - " + Localizer.get("Loading") + "...";
    }

    private void retryLoad(TaskEvent.RetryHandle status, View view) {
        setTitle(getLoadingMessage());
        // The same task reruns through its retry handle, and its next finish reaches the listener
        // that stayed subscribed.
        status.retry(true, true);
    }

    private void showError(TaskEvent.RetryHandle status, Exception e) {
        setTitle(locationName);
        setImageDrawable(getResources().getDrawable(Drawables.errorImage, null));
        setMessage(Localizer.get("Network error"));
        setDefaultBackground(true);
        setButtonText(Localizer.get("Retry"));
        // The lambda keeps this failure's retry handle; pressing Retry restores the loading title
        // before retrying.
        setButtonClickListener(v -> retryLoad(status, v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getLoadingMessage());
        myLoadingFragment = new LoadingFragment();
        FragmentManager rootFm = getActivity().getSupportFragmentManager();
        // The spinner goes into the activity's manager under the search_fragment container,
        // outside this fragment's own view.
        rootFm.beginTransaction().add(R.id.search_fragment, myLoadingFragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A task left from an earlier start is treated as a bug; removeFragment cancels the task
        // but does not clear this field.
        if (myInfoLoadTask != null) {
            throw new RuntimeException("myInfoLoadTask is not null");
        }
        if (locationId == null) {
            // Debug builds fail fast; otherwise the missing id is reported and the screen closes.
            if (Analytics.debug) {
                throw new RuntimeException("locationId is null, unexpected");
            }
            Analytics.analyticsAssert("LocationInfoLoadFragment.doStart(), locationId=null", Logger.getStackTrace());
            removeFragment();
            return;
        }
        YoHost.getInstance().getModel().prepare();
        ServerLocationInfoRequest request = new ServerLocationInfoRequest(locationId);
        request.clientItem = "LocationInfoLoadFragment";
        myInfoLoadTask = new LocationInfoDownloadTask(request);
        // Subscribing before start keeps a finish that arrives at once from being missed.
        myInfoLoadTask.onFinishSignal.add(myInfoTaskFinishListener);
        myInfoLoadTask.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen mid-download cancels the task and closes the screen.
        if (!myDoneHappened) {
            removeFragment();
        }
    }

    public static class LoadingFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ProgressBar progressBar = new ProgressBar(container.getContext());

            // Only a FrameLayout parent gets the fixed spinner size and centering; other
            // containers keep the bar's default layout.
            if (container instanceof FrameLayout) {
                Resources r = getResources();
                int width = r.getDimensionPixelSize(R.dimen.spinner_width);
                int height = r.getDimensionPixelSize(R.dimen.spinner_height);
                progressBar.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
            }
            return progressBar;
        }
    }
}
