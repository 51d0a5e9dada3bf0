/*
 * Shows the subscription variants as inflated rows, passes the user's choice and coupon to the
 * activity-shared SubscriptionViewModel, and draws the coupon area and buy button from the model's
 * view state. doCreateView inflates the root and wires the buy button. Unless the license manager
 * reports canUnlockForPeople, it then builds the variant rows and preselects one. radioButtons and
 * variantViews are filled in variant order, and the two selection handlers keep them in step by
 * index. State changes reach the screen through stateObserver, registered in onViewCreated and
 * removed in onDestroyView.
 */
package yo.activity.subscription

import app.ui.view.setVisibleOrGone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.view.children
import androidx.lifecycle.ViewModelProviders

import base.BaseFragment

import subscription.SubscriptionPeriod
import subscription.SubscriptionVariant
import subscription.SubscriptionViewModel

import report.ErrorReporter

import yo.app.R
import yo.lib.mp.model.YoModel

class SubscriptionPickerFragment : BaseFragment() {

    companion object Factory {
        /**
         * Copies the intent's extras into the fragment arguments, so flags such as saleMode come
         * from the launching intent.
         */
        fun newInstance(intent: Intent): SubscriptionPickerFragment {
            val fragment = SubscriptionPickerFragment()
            fragment.arguments = intent.extras
            return fragment
        }
    }

    private lateinit var root: ViewGroup

    private lateinit var viewModel: SubscriptionViewModel

    /**
     * Ignores the state it is passed and rereads viewModel.viewState.value inside updateBillingUi.
     */
    private val stateObserver: (SubscriptionViewModel.ViewState) -> Unit = {
        updateBillingUi()
    }

    init {
        logTag = "SubscriptionPickerFragment"
    }

    /**
     * Both lists are cleared and refilled by showVariants in the same order as the variants list,
     * so a position in either list maps to the variant at that position.
     */
    private val radioButtons: ArrayList<RadioButton> = ArrayList()
    private val variantViews: ArrayList<View> = ArrayList()

    private fun onPurchaseClick(view: View) {
        viewModel.onPurchaseClick()
    }

    /**
     * Looked up on each access, so it can only be used after doCreateView has assigned root.
     */
    private val purchaseButton: Button
        get() = root.findViewById<Button>(R.id.button)

    /**
     * Goes through the fragment's view rather than root, and yields null whenever no view is
     * attached.
     */
    private val couponInput: EditText?
        get() = view?.findViewById(R.id.coupon)

    private fun onApplyCouponClick(view: View) {
        applyCoupon()
    }

    private fun selectVariant(variant: SubscriptionVariant) {
        viewModel.onVariantSelected(variant)
    }

    /**
     * Dimensions are read as pixel sizes, so COMPLEX_UNIT_PX applies them without a second
     * scaling.
     */
    private fun applyHighlightTextSizes(view: View) {
        val durationTextSize = resources.getDimensionPixelSize(R.dimen.subscription_variant_highlighted_top_text_size)
        val summaryTextSize = resources.getDimensionPixelSize(R.dimen.subscription_variant_highlighted_bottom_text_size)
        view.findViewById<TextView>(R.id.duration).setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize.toFloat())
        view.findViewById<TextView>(R.id.price).setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextSize.toFloat())
        view.findViewById<TextView>(R.id.summary).setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize.toFloat())
    }

    /**
     * False when there are no arguments or no saleMode key.
     */
    private val isSaleMode: Boolean
        get() = arguments?.getBoolean("saleMode", false) ?: false

    private fun applyCoupon() {
        // The coupon is stored in the shared billing model before the view model is told to apply
        // it.
        YoModel.billingModel.setCoupon(couponInput?.text.toString())
        viewModel.onApplyCoupon()
    }

    private fun bindVariantView(view: View) {
        // The click handlers set below keep this snapshot of the variants list, not any later
        // state.
        val variants = viewModel.viewState.value.variants

        val radioContainer = view.findViewById<ViewGroup>(R.id.radio_container)
        if (radioContainer != null) {
            // Only the first RadioButton child is used. A row with no container or no radio is
            // still clickable as a whole.
            val radio = radioContainer.children.firstOrNull { it is RadioButton }
            if (radio != null) {
                // The filter above already ensures this holds; the check smart-casts radio for the
                // lines below.
                check(radio is RadioButton)
                radio.setOnClickListener { onRadioSelected(radio, variants, view, it) }
                radioButtons.add(radio)
            }
        }

        view.setOnClickListener { onVariantSelected(view, variants, it) }
        variantViews.add(view)
    }

    /**
     * Matches the clicked radio by identity, checks only that radio and reports the variant at the
     * same index. For example, clicking the second of three radios selects variants[1]. It then
     * marks the owning row as selected.
     */
    private fun onRadioSelected(radio: View, variants: List<SubscriptionVariant>, variantView: View, it: View) {
        radioButtons.forEachIndexed { index, radioButton ->
            val checked = radioButton === radio
            radioButton.isChecked = checked
            if (checked) selectVariant(variants[index])
        }

        variantViews.forEach { v ->
            v.isSelected = v === variantView
        }
    }

    private fun onVariantSelected(variantView: View, variants: List<SubscriptionVariant>, it: View) {
        // Stays 0 if no row matches, in which case the first radio ends up checked.
        var checkedIndex = 0
        variantViews.forEachIndexed { index, v ->
            val checked = v === variantView
            v.isSelected = checked
            if (checked) checkedIndex = index
            if (checked) selectVariant(variants[index])
        }
        radioButtons.forEachIndexed { index, radioButton ->
            radioButton.isChecked = checkedIndex == index
        }
    }

    private fun bindVariant(view: View, variant: SubscriptionVariant) {
        view.findViewById<TextView>(R.id.duration).text = variant.duration
        view.findViewById<TextView>(R.id.price).text = variant.price
        view.findViewById<TextView>(R.id.summary).text = variant.summary

        // The old price is shown struck through only when it is non-empty. Layouts without an
        // old_price view skip this.
        val hasOldPrice = variant.oldPrice.isNotEmpty()
        val oldPriceView = view.findViewById<TextView?>(R.id.old_price)
        if (oldPriceView != null) {
            oldPriceView.setVisibleOrGone(hasOldPrice)
            if (hasOldPrice) {
                oldPriceView.text = variant.oldPrice
                oldPriceView.paintFlags = oldPriceView.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
        view.isEnabled = view.isEnabled
    }

    private fun showVariants() {
        val variants = viewModel.viewState.value.variants
        ErrorReporter.i(logTag, "showVariants: count=${variants.size}")
        // The value is -1 when there is no yearly variant, so no row is enlarged.
        val highlightedIndex = variants.indexOfFirst { it.period == SubscriptionPeriod.YEAR }
        radioButtons.clear()
        variantViews.clear()
        val variantContainer = root.findViewById<ViewGroup>(R.id.variants)
        variantContainer.removeAllViews()
        val inflater = (requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        for (i in 0 until variants.size) {
            var layoutId = R.layout.subscription_variant_layout_with_radio
            // Sale mode with exactly one variant uses the layout without the radio suffix.
            if (isSaleMode && variants.size == 1) {
                layoutId = R.layout.subscription_variant_layout
            }
            // Root supplies the layout params, but the view is not attached here. It is added to
            // variantContainer below.
            val view = inflater.inflate(layoutId, root, false)
            bindVariantView(view)
            if ((highlightedIndex == i) && !isSaleMode) {
                applyHighlightTextSizes(view)
            }
            variantContainer.addView(view)
        }
    }

    private fun updateBillingUi() {
        val state = viewModel.viewState.value
        // The coupon views are touched only when the state carries coupon data; otherwise they
        // keep their current look.
        if (state.coupon != null) {
            val couponLayout = root.findViewById<ViewGroup>(R.id.coupon_group)
            couponLayout.setVisibleOrGone(state.coupon.visible)
            root.findViewById<TextView>(R.id.apply_coupon).text = state.coupon.applyButton
            val editText = couponInput
            editText?.hint = state.coupon.hint
        }

        val buy = state.buyButton
        purchaseButton.text = buy?.text
        // A null buyButton both hides and disables the button.
        purchaseButton.setVisibleOrGone(buy != null && buy.isVisible)
        purchaseButton.isEnabled = buy != null && buy.isEnabled
    }

    /**
     * Rebinds each row's texts from the current state, then preselects a row with performClick.
     * This runs the normal selection handlers, so the view model receives the choice as if the
     * user had tapped it.
     */
    private fun selectCurrentVariant() {
        if (variantViews.size > 0) {
            val state = viewModel.viewState.value
            val list = state.variants
            list.forEachIndexed { index, variant ->
                bindVariant(variantViews.get(index), variant)
            }

            // Without a selected period the first variant is used
            val selectedPeriod = state.selectedVariant
            val index = if (selectedPeriod != null) {
                // Gives -1 when the selected period is not among the variants, and then nothing is
                // clicked.
                list.indexOfFirst { it.period == selectedPeriod }
            } else 0
            if (index >= 0) {
                // Clicks the radio when the rows have radios, and otherwise clicks the row itself.
                if (!radioButtons.isEmpty()) {
                    radioButtons[index].performClick()
                } else {
                    variantViews[index].performClick()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this state is shared with anything else that asks the same
        // activity for SubscriptionViewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(SubscriptionViewModel::class.java)
    }

    override fun onDestroyView() {
        // The observer is added with observeForever in onViewCreated, so it has to be removed
        // here. Otherwise it would keep updating a destroyed view.
        viewModel.viewState.removeObserver(stateObserver)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedTestState: Bundle?) {
        super.onViewCreated(view, savedTestState)
        viewModel.viewState.observeForever(stateObserver)
        updateBillingUi()
    }

    override fun shouldHideToolbar(): Boolean = false

    override fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedTestState: Bundle?): View {
        root = inflater.inflate(R.layout.subscription_picker_fragment, container, false) as ViewGroup

        purchaseButton.setOnClickListener { onPurchaseClick(it) }

        updateBillingUi()

        // When canUnlockForPeople is true, no variant rows are built and no preselection happens.
        if (!YoModel.licenseManager.canUnlockForPeople) {
            showVariants()
            selectCurrentVariant()
        }

        couponInput?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                applyCoupon()
            }
            // Returning false leaves the editor's default handling of the action in place, even
            // after Done applies the coupon.
            return@setOnEditorActionListener false
        }
        root.findViewById<TextView>(R.id.apply_coupon).setOnClickListener { onApplyCouponClick(it) }
        return root
    }

}
