/*
 * Builds a landscape card from its arguments and wires it to two view models. doCreateView
 * rebuilds a LandscapeViewItem from the id, title and pro flag for a fresh LandscapeCardViewModel.
 * It fills the comments list from CommentsViewModel's state and adds listeners built around this
 * fragment to the card model's three observable values. onDestroyView undoes each of those
 * subscriptions and drops any ad. The buttons lead to showAd and to the refresh and post-comment
 * actions.
 */
package app.ui.landscape

import ads.RewardedAd
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.view.setVisibleOrGone
import base.BaseFragment
import comments.CommentItem
import comments.CommentsAdapter
import comments.CommentsViewModel
import evribex.GeoBindingDialog
import i18n.Localizer
import rs.lib.mp.pixi.Point2
import thumbnail.ThumbnailLoader
import viewstate.Resource
import yo.app.R
import yo.landcape.ui.mp.organizer.viewmodel.LandscapeViewItem
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The card of one landscape: its picture, title, geo binding, comments (refreshed, and a new one
 * sent, with the card's buttons) and, for a free user and a pro landscape, the offer to unlock it
 * by watching a rewarded video.
 */
class LandscapeCardFragment : BaseFragment() {
    /**
     * Set in doCreateView; reading them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rv: RecyclerView
    lateinit var viewModel: LandscapeCardViewModel
    lateinit var commentsViewModel: CommentsViewModel
    lateinit var adapter: CommentsAdapter

    /** The rewarded ad being shown; cleared when it finishes. */
    var ad: RewardedAd? = null

    private lateinit var titleView: TextView
    private lateinit var bindingView: TextView
    private lateinit var unlockButton: TextView
    /**
     * Only a successful state reaches the adapter; loading or failed states leave the list as it
     * was. The data is cast unchecked, so it must be a list of CommentItem.
     */
    private val commentsObserver: (Resource) -> Unit = {
        @Suppress("UNCHECKED_CAST")
        if (it.status == Resource.Status.SUCCESS) adapter.setItems(it.data as List<CommentItem>)
    }

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // checkNotNull fails at once with IllegalStateException when the id is missing; a missing
        // title reads as null and a missing pro flag as false.
        val item = LandscapeViewItem(checkNotNull(args.getString(EXTRA_LANDSCAPE_ID)))
        item.title = args.getString(EXTRA_TITLE)
        item.isPro = args.getBoolean(EXTRA_PRO)
        // Made directly, not through ViewModelProvider, so each view creation starts a new one.
        viewModel = LandscapeCardViewModel(item)

        val view = inflater.inflate(R.layout.b18_landscape_card_fragment, container, false)
        rv = view.findViewById(R.id.list)
        rv.layoutManager = LinearLayoutManager(requireContext())
        adapter = CommentsAdapter()
        rv.adapter = adapter
        commentsViewModel = ViewModelProvider(this).get(CommentsViewModel::class.java)
        // observeForever ignores the view's lifecycle, so onDestroyView must remove the observer
        // itself.
        commentsViewModel.state.observeForever(commentsObserver)
        commentsViewModel.initialize(item.landscapeId)
        titleView = view.findViewById(R.id.title)
        bindingView = view.findViewById(R.id.binding)
        unlockButton = view.findViewById(R.id.unlock_button)
        unlockButton.text = Localizer.translate("Watch video to unlock")
        unlockButton.setOnClickListener { showAd(0) }
        val refreshButton = view.findViewById<TextView>(R.id.refresh_button)
        refreshButton.text = Localizer.translate("Refresh")
        refreshButton.setOnClickListener { RefreshCommentsAction(this).invoke() }
        val commentText = view.findViewById<EditText>(R.id.comment_text)
        val sendButton = view.findViewById<TextView>(R.id.send_button)
        sendButton.text = Localizer.translate("Send")
        // a sent text leaves the field, so a second tap does not send it again
        sendButton.setOnClickListener { commentText.text.toString().takeIf { it.isNotBlank() }?.let(PostCommentAction(this))?.also { commentText.text.clear() } }
        // The picture is the landscape's thumbnail, as the organizer's tiles show it.
        item.photoUrl = LandscapeInfoCollection.getOrNull(item.landscapeId)?.manifest?.defaultView?.photoUrl
        // An unknown landscape, or one without a default view or photo URL, gets no thumbnail
        // request.
        if (!item.photoUrl.isNullOrEmpty()) {
            val thumbnailLoader = ThumbnailLoader(requireContext())
            thumbnailLoader.requestSize = Point2(resources.displayMetrics.widthPixels.toFloat(), 0f)
            thumbnailLoader.setRequestHeight(false)
            thumbnailLoader.loadBitmap(item, BitmapImageSetter(view.findViewById<ImageView>(R.id.picture)))
        }

        viewModel.landscapeItem.add(LandscapePropertiesRef(this))
        viewModel.bindingId.add(BindingChangeRef(this))
        viewModel.bindingDialogVisible.add(BindingDialogShowRef(this))
        // Called once by hand so that the title and unlock button show the current item at once.
        updateLandscapePropertiesSection(viewModel.landscapeItem.value)
        return view
    }

    override fun onDestroyView() {
        // Clearing ad matters: showAd refuses to run while it is set.
        ad?.dispose()
        ad = null
        // These listeners were built with this fragment, so they go with the view to stop updates
        // reaching destroyed views.
        viewModel.landscapeItem.removeAll()
        viewModel.bindingId.removeAll()
        viewModel.bindingDialogVisible.removeAll()
        commentsViewModel.state.removeObserver(commentsObserver)
        super.onDestroyView()
    }

    /**
     * Brings the list row at index into view and shows the rewarded video; one ad at a time. The
     * result reaches the view model through RewardedVideoFinishListener.
     */
    fun showAd(index: Int) {
        // A tap while a video is up, or once the landscape is in its rewarded trial, stops here.
        if (ad != null || !viewModel.canUnlockWithAd) return
        rv.scrollToPosition(index)
        val ad = RewardedAd(requireActivity())
        this.ad = ad
        ad.vm.onFinish.add(RewardedVideoFinishListener(ad, this))
        ad.show()
    }

    fun updateLandscapePropertiesSection(model: LandscapeViewItem?) {
        titleView.text = model?.title ?: ""
        unlockButton.setVisibleOrGone(model != null && viewModel.canUnlockWithAd)
    }

    fun onBindingChange(bindingId: String?) {
        bindingView.text = bindingId ?: ""
    }

    fun onBindingDialogShowChange(show: Boolean?) {
        // Only true opens the dialog; null and false, which the view model holds at start and
        // after closing, do nothing.
        if (show != true) return
        val dialogViewModel = viewModel.bindingDialogViewModel ?: return
        val dialog = GeoBindingDialog(dialogViewModel, requireActivity()).createDialog()
        // Any dismissal reports back, so the view model lowers the flag and takes the picked id.
        dialog.setOnDismissListener { viewModel.onBindingDialogClosed() }
        dialog.show()
    }

    companion object {
        const val EXTRA_LANDSCAPE_ID = "landscapeId"
        const val EXTRA_TITLE = "title"
        const val EXTRA_PRO = "isPro"
    }
}
