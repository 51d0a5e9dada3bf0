/*
 * Lets the user choose a current-weather provider and station, both shown in one vertical
 * RecyclerView list. The view model holds the data and drives the screen through callbacks
 * registered in doCreate: title, dialogs, links, navigation, scrolling and finish. rebuildItems
 * flattens the view model's data into the adapter's item list. Click handlers map adapter
 * positions back to provider or station indexes by subtracting header positions. Results from the
 * stations map return through onActivityResult to the view model.
 */
package yo.weather.ui.mp

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bundles.BundleConverter
import bundles.BundleReader

import ji.BaseActivity

import report.ErrorReporter
import args.ArgumentMap
import core.Diagnostics
import links.ExternalLinks
import results.ResultParser
import state.ActivityResult
import qi.ActivityResultRequest
import state.LoadState
import state.ProviderState
import i18n.Localizer
import ui.ProviderItemAdapter
import ui.UiIds
import ui.UiLayouts
import ui.WeatherNavigation
import settings.ItemType
import settings.ListItem
import settings.RetryItem
import settings.StationItem
import settings.WeatherSettingsViewModel

import yo.lib.mp.model.YoModel
import yo.weather.ui.mp.map.StationsMapActivity

class CurrentWeatherSettingsActivity : BaseActivity(YoModel.buildAsyncAccess()) {
    private lateinit var viewModel: WeatherSettingsViewModel
    /**
     * Holds the license state seen at creation or at the last onStart, so onStart can detect a
     * change made while the screen was hidden.
     */
    private var unlimited = false
    /**
     * Kept in a field so the same instance can be removed in doDestroy.
     */
    private val titleListener = { value: String -> title = value }


    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(UiLayouts.activityCurrentWeatherSettings)
        val toolbar = findViewById<Toolbar>(UiIds.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        unlimited = YoModel.licenseManager.isUnlimited

        viewModel = ViewModelProvider(this).get(WeatherSettingsViewModel::class.java)

        viewModel.titleEvents().observe(titleListener)
        viewModel.setOnListItemSelected { item: ListItem ->
            providerAdapter.select(item)
        }
        viewModel.setOnStateChanged { state: ProviderState -> showState(state) }
        viewModel.setOnMessage { message: String -> showConfirmDialog(message) }
        viewModel.setOnUrlOpen { link: String ->
            ExternalLinks.openUrlExternally(this, Uri.parse(link))
        }
        viewModel.setOnActivityRequest { request: ActivityResultRequest ->
            openStationsMap(request)
        }
        viewModel.setOnScroll { item: ListItem ->
            scrollToItem(item)
        }
        viewModel.setOnLocationRequest {
            WeatherNavigation.openLocationSearch(this)
        }
        viewModel.setOnActionRequest { state ->
            WeatherNavigation.openLinkWithAction(this, state.url) { state.primaryAction?.invoke() }
        }
        viewModel.setOnFinish { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        val adapter = ProviderItemAdapter()
        // The list starts with the provider header and then the providers, so provider index =
        // position - (header index + 1). With the header at 0 and three providers, position 2
        // gives index 1. Positions past the providers fall through to the station mapping.
        // checkNotNull throws if the view model has no provider header.
        adapter.providerClickListener = { position: Int ->
            val providerHeaderPosition: Int = adapter.indexOf(checkNotNull(viewModel.providerHeader()))
            // noinspection UnnecessaryLocalVariable
            val providerPosition: Int = position - (providerHeaderPosition + 1)
            if (providerPosition < viewModel.providers().size) {
                viewModel.selectProvider(viewModel.providers()[providerPosition])
            } else {
                val stationHeaderPosition: Int = adapter.indexOf(checkNotNull(viewModel.stationHeader()))
                // noinspection UnnecessaryLocalVariable
                val stationPosition: Int = position - (stationHeaderPosition + 1)
                // The station header is in the list only when stations loaded and are non-empty,
                // so indexOf can return -1; the guard then ignores the tap.
                if (stationHeaderPosition != -1 && stationPosition < viewModel.stationItems().size) {
                    viewModel.stationTapped(viewModel.stationItems()[stationPosition])
                }
            }
        }
        // Uses the same offset mapping: with the station header at 5, position 7 gives station 1.
        // A missing header is reported and ignored, but a negative or too-large index throws.
        adapter.setStationClickListener { position: Int ->
            val stationHeaderPosition = adapter.indexOf(checkNotNull(viewModel.stationHeader()))
            if (stationHeaderPosition == -1) {
                ErrorReporter.Log.report(IllegalStateException("onItemClick(), stationHeaderPosition is -1"))
                return@setStationClickListener
            }
            val stationPosition = position - (stationHeaderPosition + 1)
            if (stationPosition < 0) throw IllegalStateException("Unexpected stationPosition = $stationPosition")
            // Extras are set before throwing, so the crash report carries the list size and both
            // positions.
            if (stationPosition > viewModel.stationItems().size - 1) {
                ErrorReporter.Log.setExtra("stationItems.size", viewModel.stationItems().size)
                ErrorReporter.Log.setExtra("stationHeaderPosition", stationHeaderPosition)
                ErrorReporter.Log.setExtra("globalPosition", position)
                throw IllegalStateException("position > stationItems.size - 1")
            }
            val item = viewModel.stationItems()[stationPosition]
            viewModel.stationClicked(item)
        }
        adapter.setItemSelectListener { item ->
            if (item is StationItem) {
                viewModel.stationSelected(item)
            }
        }
        adapter.setRefreshListener {
            viewModel.refresh()
        }
        adapter.setPositionChangeListener {
            viewModel.positionChanged()
        }
        adapter.setHeaderClickListener {
            viewModel.headerClicked()
        }
        // The adapter must be attached before rebuildItems runs, because providerAdapter reads it
        // back from the RecyclerView with !!.
        recyclerView.adapter = adapter

        // Passes null when the intent has no extras; otherwise the bundle is converted to a map.
        viewModel.initialize(intent.extras?.let { ArgumentMap(BundleReader.toMap(it)) })
        // Registered after initialize, so the explicit rebuild that follows shows the initial
        // data.
        viewModel.setOnDataChanged { rebuildItems() }
        rebuildItems()
    }

    override fun doDestroy() {
        viewModel.titleEvents().removeObserver(titleListener)
        // Empties the adapter's backing list in place.
        providerAdapter.getItems().clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK never reach the parser, the view model or super.
        if (resultCode != RESULT_OK) {
            return
        }
        val result = ActivityResult(requestCode, resultCode)
        ResultParser.parse(result, data)
        viewModel.handleResult(result)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Toolbar navigation also comes here. A true return means the view model handled back, and
        // the activity stays open.
        if (viewModel.consumeBack()) return

        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // Skips the license check when isResumable is false.
        if (!isResumable) return

        // Refresh the list when the license state changed while the activity was hidden
        val unlimited = YoModel.licenseManager.isUnlimited
        if (this.unlimited != unlimited) {
            this.unlimited = unlimited
            // Only a redraw of existing items; the list itself is not rebuilt.
            providerAdapter.notifyDataSetChanged()
        }
    }





    /**
     * Looked up on every access; throws if read before the adapter is set in doCreate.
     */
    private val providerAdapter: ProviderItemAdapter
        get() = recyclerView.adapter!! as ProviderItemAdapter


    private val recyclerView: RecyclerView
        get() = findViewById(UiIds.recyclerView)

    private fun openStationsMap(request: ActivityResultRequest) {
        // Only the stations map request is handled here
        when (request.requestCode) {
            // Only request code 11 opens the map. If the request has no arguments or the bundle
            // conversion returns null, nothing is launched.
            11 -> {
                val intent = Intent(this, StationsMapActivity::class.java)
                intent.putExtras(
                    BundleConverter.toBundle(request.arguments?.toMap() ?: return) ?: return
                )
                startActivityForResult(intent, request.requestCode)
            }

            else -> return
        }
    }

    private fun scrollToItem(item: ListItem) {
        val position = providerAdapter.indexOf(item)
        // An item not in the list is ignored. Offset 0 places the item at the top of the viewport.
        if (position < 0) return
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    /**
     * Each dialog button invokes the matching state action only if it is non-null.
     */
    private fun showState(state: ProviderState) {
        WeatherNavigation.showStateDialog(
            this,
            state.url,
            { state.primaryAction?.invoke() },
            { state.secondaryAction?.invoke() },
            { state.tertiaryAction?.invoke() }
        )
    }


    private fun showConfirmDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        // Yes calls confirm and No calls decline; closing the dialog any other way calls neither.
        builder.setPositiveButton(Localizer.get("Yes")) { _: DialogInterface?, _: Int ->
            viewModel.confirm()
        }
        builder.setNegativeButton(Localizer.get("No")) { _: DialogInterface?, _: Int ->
            viewModel.decline()
        }
        builder.create().show()
    }

    /**
     * Builds the whole list from scratch. PROGRESS gives header, providers and a loading row.
     * ERROR adds the stations, the empty item and a retry row. Otherwise it adds either the empty
     * item alone or the station header, the stations and the empty item. The station header
     * appears only in that last case, which is why the click handlers check for -1.
     */
    private fun rebuildItems() {
        Diagnostics.reset()
        val loadState = viewModel.loadState()
        val items = providerAdapter.getItems()
        items.clear()
        items.add(viewModel.providerHeader())
        items.addAll(viewModel.providers())
        val stationItems = viewModel.stationItems()
        if (loadState == LoadState.PROGRESS) {
            items.add(ListItem(ItemType.TYPE_LOADING))
        } else if (loadState == LoadState.ERROR) {
            items.addAll(stationItems)
            items.add(viewModel.emptyItem())
            items.add(RetryItem(Localizer.get("Retry"), Localizer.get("Error")))
        } else {
            if (viewModel.stationItems().isEmpty()) {
                items.add(viewModel.emptyItem())
            } else {
                items.add(viewModel.stationHeader())
                items.addAll(stationItems)
                items.add(viewModel.emptyItem())
            }
        }
        // A full refresh, since the list was cleared and refilled in place.
        providerAdapter.notifyDataSetChanged()

    }
}
