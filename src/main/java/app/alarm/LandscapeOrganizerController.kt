/*
 * Shows the landscape organizer as a child fragment of MainFragment, or as a separate activity in
 * TV mode. openLandscapeOrganizer builds the arguments and showOrganizer reuses or creates the
 * fragment. bindFragment connects the organizer view model's result, remove and more-click
 * callbacks to this controller. A more-click adds a categories fragment inside the organizer, and
 * bindCategories passes its events on to the organizer view model. handleResult hides or removes
 * the organizer and, until the app is ready, keeps the result in pendingResult for
 * applyPendingResult. After a view restore, onViewRestored rebinds everything and hides a visible
 * organizer until restoreIfPending shows it again.
 */
package app.alarm

import consent.AndroidConsentController

import app.util.Analytics
import core.CrashReporter
import android.app.Activity
import android.content.Intent
import core.RunMode
import tv.landscape.organizer.TvLandscapeOrganizerActivity
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import bundles.BundleConverter
import bundles.BundleReader
import categorymodel.CategoriesViewModel
import categoryview.CategoriesFragment
import core.BuildFlags
import app.util.Logger
import logging.DebugLog
import organizer.LandscapeItem
import organizer.LandscapeOrganizerViewModel
import args.ArgumentMap
import rs.lib.mp.event.EventListeners
import yo.app.R
import yo.host.YoHost
import yo.host.ui.landscape.LandscapeOrganizerFragment
import yo.host.ui.landscape.LandscapeViewModels
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.location.LocationManager
import yo.lib.mp.model.ui.LandscapeOrganizerResult

class LandscapeOrganizerController(mainFragment: MainFragment) {
    var mainFragment: MainFragment = mainFragment
        private set
    private var destroyed = false
    /**
     * Set by onViewRestored when a restored organizer was visible. It is cleared by hideOrganizer
     * and restoreIfPending.
     */
    @JvmField
    var restorePending = false
    /**
     * Callback stored by the last openLandscapeOrganizer call that got past the already-open
     * check. It is invoked by handleResult and by the TV result listener.
     */
    private var pendingCallback: ((LandscapeOrganizerResult) -> Unit)? = null
    /**
     * Holds a result that arrived while mainFragment.isAppReady was false. applyPendingResult
     * replays it.
     */
    @JvmField
    var pendingResult: LandscapeOrganizerResult? = null
    /**
     * Counts organizer fragments that were created and have not yet detached. showOrganizer
     * creates no new fragment while this is 1 or more.
     */
    private var fragmentCount = 0
    /**
     * Kept so that bindCategories can skip a view model it has already wired, and unbindListeners
     * knows which one to clean up.
     */
    private var boundCategoriesViewModel: CategoriesViewModel? = null
    private var categoriesItemsListener: ((List<LandscapeItem>) -> Unit)? = null

    /**
     * A single instance, so bindFragment's has() check can prevent a second registration. A null
     * argument throws IllegalStateException.
     */
    private val moreClickListener: (ArgumentMap?) -> Unit = { argument ->
        handleMoreClick(argument ?: error("Required value was null."))
    }

    /**
     * Single instances for both activity listeners let bindFragment remove them and then add them
     * again, which leaves exactly one registration.
     */
    private val activityOpenListener: (Any?) -> Unit = {
        Logger.log("LandscapeOrganizerController.onBeforeActivityOpen()")
        mainFragment.onBeforeNativeWindowOpen()
    }

    private val activityClosedListener: (Any?) -> Unit = {
        Logger.log("LandscapeOrganizerController.onAfterActivityClosed()")
        mainFragment.onAfterNativeActivityClosed()
    }

    private fun showOrganizer(bundle: Bundle) {
        DebugLog.trace("LandscapeOrganizerController", "showLandscapeOrganizer")
        YoHost.getInstance().screenTracker.setScreen(hostActivity(), "Landscape Organizer")
        val fragmentManager: FragmentManager = mainFragment.childFragmentManager
        var organizer = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        var isNew = false
        if (organizer != null) {
            val argument = ArgumentMap(BundleReader.toMap(bundle))
            val data = LandscapeOrganizerViewModel.createParams(argument)
            val model = ViewModelProvider(organizer, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
            // When shouldRecreate is true for the new params, the existing fragment cannot be
            // reused.
            isNew = model.shouldRecreate(data)
        }
        // The existing organizer is dropped and a fresh one is created below
        if (isNew && organizer != null) {
            removeOrganizer()
            organizer = null
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mainFragment.requireActivity().window.setNavigationBarContrastEnforced(true)
        }

        if (organizer == null) {
            // While an earlier fragment has not detached, the call returns without showing
            // anything.
            if (fragmentCount >= 1) {
                return
            }
            fragmentCount++
            val fragment = LandscapeOrganizerFragment()
            val adFacade = YoModel.ad
            val adConsentController = adFacade.consentController as AndroidConsentController?
            bundle.putBoolean("enable_personalized_ads", adConsentController?.canShowPersonalizedAds() == true)
            fragment.setArguments(bundle)
            // Binding waits for attach because ViewModelProvider cannot reach the view model store
            // of a detached fragment.
            fragment.onAttached.add(EventListeners.create {
                bindFragment(fragment)
            })
            fragment.onDetached.addListener {
                fragmentCount--
                check(fragmentCount == 0 || !BuildFlags.assertionsEnabled)
                if (fragmentCount > 0) {
                    CrashReporter.setKey("fragmentCounter", fragmentCount)
                    CrashReporter.report(IllegalStateException("More than one fragment attached to the model"))
                }
            }
            fragment.onBeforeActivityOpen.add(activityOpenListener)
            fragment.onAfterActivityClosed.add(activityClosedListener)
            // commit runs asynchronously, so the attach listener above does the binding after this
            // method has returned.
            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.landscape_organizer_container, fragment)
                    .commit()
            return
        }
        // A reused organizer is rebound, given the new params, and shown.
        bindFragment(organizer)
        updateOrganizer(bundle)

    }

    private fun updateOrganizer(bundle: Bundle) {
        val organizer = findOrganizerFragment() ?: return

        val viewModel = ViewModelProvider(organizer, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
        val argument = ArgumentMap(BundleReader.toMap(bundle))
        viewModel.updateParams(LandscapeOrganizerViewModel.createParams(argument))

        // bindCategories does nothing when this categories view model is already bound, so calling
        // it again is harmless.
        if (findCategoriesFragment() != null) {
            bindCategories()
        }

        // The organizer may have been hidden by hideOrganizer or onViewRestored, so it is shown
        // again here.
        mainFragment.childFragmentManager.beginTransaction()
                .show(organizer)
                .commit()
    }

    private fun bindCategories() {
        val categoriesFragment = findCategoriesFragment()
        if (categoriesFragment != null) {
            val viewModel = ViewModelProvider(categoriesFragment).get(CategoriesViewModel::class.java)
            // Skipping the same instance keeps each event from getting a second listener.
            if (viewModel === boundCategoriesViewModel) {
                return
            }
            boundCategoriesViewModel = viewModel
            val organizer = findOrganizerFragment() ?: error("Required value was null.")
            val model = ViewModelProvider(organizer, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
            // Stored so that unbindListeners can remove exactly this listener. The other four
            // events are cleared with removeAll instead.
            val itemsListener: (List<LandscapeItem>) -> Unit = { model.setItems(it) }
            categoriesItemsListener = itemsListener
            viewModel.onItemsChanged.add(itemsListener)
            viewModel.onItemChanged.add {
                if (it != null) {
                    model.updateItem(it)
                }
            }
            // A null selected item throws instead of being ignored.
            viewModel.onItemSelected.add(EventListeners.create { item: LandscapeItem? ->
                val selectedItem = item ?: error("Required value was null.")
                applySelection(selectedItem)
            })
            // A null message throws IllegalStateException.
            viewModel.onMessage.listen {
                model.showMessage(it ?: error("Required value was null."))
            }
            viewModel.onItemOpened.add {
                if (it != null) {
                    model.openItem(it)
                }
            }
        }
    }

    private fun unbindListeners() {
        boundCategoriesViewModel?.run {
            categoriesItemsListener?.let { onItemsChanged.remove(it) }
            onItemChanged.removeAll()
            onItemSelected.removeAll()
            onMessage.removeAll()
            onItemOpened.removeAll()
        }
        boundCategoriesViewModel = null
        // The organizer-side cleanup is skipped when no organizer fragment exists.
        val organizer = findOrganizerFragment() ?: return
        val viewModel = ViewModelProvider(organizer, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
        // After this, has() in bindFragment returns false, so a later bind adds moreClickListener
        // again.
        viewModel.onMoreClick.removeAll()
        organizer.onBeforeActivityOpen.remove(activityOpenListener)
        organizer.onAfterActivityClosed.remove(activityClosedListener)
    }

    private fun hostActivity(): Activity {
        val activity = mainFragment.requireActivity()
        return activity
    }

    private fun findCategoriesFragment(): CategoriesFragment? {
        val organizer = findOrganizerFragment() ?: return null
        return organizer.childFragmentManager.findFragmentById(R.id.landscape_categories_fragment) as CategoriesFragment?
    }

    private fun findOrganizerFragment(): LandscapeOrganizerFragment? {
        return mainFragment.childFragmentManager.findFragmentById(R.id.landscape_organizer_container) as LandscapeOrganizerFragment?
    }

    private fun handleResult(result: LandscapeOrganizerResult) {
        // The organizer is hidden first. A modified or invalidated landscape also removes it, so
        // the next open finds no fragment and creates a fresh one.
        hideOrganizer()
        if (result.isLandscapeModified || result.isInvalidated) {
            removeOrganizer()
        }
        // The result is kept until the app is started
        if (!mainFragment.isAppReady) {
            pendingResult = result
            return
        }
        // Cleared before delivery, so a later applyPendingResult does not deliver the same result
        // twice.
        pendingResult = null
        // Pairs with the onBeforeNativeWindowOpen call in openLandscapeOrganizer.
        mainFragment.onAfterNativePopupClosed()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Undoes the contrast setting made in showOrganizer. A deferred result only reaches
            // this step when it is replayed.
            mainFragment.requireActivity().window.setNavigationBarContrastEnforced(false)
        }

        pendingCallback?.invoke(result)
    }

    private fun hideOrganizer() {
        // Clears the flag so that restoreIfPending will not show an organizer that was closed.
        restorePending = false
        YoHost.getInstance().screenTracker.setScreen(hostActivity(), null)
        val fragmentManager: FragmentManager = mainFragment.childFragmentManager
        val maybeOrganizer = fragmentManager.findFragmentById(R.id.landscape_organizer_container)
        // Only a visible organizer is hidden. commitNow applies the hide before handleResult may
        // go on to remove the fragment.
        if (maybeOrganizer != null && maybeOrganizer.isVisible) {
            fragmentManager.beginTransaction()
                    .hide(maybeOrganizer)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .commitNow()
        }
    }

    private fun bindFragment(fragment: Fragment) {
        // Runs for a newly attached fragment, a reused one and a restored one. The guards below
        // therefore keep a single registration of each listener.
        val viewModel = ViewModelProvider(fragment, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
        viewModel.setOnResult {
            handleResult(it)
        }
        viewModel.setOnRemove {
            removeOrganizer()
        }
        if (!viewModel.onMoreClick.has(moreClickListener)) {
            viewModel.onMoreClick.add(moreClickListener)
        }
        if (fragment is LandscapeOrganizerFragment) {
            fragment.onBeforeActivityOpen.remove(activityOpenListener)
            fragment.onBeforeActivityOpen.add(activityOpenListener)
            fragment.onAfterActivityClosed.remove(activityClosedListener)
            fragment.onAfterActivityClosed.add(activityClosedListener)
        }
    }

    private fun applySelection(command: LandscapeItem) {
        val organizer = findOrganizerFragment() ?: error("Required value was null.")
        val viewModel = ViewModelProvider(organizer, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
        viewModel.selectItem(command)
    }

    private fun handleMoreClick(argument: ArgumentMap) {
        // Hides the organizer's menu while categories are shown. onBackPressed turns it back on.
        findOrganizerFragment()?.setMenuVisibility(false)
        val categoriesFragment = CategoriesFragment()
        val categoriesArguments = BundleConverter.toBundle(argument.map)
        if (BuildFlags.verboseLogging) {
            // Logs the UTF-8 byte size of the categoryItem string. When the key is absent, the
            // default "[]" gives a size of 2.
            Logger.logTagged("LandscapeOrganizerController", "onMoreClick: parcel size=${argument.getString("categoryItem", "[]").encodeToByteArray().size}")
        }
        categoriesFragment.setArguments(categoriesArguments)
        val organizer = findOrganizerFragment() ?: error("Required value was null.")
        organizer.childFragmentManager
                .beginTransaction()
                .replace(R.id.landscape_categories_fragment, categoriesFragment)
                .commitNow()
        // Called after the commit has run (commitNow), so bindCategories finds the new fragment.
        bindCategories()
    }

    fun applyPendingResult() {
        // Does nothing when no result is pending. Otherwise handleResult checks isAppReady again,
        // so the result may stay pending.
        pendingResult?.let(::handleResult)
    }

    fun onViewRestored() {
        val organizer = findOrganizerFragment()
        if (organizer != null) {
            bindFragment(organizer)
            // A restored organizer is hidden until restoreIfPending() shows it again
            if (!organizer.isHidden) {
                if (BuildFlags.debugToastsEnabled) {
                    Toast.makeText(hostActivity(), "Landscape organizer restored and visible", Toast.LENGTH_LONG).show()
                }
                mainFragment.childFragmentManager.beginTransaction()
                        .hide(organizer)
                        .commitNow()
                // A restored categories fragment is rebound below so that its events reach the
                // organizer.
                restorePending = true
            }
        }
        if (findCategoriesFragment() != null) {
            bindCategories()
        }
    }

    fun openLandscapeOrganizer(bundle: Bundle?, callback: ((LandscapeOrganizerResult) -> Unit)?) {
        DebugLog.trace("LandscapeOrganizerController", "openLandscapeOrganizer")
        val organizer = findOrganizerFragment()
        // When the organizer is already shown, it only gets the new params through onReopen. The
        // earlier pendingCallback is kept.
        if (organizer != null && !organizer.isHidden) {
            organizer.setMenuVisibility(true)
            DebugLog.info("LandscapeOrganizerController", "openLandscapeOrganizer: skipping. Already opened!")
            val viewModel = ViewModelProvider(organizer, LandscapeViewModels.createFactory()).get(LandscapeOrganizerViewModel::class.java)
            // A null bundle is treated as empty arguments.
            val arguments = bundle ?: Bundle.EMPTY
            val argument = ArgumentMap(BundleReader.toMap(arguments))
            viewModel.onReopen(LandscapeOrganizerViewModel.createParams(argument))
            return
        }
        // From here on, the new callback replaces any earlier one.
        pendingCallback = callback
        Analytics.logEvent("open_landscape_organizer", null)
        val manager: LocationManager = YoHost.getInstance().model.locationManager
        val landscapeId = YoModel.landscapeManager.findLandscapeIdForLocationId(manager.selectedId)
        val organizerBundle = Bundle()
        organizerBundle.putString("selectedLandscapeId", landscapeId)
        if (bundle != null) {
            // The caller's bundle is added last, so a selectedLandscapeId in it overrides the one
            // looked up from the selected location.
            organizerBundle.putAll(bundle)
        }
        Logger.log("openLandscapeOrganizer(), before native-window open")
        // Matched by onAfterNativePopupClosed in handleResult or onBackPressed, or by
        // onAfterNativeActivityClosed in the TV result listener.
        mainFragment.onBeforeNativeWindowOpen()
        if (RunMode.isTvMode) {
            openTvOrganizer(organizerBundle)
            return
        }
        showOrganizer(organizerBundle)
    }

    /**
     * On a TV the organizer is a screen of its own; the landscape picked there is taken as the
     * phone organizer's result is.
     */
    private fun openTvOrganizer(bundle: Bundle) {
        val intent = Intent(hostActivity(), TvLandscapeOrganizerActivity::class.java).putExtras(bundle)
        val results = mainFragment.activityResultController
        // once handles only the next activity result. The callback gets the picked id directly,
        // without going through handleResult.
        results.onResult.once { result ->
            mainFragment.onAfterNativeActivityClosed()
            val landscapeId = result.intent?.getStringExtra(TvLandscapeOrganizerActivity.EXTRA_LANDSCAPE_ID)
            // A cancelled result or a missing id leaves the callback uncalled.
            if (result.isOk && landscapeId != null) {
                pendingCallback?.invoke(LandscapeOrganizerResult(landscapeId))
            }
        }
        results.startActivity(mainFragment, intent)
    }

    /**
     * Returns true when the back press was consumed: a categories screen was closed, the organizer
     * handled it itself, or the organizer is hidden.
     */
    fun onBackPressed(): Boolean {
        val organizer = findOrganizerFragment() ?: return false
        // A hidden organizer returns false, which leaves the back press to the caller.
        if (!organizer.isVisible) {
            return false
        }
        val categoriesFragment = findCategoriesFragment()
        // With categories open, back closes only the categories and turns the organizer menu back
        // on.
        if (categoriesFragment != null) {
            findOrganizerFragment()?.setMenuVisibility(true)
            organizer.childFragmentManager.beginTransaction()
                    .remove(categoriesFragment)
                    .commitNow()
            return true
        }
        if (organizer.handleBackPressed()) {
            return true
        }
        // When the organizer does not consume the press itself, it is hidden without building a
        // result, so pendingCallback is not invoked.
        mainFragment.onAfterNativePopupClosed()
        hideOrganizer()
        return true
    }

    fun onViewDestroyed() {
        DebugLog.trace("LandscapeOrganizerController", "onDestroyView")
        destroyed = true
        unbindListeners()
    }

    fun restoreIfPending() {
        if (restorePending) {
            // Empty params are passed, and updateOrganizer then shows the hidden organizer.
            updateOrganizer(Bundle())
            restorePending = false
        }
    }

    fun removeOrganizer() {
        DebugLog.info("LandscapeOrganizerController", "removeLandscapeOrganizer")
        // Returns without doing anything when there is no organizer.
        if (findOrganizerFragment() == null) {
            return
        }
        unbindListeners()
        val transaction = mainFragment.childFragmentManager.beginTransaction()
        val organizer = findOrganizerFragment() ?: error("Required value was null.")
        // The removal runs immediately and is still allowed after the fragment state has been
        // saved.
        transaction.remove(organizer)
                .commitNowAllowingStateLoss()
    }

    companion object {
    }
}
