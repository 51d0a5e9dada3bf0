/*
 * Screen for editing a loaded photo's landscape properties: name, description, photo source,
 * author, URL and permission to publish. onViewCreated binds the views and fills them from the
 * data holder's landscape info, and onPhotoDataLoaded then draws a thumbnail, picks the options
 * menu and enables the fields only for a preferred photo. A submit from the button or a menu item
 * hides the keyboard, logs analytics, writes the fields into a copy of the manifest through
 * saveFields and then requests storage access. isProgressShowing also saves on exit and may set
 * submitPending, which onLandscapeReady reads to choose where to navigate. markChanged sets the
 * shared landscape-changed flag, and the on-exit submit depends on that flag.
 */
package valdero.properties;

import app.util.Analytics;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.HashMap;

import i18n.Localizer;

import yo.app.R;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeManifest;
import yo.lib.mp.model.landscape.LandscapeViewManifest;
import yo.valdero.mp.core.PhotoData;

/**
 * The fragment is also the click listener for the activity's submit button, but only after photo
 * data has loaded.
 */
public class PropertiesFragment extends AbstractPhotoFragment implements View.OnClickListener {
    /**
     * Menu resource to inflate. It stays -1 until updateMenu picks an id, and onCreateOptionsMenu
     * inflates only a positive id.
     */
    private int menuResId;
    private Button submitButton;
    /**
     * Set only by isProgressShowing when it starts an on-exit submit; onLandscapeReady reads it to
     * choose between back and exit.
     */
    private boolean submitPending;
    private TextView nameView;
    private TextView descriptionView;
    private TextView detailsView;
    private TextView authorView;
    private EditText wwwView;
    private SwitchCompat landscapeLegalNoteSwitch;
    private ImageView thumbPreview;
    private View thumbPlaceholder;

    public PropertiesFragment() {
        super("PropertiesFragment");
        this.menuResId = -1;
    }

    /**
     * Returns early without photo data. If saveFields fails because the name is empty, it stops
     * after logging, so storage access is requested only after a successful save.
     */
    private void submitLandscape() {
        PhotoData photoData = this.getPhotoData();
        if (photoData == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) this.getValdeRoActivity().getSystemService("input_method");
        // Show flag 1 is SHOW_IMPLICIT and there are no hide flags; this toggles the soft keyboard
        // as the form is submitted.
        inputMethodManager.toggleSoftInput(1, 0);
        if (this.getValdeRoActivity().analyticsEnabled) {
            Analytics.logEvent("dse_landscape_made", (java.util.Map) null);
        }
        LandscapeInfo landscapeInfo = this.getDataHolder().getData().landscapeInfo;
        HashMap hashMap = new HashMap();
        LandscapeViewManifest landscapeViewManifest = landscapeInfo.getManifest().getDefaultView();
        // Logs whether the default view keeps the sky: getWantSky true logs "landscape/sky" and
        // false logs "sky skipped".
        hashMap.put("result", landscapeViewManifest.getWantSky() ? "landscape/sky" : "sky skipped");
        Analytics.logEvent("sky_eraser_result_sky", (java.util.Map)hashMap);
        if (!this.saveFields(landscapeInfo)) {
            return;
        }
        int n = 1;
        // n ends as 1 exactly when the photo has no source. For example, hasSource false makes
        // allowStorageAccess true, n stays 1 and storage access is requested with true.
        boolean allowStorageAccess = true ^ photoData.hasSource();
        if (!allowStorageAccess) {
            n = 0;
        }
        this.handleStorageAccess(n != 0);
    }

    /**
     * Writes the switch state straight into the photo's manifest, and only when it differs. It
     * does not call markChanged, so toggling the switch alone leaves the changed flag as it was.
     */
    private void onPublishChanged(CompoundButton compoundButton, boolean z) {
        PhotoData photoData = this.getPhotoData();
        if (photoData == null) {
            return;
        }
        LandscapeManifest landscapeManifest = photoData.landscapeInfo.getManifest();
        if (z != landscapeManifest.isPublishingAllowed()) {
            landscapeManifest.setPublishingAllowed(z);
        }
    }

    /**
     * Empty manifest values are skipped so those fields keep their hints. Only the name field also
     * gets a filled or empty style.
     */
    private void fillFields(LandscapeInfo info) {
        LandscapeManifest landscapeManifest = info.getManifest();
        LandscapeViewManifest landscapeViewManifest = landscapeManifest.getDefaultView();
        if (!TextUtils.isEmpty((CharSequence)landscapeManifest.getName())) {
            this.nameView.setText((CharSequence)landscapeManifest.getName());
            zh.EditTextUtils.applyFilledStyle((EditText) this.nameView);
        }
        else {
            zh.EditTextUtils.applyEmptyStyle((EditText) this.nameView);
        }
        if (!TextUtils.isEmpty((CharSequence)landscapeViewManifest.getDescription())) {
            this.descriptionView.setText((CharSequence)landscapeViewManifest.getDescription());
        }
        if (!TextUtils.isEmpty((CharSequence)landscapeViewManifest.getPhotoSource())) {
            this.detailsView.setText((CharSequence)landscapeViewManifest.getPhotoSource());
        }
        if (!TextUtils.isEmpty((CharSequence)landscapeViewManifest.getPhotoAuthor())) {
            this.authorView.setText((CharSequence)landscapeViewManifest.getPhotoAuthor());
        }
        if (!TextUtils.isEmpty((CharSequence)landscapeViewManifest.getPhotoUrl())) {
            this.wwwView.setText((CharSequence)landscapeViewManifest.getPhotoUrl());
        }
    }

    /**
     * The flag is sticky: once the landscape is marked changed it stays so. Otherwise it is set
     * when the new value s2 differs from the old s, ignoring case, so "Lake" to "lake" is not a
     * change, while an old null counts as changed. s2 must not be null.
     */
    private void markChanged(String s, String s2) {
        if (!this.isLandscapeChanged()) {
            this.setLandscapeChanged(s2.equalsIgnoreCase(s) ^ true);
        }
    }

    /**
     * Every editable field, including the publish switch, is enabled only for a preferred photo.
     */
    private void setFieldsEnabled(PhotoData photoData) {
        boolean preferred = photoData.isPreferred();
        this.nameView.setEnabled(preferred);
        this.descriptionView.setEnabled(preferred);
        this.landscapeLegalNoteSwitch.setEnabled(preferred);
        this.authorView.setEnabled(preferred);
        this.wwwView.setEnabled(preferred);
        this.detailsView.setEnabled(preferred);
    }

    /**
     * Photos with a source get the forward menu and others the submit menu. invalidateOptionsMenu
     * makes onCreateOptionsMenu run again with the new id.
     */
    private void updateMenu() {
        if (this.getPhotoData() == null) {
            return;
        }
        if (this.getPhotoData().hasSource()) {
            this.menuResId = R.menu.sky_eraser_forward;
        }
        else {
            this.menuResId = eh.MenuIds.submit;
        }
        this.getValdeRoActivity().invalidateOptionsMenu();
    }

    /**
     * Edits a copy of the manifest and installs it only after every field is read. An empty name
     * returns false before setManifest, so the info is unchanged, although markChanged may already
     * have set the changed flag.
     */
    private boolean saveFields(LandscapeInfo info) {
        String name = this.nameView.getText().toString();
        LandscapeManifest landscapeManifest = info.getManifest().copy();
        LandscapeViewManifest landscapeViewManifest = landscapeManifest.getDefaultView();
        this.markChanged(landscapeManifest.getName(), name);
        landscapeManifest.setName(name);
        if (TextUtils.isEmpty((CharSequence)name)) {
            this.nameView.setError(Localizer.translate("Landscape name"));
            this.nameView.requestFocusFromTouch();
            return false;
        }
        // Null text becomes empty. These four fields are trimmed, but the name is not.
        String description = (this.descriptionView.getText() == null) ? "" : this.descriptionView.getText().toString().trim();
        this.markChanged(landscapeViewManifest.getDescription(), description);
        landscapeViewManifest.setDescription(description);
        String photoSource = (this.detailsView.getText() == null) ? "" : this.detailsView.getText().toString().trim();
        this.markChanged(landscapeViewManifest.getPhotoSource(), photoSource);
        landscapeViewManifest.setPhotoSource(photoSource);
        String photoAuthor = (this.authorView.getText() == null) ? "" : this.authorView.getText().toString().trim();
        this.markChanged(landscapeViewManifest.getPhotoAuthor(), photoAuthor);
        landscapeViewManifest.setPhotoAuthor(photoAuthor);
        String photoUrl = (this.wwwView.getText() == null) ? "" : this.wwwView.getText().toString().trim();
        this.markChanged(landscapeViewManifest.getPhotoUrl(), photoUrl);
        landscapeViewManifest.setPhotoUrl(photoUrl);
        // Only here does the edited copy replace the manifest, and apply runs on the updated info.
        info.setManifest(landscapeManifest);
        info.apply();
        return true;
    }

    @Override
    protected String getScreenTitle() {
        return Localizer.translate("Properties");
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Besides the base progress check, this performs the on-exit save for a preferred photo
     * without a source. For example, if save-on-exit is on and the name changed from "Lake" to
     * "Hill", it sets submitPending, requests storage access and returns true. If nothing changed
     * it returns false, and a failed save returns true.
     */
    @Override
    public boolean isProgressShowing() {
        if (super.isProgressShowing()) {
            return true;
        }
        if (this.getPhotoData() == null || this.getPhotoData().hasSource()) {
            return false;
        }
        if (!this.getPhotoData().isPreferred()) {
            return false;
        }
        boolean saveFields = this.saveFields(this.getDataHolder().getData().landscapeInfo);
        if (this.isSaveOnExit() && saveFields && this.isLandscapeChanged()) {
            this.submitPending = true;
            this.handleStorageAccess(true);
            return true;
        }
        return !saveFields;
    }

    /**
     * After a pending on-exit submit it exits when isFinishOnExit is set and otherwise goes back;
     * debug builds throw on the back path. Without a pending submit it always exits.
     */
    @Override
    protected void onLandscapeReady() {
        if (this.isSaveOnExit() && this.submitPending) {
            if (this.isFinishOnExit()) {
                this.getNavigator().exit();
            }
            else {
                if (!core.DebugFlags.isDebug) {
                    this.getNavigator().back();
                }
                else {
                    throw new RuntimeException("Check this case");
                }
            }
        }
        else {
            this.getNavigator().exit();
        }
        super.onLandscapeReady();
    }

    @Override
    public void onPhotoDataLoaded(PhotoData photoData) {
        super.onPhotoDataLoaded(photoData);
        // The thumbnail is sized from the thumbnail dimension resource in pixels.
        Bitmap bitmap = lh.ThumbnailRenderer.createThumbnail(photoData, this.getResources().getDimensionPixelSize(eh.DimenIds.thumbnailSize));
        this.thumbPreview.setImageBitmap(bitmap);
        // 8 is View.GONE and 0 is View.VISIBLE, so the preview replaces the placeholder.
        this.thumbPlaceholder.setVisibility(8);
        this.thumbPreview.setVisibility(0);
        this.updateMenu();
        this.setFieldsEnabled(photoData);
        // The fragment starts listening to the activity's button only from this point.
        this.submitButton.setOnClickListener(this);
        LandscapeManifest landscapeManifest = photoData.landscapeInfo.getManifest();
        // setChecked calls onPublishChanged only when the state actually changes, and that method
        // writes only differing values.
        this.landscapeLegalNoteSwitch.setChecked(landscapeManifest.isPublishingAllowed());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button) {
            this.submitLandscape();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Skips inflation while menuResId is still -1, before photo data has loaded.
        if (this.menuResId > 0) {
            menuInflater.inflate(this.menuResId, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.landscape_properties_fragment, viewGroup, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The forward and submit items both take the same submit path.
        if (itemId == R.id.forward || itemId == eh.ItemIds.submit) {
            this.submitLandscape();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (this.getValdeRoActivity().analyticsEnabled) {
            Analytics.logEvent("dse_properties", (java.util.Map) null);
        }
        // Views must be bound here before fillFields runs at the end.
        this.thumbPreview = view.findViewById(R.id.thumb_preview);
        this.thumbPlaceholder = view.findViewById(R.id.thumb_preview_placeholder);
        this.nameView = view.findViewById(R.id.landscape_name);
        nameView.setHint(Localizer.translate("Landscape name"));
        TextView textView = view.findViewById(R.id.source_caption);
        textView.setText(Localizer.translate("Photo source"));
        (this.authorView = view.findViewById(R.id.author)).setHint(Localizer.translate("Author"));
        (this.detailsView = view.findViewById(R.id.details)).setHint(Localizer.translate("Details"));
        (this.wwwView = view.findViewById(R.id.www)).setHint(Localizer.translate("www"));
        (this.descriptionView = view.findViewById(R.id.description)).setHint(Localizer.translate("Description"));
        (this.landscapeLegalNoteSwitch = view.findViewById(R.id.landscape_legal_note_switch)).setText(Localizer.translate("I give my permission to include this landscape inside YoWindow collection"));
        // The listener is attached before photo data arrives; onPublishChanged ignores changes
        // until then.
        this.landscapeLegalNoteSwitch.setOnCheckedChangeListener(this::onPublishChanged);
        // The submit button is looked up on the activity, not in this fragment's view.
        this.submitButton = this.getValdeRoActivity().findViewById(R.id.button);
        this.submitButton.setText((CharSequence)Localizer.submitLabel());
        this.fillFields(this.getDataHolder().getData().landscapeInfo);
    }
}
