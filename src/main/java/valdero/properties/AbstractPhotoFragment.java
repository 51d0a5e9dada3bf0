/*
 * Base fragment for photo-editing screens hosted by a ValdeRoActivity. It takes PhotoData from the
 * host activity, which is a PhotoEditor. When that data is absent, has recycled bitmaps or lacks a
 * mask, it asks the host to load it behind a progress indicator and then reports through
 * onPhotoDataLoaded. It shares an activity-scoped MelvaDexViewModel whose saving state shows or
 * hides progress, and whose callbacks show error toasts, retry the save and publish
 * landscape-update results to the ResultHost. It also manages timed hint notifications, the
 * toolbar and a single pending runtime permission request, and it relies on onAttach and onCreate
 * running before any view callback.
 */
package valdero.properties;

import melvadex.MelvaDexViewModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Unit;

import functions.Callback;
import functions.Callback1;

import i18n.Localizer;

import java.util.Objects;

import logging.AppLog;

import app.ui.list.ActivityBackClickListener;

import photo.PhotoEditor;

import platform.ToastDurations;

import progress.ProgressWatcher;

import result.PhotoLoader;
import result.ResultDispatcher;

import rs.lib.mp.event.EventListener;

import storage.StorageCompat;

import systemui.SystemUiHelper;

import ui.UiMessage;

import util.ArrayUtils;

import yo.app.R;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.saf.LandscapeStorage;
import yo.lib.mp.model.storage.YoStorage;
import yo.valdero.activity.ValdeRoActivity;
import yo.valdero.mp.core.PhotoData;
import yo.valdero.ui.view.TransientNotification;
import yo.ui.view.ProgressView;

/**
 * Subclasses supply the screen title and whether the photo is loaded editable; loading, progress,
 * hints, permissions and view-model wiring are shared here.
 */
public abstract class AbstractPhotoFragment extends Fragment {
    /**
     * Supplied by the subclass constructor and used as the tag for every AppLog call in this
     * class.
     */
    protected final String logTag;
    /**
     * Created in onCreate and used both to schedule hint hiding and to post onViewReady, so
     * neither may run before onCreate.
     */
    private Handler handler;
    /**
     * True only when the fragment was recreated from a saved state, because onSaveInstanceState
     * always writes "extra_restored" as true.
     */
    private boolean restored;
    private boolean finishOnExit;
    private boolean saveOnExit;
    /**
     * Taken from the host activity in onAttach; when it is non-null, progress is shown in this
     * view instead of a dialog.
     */
    private ProgressView progressView;
    private boolean landscapeChanged;
    private ProgressDialog progressDialog;
    /**
     * Holds at most one outstanding request; a new requestPermission call replaces it, and it is
     * cleared once a matching result arrives.
     */
    private PermissionRequest pendingPermission;
    private View toastView;
    /**
     * Time at which the current hint was shown, or 0 after hideToast; ToastHider compares against
     * it to decide whether its timer is still current.
     */
    private long toastShownTime;
    private ProgressWatcher resultHandler;
    /**
     * Kept as a single instance so that the remove calls in onHiddenChanged and onDestroy detach
     * the same listener that bindViewModel added.
     */
    private EventListener progressCallback = b1 -> handleProgressUpdate((Boolean) b1);
    private final Callback retryCallback = () -> handleRetry();
    private final Callback1 errorCallback = m -> handleError((UiMessage) m);
    private final Callback1 landscapeUpdatedCallback = b1 -> handleLandscapeUpdate((Boolean)b1);
    private final PhotoLoader photoLoader;
    private ResultDispatcher resultDispatcher;

    private MelvaDexViewModel viewModel;

    /**
     * Creates the dispatcher before the loader because the loader is built with it; activity
     * results reach onActivityResult and are routed through this dispatcher.
     */
    public AbstractPhotoFragment(String logTag) {
        this.logTag = logTag;
        resultDispatcher = new ResultDispatcher(11);
        photoLoader = new PhotoLoader(this, resultDispatcher);
    }

    protected boolean usesImmersiveMode() {
        return false;
    }

    public abstract boolean isEditable();

    protected void setLandscapeChanged(boolean isChanged) {
        landscapeChanged = isChanged;
    }

    /**
     * True when the host has no photo, its bitmaps were recycled or it has no mask bitmap;
     * onViewCreated uses this to choose between loading and using the current data.
     */
    protected boolean requiresPhotoData() {
        PhotoData photoData = getPhotoData();
        return photoData == null || photoData.bitmapsRecycled() || photoData.maskBitmap == null;
    }

    protected boolean isFinishOnExit() {
        return finishOnExit;
    }

    protected boolean isSaveOnExit() {
        return saveOnExit;
    }

    /**
     * Throws a NullPointerException when landscapeInfo is null, and also when getPhotoData returns
     * null because the host is detached or is not a PhotoEditor.
     */
    protected LandscapeInfo getLandscapeInfo() {
        return Objects.requireNonNull(getPhotoData().landscapeInfo);
    }

    /**
     * Passes -1 as the duration, and because only positive durations schedule a ToastHider, the
     * hint stays until hideToast or another hint replaces it.
     */
    protected void showHint(ViewGroup containerView, String text) {
        showHintWithDuration(containerView, text, false, -1L);
    }

    protected void showHintForDuration(ViewGroup containerView, String text, long durationMillis) {
        showHintWithDuration(containerView, text, false, durationMillis);
    }

    /**
     * Any hint already showing is hidden first. The container's first child is reused, or a
     * notification view is inflated when the container is empty. For example, a duration of 3000
     * posts a ToastHider that hides the hint after 3 s, but only if no other hint was shown and
     * hideToast was not called in between.
     */
    protected void showHintWithDuration(final ViewGroup containerView, String text, boolean forever, long duration) {
        AppLog.debug(logTag, "showHint: message=%s", text);
        if (toastView != null) {
            hideToast();
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final TransientNotification view;
        // A non-empty container is taken to already hold the TransientNotification as child 0,
        // which the cast below expects.
        if (containerView.getChildCount() == 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (TransientNotification) inflater.inflate(R.layout.view_transient_notification, containerView, false);
            containerView.addView(view);
        } else {
            view = (TransientNotification) containerView.getChildAt(0);
        }
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText(text);
        toastView = view;
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), yo.app.R.anim.show_transient_notification);
        anim.setDuration(500L);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The persistent or transient mode is applied when the show animation starts, not
                // when it ends.
                if (forever) {
                    view.showPersistent();
                } else {
                    view.showTransient();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((View) view).setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(anim);
        // The timestamp is stored before the timer is posted so that the ToastHider captures
        // exactly this hint's time.
        toastShownTime = System.currentTimeMillis();
        if (duration > 0) {
            handler.postDelayed(new ToastHider(toastShownTime), duration);
        }
    }

    /**
     * Cancel only closes the dialog, while Retry requests the storage permission again with the
     * same saveLandscape flag; a further denial leads back here through onPermissionResult.
     */
    public void showPermissionRationale(final boolean saveLandscape) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        String title = Localizer.translate(Localizer.translate("New landscape"));
        dialog.setMessage(Localizer.translate("YoWindow requires a permission to store the landscape before using it."))
                .setCancelable(true)
                .setTitle(title)
                .setNegativeButton(Localizer.translate("Cancel"), (dialogInterface, which) -> onDialogCancel(dialogInterface, which))
                .setPositiveButton(Localizer.translate("Retry"), (dialogInterface, which) -> onRetryClicked(saveLandscape, dialogInterface, which));
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Static, so any activity can show it; the dialog cannot be cancelled, and OK only dismisses
     * it.
     */
    public static void showNotEnoughMemoryDialog(Activity activity) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(Localizer.translate("Not enough memory.") + "\n" + Localizer.translate("Editing is not available."));
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialogInterface, which) -> onMemoryDialogOk(dialogInterface, which));
        builder.show();
    }

    private static void onMemoryDialogOk(DialogInterface dialog, int which) {

    }

    private static void onDialogCancel(DialogInterface dialog, int which) {

    }

    private void onRetryClicked(boolean saveLandscape, DialogInterface dialog, int which) {
        requestStoragePermission(saveLandscape);
    }

    /**
     * Prefers the progress view supplied by the activity and falls back to a blocking dialog only
     * when there is none.
     */
    protected void showProgress() {
        AppLog.info(logTag, "showProgress");
        if (progressView != null) {
            showProgressView();
        } else {
            showProgressDialog();
        }
    }

    /**
     * Returns null when the fragment is detached or the host does not implement ResultHost.
     */
    public ResultHost getResultHost() {
        if (getActivity() instanceof ResultHost) {
            return (ResultHost) getActivity();
        }
        return null;
    }

    protected void showProgressDialog() {
        Activity activity = getActivity();
        // Returns without showing anything when the fragment is detached or a dialog is already
        // showing, so at most one dialog exists; dismissProgressDialog resets the field.
        if (activity == null || progressDialog != null) return;

        ProgressDialog progressDialog = new ProgressDialog(activity);
        this.progressDialog = progressDialog;
        progressDialog.setMessage(Localizer.translate("Please wait..."));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    /**
     * Returns null when the fragment is detached or the host is not a PhotoEditor.
     */
    protected PhotoData getPhotoData() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof PhotoEditor) {
            return ((PhotoEditor) activity).getPhoto();
        } else {
            return null;
        }
    }

    /**
     * Resets the bar to indeterminate and the message to the translated "Please wait..." each time
     * it is shown.
     */
    protected void showProgressView() {
        if (progressView == null) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        ProgressBar knob = progressView.findViewById(R.id.progress_bar);
        knob.setIndeterminate(true);
        TextView textView = progressView.findViewById(yo.app.R.id.progress_message);
        textView.setText(Localizer.translate("Please wait..."));
    }

    /**
     * The cast throws a ClassCastException when the host is any other activity.
     */
    protected ValdeRoActivity getValdeRoActivity() {
        return (ValdeRoActivity) getActivity();
    }

    protected ValdeRoActivity.Navigator getNavigator() {
        return getValdeRoActivity().getNavigator();
    }

    protected MelvaDexViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Rethrows the cast failure with a message that names the host activity's class.
     */
    public synchronized PhotoEditor getDataHolder() {
        try {
            return (PhotoEditor) super.getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(super.getActivity().getClass().getName() + " must implement ValdeRoDataHolder");
        }
    }

    protected abstract String getScreenTitle();

    protected void updateToolbarTitle() {
        Activity activity = getActivity();
        // A detached fragment gives null here, and the null check below then skips the title
        // update.
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setTitle(getScreenTitle());
        }
    }

    public boolean isPhotoRestored() {
        return restored;
    }

    /**
     * Only the progress view's visibility counts, so a showing progress dialog gives false.
     */
    public boolean isProgressShowing() {
        if (isProgressViewShowing()) {
            return true;
        }

        return false;
    }

    public boolean isLandscapeChanged() {
        return landscapeChanged;
    }

    /**
     * onError, onSaved and onHide are single assignments that replace whatever was set before,
     * while the saving-state listener is added to a collection. onHiddenChanged therefore removes
     * it before a later rebind.
     */
    protected void bindViewModel() {
        viewModel.savingState.add(progressCallback);
        viewModel.onError = errorCallback;
        viewModel.onSaved = landscapeUpdatedCallback;
        viewModel.onHide = retryCallback;
    }

    /**
     * Zeroing the timestamp makes any pending ToastHider do nothing. toastView is cleared at once
     * while the view becomes INVISIBLE only when the hide animation ends.
     */
    protected void hideToast() {
        toastShownTime = 0;
        if (toastView != null) {
            AppLog.debug(logTag, "hideToast");
            View view = toastView;

            Animation anim = AnimationUtils.loadAnimation(view.getContext(), yo.app.R.anim.hide_transient_notification);
            anim.setDuration(500L);
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(anim);
            toastView = null;
        }
    }

    /**
     * Timer task that hides a hint after its duration, and only the hint whose show time it
     * captured.
     */
    private class ToastHider implements Runnable {
        private long toastTime;

        private ToastHider(long time) {
            this.toastTime = time;
        }

        @Override
        public void run() {
            // Only hide the hint this runnable was scheduled for
            if (toastShownTime == toastTime && toastView != null) {
                hideToast();
            }
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE with request code 11 and forwards the outcome, together with
     * the saveLandscape flag, to onPermissionResult.
     */
    private void requestStoragePermission(final boolean saveLanscape) {
        requestPermission(new PermissionCallback() {
            public void onResult(boolean granted) {
                onPermissionResult(saveLanscape, granted);
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE", 11);
    }

    /**
     * A denial shows the rationale dialog, whose Retry asks again; a grant goes on to reloadData.
     */
    private void onPermissionResult(boolean saveLanscape, boolean granted) {
        if (!granted) {
            showPermissionRationale(saveLanscape);
            return;
        }
        reloadData(saveLanscape);
    }

    /**
     * The dialog is dismissed even when a progress view exists, so both indicators are cleared
     * whichever one showProgress used.
     */
    protected void hideProgress() {
        AppLog.info(logTag, "hideProgress");
        if (progressView != null) {
            hideProgressView();
        }
        dismissProgressDialog();
    }

    protected void dismissProgressDialog() {
        if (progressDialog == null) {
            return;
        }
        // The field is nulled after cancelling so that a later showProgressDialog can create a new
        // dialog.
        progressDialog.cancel();
        progressDialog = null;
    }

    protected void hideProgressView() {
        if (progressView == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
    }

    protected boolean isPortrait() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected boolean isProgressViewShowing() {
        return progressView != null && progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hook run after a landscape update is saved; the default only hides progress.
     */
    protected void onLandscapeReady() {
        hideProgress();
    }

    /**
     * Hook for subclasses to use the loaded photo; the default hides the progress shown by
     * requestPhotoDataFor.
     */
    public void onPhotoDataLoaded(PhotoData data) {
        AppLog.info(logTag, "onPhotoDataLoaded");
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        resultDispatcher.dispatch(requestCode, resultCode, data, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ValdeRoActivity; any other activity throws here.
        ValdeRoActivity activity = (ValdeRoActivity) requireActivity();
        // Fetched on attach so that showProgress can use the view as soon as the fragment is
        // created; the cast above fails for any other host.
        progressView = activity.getProgressView();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        AppLog.debug(logTag, "onCreate: state=%s", state);

        // Scoped to the activity, so every fragment of that activity shares this view model;
        // bindViewModel must run after this line because it dereferences the view model.
        viewModel = new ViewModelProvider(requireActivity()).get(MelvaDexViewModel.class);
        bindViewModel();

        // Bound to the looper of the thread that runs onCreate, which is the main thread for
        // fragment callbacks.
        handler = new Handler();
        Bundle args = getArguments();
        if (args != null) {
            saveOnExit = args.getBoolean("arg_save_on_exit", false);
            finishOnExit = args.getBoolean("arg_finish_on_exit", false);
        }
        restored = state != null && state.getBoolean("extra_restored", false);
        resultHandler = new ProgressWatcher();
        // Maps true to showProgress and false to hideProgress.
        resultHandler.onChange = b1 -> handleLoadingResult((Boolean)b1);
    }

    @Override
    public void onDestroy() {
        AppLog.debug(logTag, "onDestroy");
        // Disposes the dispatcher and watcher and detaches the progress listener; the onError,
        // onSaved and onHide assignments stay on the view model.
        resultDispatcher.dispose();
        resultHandler.dispose();
        resultHandler = null;
        viewModel.savingState.remove(progressCallback);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLog.debug(logTag, "onDestroyView");
        // recycle runs before progress is hidden and before the view is torn down, so subclasses
        // can still reach their views in it.
        recycle();
        hideProgress();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        AppLog.debug(logTag, "onHiddenChanged: hidden=%s", hidden);
        super.onHiddenChanged(hidden);
        // While hidden, only the progress listener is detached; showing the fragment again rebinds
        // every callback and refreshes the title for this screen.
        if (hidden) {
            viewModel.savingState.remove(progressCallback);
        } else {
            bindViewModel();
            updateToolbarTitle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are ignored when no request is pending, when the pending permission is not in
        // the result, or when the request code differs; grantResults[0] is read because only one
        // permission is requested at a time.
        if (pendingPermission == null) {
            return;
        }
        if (!ArrayUtils.contains(permissions, pendingPermission.permission)) {
            return;
        }
        if (pendingPermission.requestCode == requestCode) {
            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            pendingPermission.callback.onResult(granted);
            pendingPermission = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info(logTag, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        AppLog.debug(logTag, "onSaveInstanceState");
        super.onSaveInstanceState(state);
        // Always set, so a fragment recreated from this state reports isPhotoRestored as true.
        state.putBoolean("extra_restored", true);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.info(logTag, "onStart");
        // Refreshes the title on every start, because another screen may have set the shared
        // action bar title.
        updateToolbarTitle();
    }

    @Override
    public void onStop() {
        AppLog.info(logTag, "onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean requiresPhotoData = requiresPhotoData();
        AppLog.info(logTag, "onViewCreated: requiresPhotoData=%b", requiresPhotoData);
        // With missing data the host loads it behind progress; otherwise onViewReady is posted to
        // run after onViewCreated returns, once subclasses have finished setting up their views.
        if (requiresPhotoData) {
            requestPhotoData();
        } else {
            handler.post(() -> onViewReady());
        }
        // Applies this screen's immersive setting to the activity's decor view.
        SystemUiHelper.update(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), usesImmersiveMode(), false);

        setupToolbar();
    }

    /**
     * The layout must contain a view with id toolbar; it becomes the activity's action bar, and
     * its navigation icon acts as back.
     */
    private void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        Activity activity = getActivity();
        AppCompatActivity appActivity = (AppCompatActivity) activity;
        appActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ActivityBackClickListener(getActivity()));

        ActionBar actionBar = appActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setHasOptionsMenu(true);
    }

    /**
     * Only screens that use immersive mode react; hiding the bars turns immersive mode on.
     */
    public void setSystemBarsVisible(boolean visible) {
        if (usesImmersiveMode()) {
            SystemUiHelper.update(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), !visible, false);
        }
    }

    private void onViewReady() {
        loadCurrentPhotoData();
    }

    /**
     * When the host has no photo, nothing is reported and onPhotoDataLoaded is not called.
     */
    private void loadCurrentPhotoData() {
        PhotoData photoData = getPhotoData();
        if (photoData != null) {
            onPhotoDataLoaded(photoData);
        }
    }

    /**
     * Bound to the view model's onHide and retries the save with saveLandscape set to true; it
     * returns null because the callback type expects a Unit.
     */
    private Unit handleRetry() {
        loadPhotoWithStorageCheck(true);
        return null;
    }

    /**
     * Either way the view model's saveLandscape runs; when landscape storage access is initialized
     * it goes through reloadData.
     */
    private void loadPhotoWithStorageCheck(final boolean saveLandscape) {
        LandscapeStorage access = (LandscapeStorage) YoStorage.getLandscapeStorageAccess();
        if (access.isInitialized()) {
            reloadData(saveLandscape);
        } else {
            viewModel.saveLandscape();
        }
    }

    private void reloadData(boolean saveLandscape) {
        viewModel.saveLandscape();
    }

    public final void requestPhotoData() {
        requestPhotoDataFor(0);
    }

    /**
     * Progress is shown before the host starts loading, and the load callback passes through
     * onPhotoDataReceived to onPhotoDataLoaded, which hides progress again.
     */
    public void requestPhotoDataFor(int requestId) {
        AppLog.info(logTag, "requestPhotoData");
        showProgress();
        getDataHolder().loadPhoto(requestId, isEditable(), data -> onPhotoDataReceived(data));
    }

    private void onPhotoDataReceived(PhotoData data) {
        AppLog.info(logTag, "onRequestFinished");
        onPhotoDataLoaded(data);
    }

    private Unit handleError(UiMessage e) {
        showErrorToast(e);
        return null;
    }

    private Unit handleLoadingResult(Boolean progress) {
        updateProgress(progress);
        return null;
    }

    /**
     * A false value is ignored. On true, the update flag and the new landscape are passed to the
     * ResultHost, the fragment is marked changed, and onLandscapeReady runs.
     */
    private Unit handleLandscapeUpdate(Boolean updated) {
        if (updated) {
            getResultHost().setResult("param_landscape_updated", true);
            if (viewModel != null) {
                getResultHost().setResult("param_new_landscape", viewModel.photoData.getLandscape());
            }
            setLandscapeChanged(true);
            onLandscapeReady();
        }
        return null;
    }

    private void updateProgress(Boolean progress) {
        if (progress) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    private void handleProgressUpdate(Boolean inProgress) {
        if (inProgress) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    /**
     * Hook called from onDestroyView, before progress is hidden, for subclasses to release
     * resources.
     */
    protected void recycle() {
        AppLog.debug(logTag, "recycle");
    }

    protected void handleStorageAccess(final boolean save) {
        // The storage permission is only requested where writing still needs it
        if (StorageCompat.canWriteWithoutPermission()) {
            loadPhotoWithStorageCheck(save);
        } else {
            requestStoragePermission(save);
        }
    }

    private void showErrorToast(UiMessage error) {
        // Converts the message's own duration into an Android Toast duration.
        int duration = ToastDurations.toAndroid(error.duration);
        Toast.makeText(getActivity(), error.message, duration).show();
    }

    /**
     * The callback can run synchronously: below API 23, or when the permission is already granted,
     * it receives true at once. Otherwise the request is stored as pending and its result arrives
     * in onRequestPermissionsResult.
     */
    public void requestPermission(PermissionCallback callback, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT < 23) {
            callback.onResult(true);
            return;
        }
        int permissionState = getActivity().checkSelfPermission(permission);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true);
            return;
        }
        pendingPermission = new PermissionRequest(requestCode, callback, permission);
        requestPermissions(new String[] {permission}, requestCode);
    }

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Pairs a request code and permission with the callback that receives the result of that
     * request.
     */
    private class PermissionRequest {
        private PermissionCallback callback;
        private final String permission;
        private int requestCode;

        public PermissionRequest(int requestCode, PermissionCallback callback, String permission) {
            this.callback = callback;
            this.requestCode = requestCode;
            this.permission = permission;

        }
    }
}
