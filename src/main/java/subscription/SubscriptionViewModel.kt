/*
 * Runs a subscription purchase screen. It loads product details through a billing task, builds
 * year, month and lifetime variants with prices from the billing service's product or SKU lists,
 * and publishes an immutable ViewState through an ObservableValue. One-shot actions such as
 * errors, dialogs, purchase flows and closing go out separately as ViewEvents on an EventSignal.
 * onViewCreated must run first, because it sets the lateinit arguments that every later mode check
 * reads, and it attaches the billing listeners and starts the first load. The task's finish
 * callback either rebuilds the variants or emits ShowError, and updateViewState must run on the
 * main thread pool.
 */
package subscription

import args.ArgumentMap
import billing.BillingApi
import billing.BillingType
import billing.ProductDetailsApi
import billing.Purchase
import billing.SkuDetails
import i18n.Localizer
import report.ErrorReporter
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventSignal
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.task.Task
import rs.lib.mp.ui.ViewModel
import ui.ButtonState
import ui.ProviderState
import ui.ReminderState
import app.util.Logger
import app.util.formatCurrency
import app.util.getMainThreadPool
import yo.lib.mp.model.Store
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions

class SubscriptionViewModel: ViewModel() {
    /**
     * One-shot messages sent through events for the view to act on; unlike ViewState they are not
     * kept after dispatch.
     */
    sealed class ViewEvent {
        data class ShowError(
            val message: String?,
            val retry: String?,
            val internalMessageTitle: String?,
            val internalMessage: String?,
            val error: RsError,
        ) : ViewEvent()

        data class BuyLifetimeWhileSubscribedDialog(val dialog: ProviderState): ViewEvent()

        object CloseEvent : ViewEvent()

        /**
         * Built only by buySku; skyType carries the BillingType string that was passed with the
         * sku.
         */
        data class PurchaseFlow(val sku: String, val skyType: String) : ViewEvent()

        object BuyUnavailableEvent : ViewEvent()
    }

    /**
     * The defaults are evaluated on each construction, so the translations and the store check are
     * re-read every time a Coupon is created; the coupon is visible for only one store value.
     */
    data class Coupon(
        val applyButton: String? = Localizer.translate("Apply"),
        val hint: String? = Localizer.translate("Coupon"),
        val visible: Boolean = YoModel.store == Store.HUAWEI
    )

    /**
     * Replaced wholesale through copy() in updateViewState; the var flags exist so the optional
     * callback there can change the fresh copy before it is published.
     */
    data class ViewState(
        val pagerItems: List<PagerItem>,
        var showLoader: Boolean,
        var showErrorSection: Boolean,
        var showVariantsSection: Boolean,
        val variants: List<SubscriptionVariant>,
        val selectedVariant: SubscriptionPeriod?,
        val buyButton: ButtonState?,
        val restoreButton: ButtonState?,
        val sale: String? = null,
        val coupon: Coupon? = Coupon(),
        val showAgain: ReminderState = ReminderState().apply {
            /**
             * Starts enabled but hidden; updateViewState rebuilds this reminder on every refresh.
             */
            setEnabled(true)
            visible = false
        },
    ) {
        companion object {
            /**
             * Pager content is fixed: three items with iconId 0, 1 and 2 and translated texts.
             * Prices and buttons stay empty until variants load.
             */
            fun createInitialState(): ViewState {
                return ViewState(
                    pagerItems = listOf(
                        PagerItem(
                            iconId = 0,
                            title = Localizer.translate("Remove ads"),
                            description = Localizer.translate("Get rid of these pesky ads")
                        ),
                        PagerItem(
                            iconId = 1,
                            title =  Localizer.translate("All landscapes available"),
                            description = Localizer.translate("No limits!")
                        ),
                        PagerItem(
                            iconId = 2,
                            title = Localizer.translate("No limits!"),
                            description = Localizer.translate("Forecast in notification area")
                        ),
                    ),
                    showLoader = false,
                    showErrorSection = false,
                    showVariantsSection = false,
                    variants = emptyList(),
                    selectedVariant = null,
                    buyButton = null,
                    restoreButton = null,
                    coupon = Coupon()
                )
            }
        }
    }

    /**
     * Assigned in onViewCreated; isMockSkuArgument, isSaleMode and isReminderEnabled read it, so
     * calling them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var arguments: ArgumentMap
    private val viewStateHolder = ObservableValue(ViewState.createInitialState())
    public val viewState: ObservableValue<ViewState> get() = viewStateHolder
    public val events = EventSignal()

    /**
     * Non-null while this screen's load is in flight; it blocks a second start and is cleared by
     * the finish callback or by cancelSkuDetailsLoad.
     */
    private var skuDetailsTask: Task? = null
    private var variants = emptyList<SubscriptionVariant>()
    /**
     * Set only by onVariantSelected. While it is null, updateViewState keeps the buy button
     * disabled unless the unlock-for-people path applies.
     */
    private var selectedVariant: SubscriptionVariant? = null

    /**
     * Registered on the billing service's stateEvent, so any service state change rebuilds the
     * variants and their prices.
     */
    private val purchaseListener = EventListener { _: Any? ->
        loadVariantsFromModel()
    }

    /**
     * Fires on the billing model's subscription change and closes the screen.
     */
    private val subscriptionChangeListener = EventListener { _: Any? ->
        Logger.d(SUBSCRIPTIONS, "ViewMode.onSubscriptionChange")
        events.dispatch(ViewEvent.CloseEvent)
    }

    /**
     * Order matters: the task field is cleared first so a later start is allowed, the loader is
     * hidden, and the callback is detached. Then a cancelled task stops, mock mode loads variants
     * whatever the error, success loads variants, and an error becomes ShowError.
     */
    private val skuDetailsFinishListener = Task.FinishCallback { event ->
        skuDetailsTask = null
        val controller = event.task
        Logger.d(SUBSCRIPTIONS, "onRequestSkuDetailsFinish(): error=" + controller.error)
        updateViewState { state ->
            state.showLoader = false
        }
        controller.onFinishCallback = null
        if (controller.isCancelled) return@FinishCallback
        if (isMockSkuArgument()) {
            onSkuDetailsLoaded()
            return@FinishCallback
        }
        val error = controller.error
        if (error == null) {
            onSkuDetailsLoaded()
            return@FinishCallback
        }

        // A null error message falls back to the translated "Error"; the internal message and the
        // raw error are passed along for the view.
        events.dispatch(
            ViewEvent.ShowError(
                message = error.errorMessage ?: Localizer.translate("Error"),
                retry = Localizer.translate("Retry"),
                internalMessageTitle = Localizer.translate("Error"),
                internalMessage = error.internalMessage,
                error = error,
            )
        )
    }

    /**
     * cancelSkuDetailsLoad detaches the finish callback before viewState and events are disposed,
     * so a late task finish cannot write to them.
     */
    override fun onDispose() {
        Logger.d(SUBSCRIPTIONS, "onDispose")
        unsubscribe()
        cancelSkuDetailsLoad()
        viewState.dispose()
        events.dispose()
    }

    public fun onViewCreated(arguments: ArgumentMap) {
        this.arguments = arguments
        Logger.d(SUBSCRIPTIONS, "onViewCreated: mockSku=${isMockSkuArgument()}, sale=${isSaleMode()}")
        subscribe()
        // The first load allows billing UI; onViewShown passes false and returns early while this
        // task is still running.
        startSkuDetailsLoadTask(isUiAllowed = true, force = false)
    }

    /**
     * The reminder counts only if it was both visible and enabled when the view went away.
     * Otherwise -1 is stored under the same "sale" key.
     */
    public fun onViewDestroyed() {
        Logger.d(SUBSCRIPTIONS, "onViewDestroyed")
        unsubscribe()
        val state = viewState.value as ViewState
        val reminderState = state.showAgain
        if (reminderState.visible && reminderState.isEnabled) {
            GeneralOptions.scheduleNextLaunchOffer("sale", 2)
        } else {
            GeneralOptions.setNextOfferLaunchCount("sale", -1L)
        }
    }

    public fun onViewShown() {
        startSkuDetailsLoadTask(isUiAllowed = false, force = false)
    }

    /**
     * Cancels any in-flight load; onViewShown starts a new one, so the load repeats after each
     * hide and show.
     */
    public fun onViewHidden() {
        cancelSkuDetailsLoad()
    }

    /*
    Starts loading sku details. Does nothing while a task is already running,
    unless force is set, in which case the duplicate start is reported.
     */
    private fun startSkuDetailsLoadTask(isUiAllowed: Boolean, force: Boolean) {
        Logger.d(SUBSCRIPTIONS, "startSkuDetailsLoadTask: isUiAllowed=$isUiAllowed, force=$force")
        // Example: with a task running, force=false returns quietly, while force=true (retry)
        // reports the duplicate below and still returns without starting.
        if (skuDetailsTask != null && !force) return
        Logger.d(SUBSCRIPTIONS, "startSkuDetailsLoadTaskIfNeeded: starting ...")
        if (skuDetailsTask != null) {
            ErrorReporter.Log.report(IllegalStateException("Sku details load task already started"))
            return
        }
        // The loader is shown and both sections are hidden before the task starts; the finish
        // callback turns the loader off again.
        updateViewState { state ->
            state.showErrorSection = false
            state.showVariantsSection = false
            state.showLoader = true
        }
        val controller = YoModel.requireBillingController()
        val task = controller.createSkuDetailsTask(isUiAllowed)
        // The callback is attached before start, so it is in place by the time the task can
        // finish.
        task.onFinishCallback = skuDetailsFinishListener
        skuDetailsTask = task
        task.start()
    }

    private fun cancelSkuDetailsLoad() {
        // The callback is detached before cancel, so a cancelled task produces neither variants
        // nor an error. The field is cleared even when the task had already stopped.
        skuDetailsTask?.let {
            it.onFinishCallback = null
            if (it.isRunning) {
                Logger.d(SUBSCRIPTIONS, "cancelSkuDetailsLoad: canceled")
                it.cancel()
            }
            this.skuDetailsTask = null
        }
    }

    public fun onCloseClick() {
        Logger.d(SUBSCRIPTIONS, "onCloseClick")
        events.dispatch(ViewEvent.CloseEvent)
    }

    public fun onPurchaseClick() {
        Logger.d(SUBSCRIPTIONS, "onPurchaseClick: $selectedVariant")
        // The unlock-for-people path skips purchasing entirely: it unlocks the billing model and
        // zeroes the guide's timestamp and countdown.
        if (YoModel.licenseManager.canUnlockForPeople) {
            checkNotNull(YoModel.licenseManager.billingModel).isUnlockedForPeople = true;
            GeneralOptions.paymentIsBackSoonRuGuide.timestamp = 0L;
            GeneralOptions.paymentIsBackSoonRuGuide.countdown = 0;
            return
        }
        // checkNotNull throws IllegalStateException if no variant was selected; updateViewState
        // disables the button in that case.
        when (checkNotNull(selectedVariant).period) {
            SubscriptionPeriod.MONTH -> onBuyMonth()
            SubscriptionPeriod.YEAR -> onBuyYear()
            SubscriptionPeriod.LIFETIME -> onBuyLifetime()
            else -> {}
        }
    }

    /**
     * A lifetime purchase is refused while any purchase is active, and a dialog is shown instead.
     * Only one store value gets an in-app purchase; every other store gets BuyUnavailableEvent.
     */
    private fun onBuyLifetime() {
        Logger.i("onBuyLifetime()")
        val billingModel = YoModel.requireBillingController().model
        val purchase = billingModel.purchase
        if (purchase != null && purchase.isActive()) {
            showActiveSubscriptionDialog(purchase)
            return // skip purchasing full version if it's already active
        }
        if (YoModel.store == Store.RUSTORE) {
            buySku(billingModel.lifetimeSku, BillingType.INAPP_TYPE)
        } else {
            events.dispatch(ViewEvent.BuyUnavailableEvent)
        }
    }

    private fun onBuyMonth() {
        Logger.i("onBuyMonth()")
        val billingModel = YoModel.requireBillingController().model
        buySku(billingModel.monthlySku, BillingType.SUBS_TYPE)
    }

    private fun onBuyYear() {
        Logger.i("onBuyYear()")
        val billingModel = YoModel.requireBillingController().model
        buySku(billingModel.yearlySku, BillingType.SUBS_TYPE)
    }

    /**
     * No coupon text is read here; applying a coupon only rebuilds the variants from the current
     * billing model.
     */
    public fun onApplyCoupon() {
        Logger.d(SUBSCRIPTIONS, "onApplyCouponClick")
       loadVariantsFromModel()
    }

    /**
     * This task is not stored in skuDetailsTask and has no finish callback, so it neither blocks
     * nor is cancelled by the screen's own load.
     */
    public fun onRestorePurchases() {
        Logger.d(SUBSCRIPTIONS, "onRestorePurchases")
        val controller = YoModel.requireBillingController()
        controller.service.requestPurchases(true)
        controller.createSkuDetailsTask(true).start()
    }

    public fun retry() {
        Logger.d(SUBSCRIPTIONS, "retry")
        // force=true means a retry while a load is still running is reported and ignored rather
        // than queued.
        startSkuDetailsLoadTask(isUiAllowed = true, force = true)
    }

    public fun updateRemindMe(enabled: Boolean) {
        // Only showAgain is replaced; visibility is kept and the enabled flag comes from the
        // argument. The next updateViewState rebuilds showAgain and takes enabled from the
        // previous visible flag.
        val state = (viewStateHolder.value as ViewState).copy(showAgain = ReminderState().apply {
            visible = (viewStateHolder.value as ViewState).showAgain.visible
            setEnabled(enabled)
                text = Localizer.translate("Remind Me Later")
        })
        viewStateHolder.value = state
    }

    public fun onVariantSelected(variant: SubscriptionVariant) {
        Logger.d(SUBSCRIPTIONS, "onVariantSelected: $variant")
        selectedVariant = variant
        // Republishes the state so the buy button's enabled flag follows the newly chosen variant.
        updateViewState()
    }

    private fun buySku(sku: String, skuType: String) {
        val billingModel = YoModel.billingModel
        val purchase = billingModel.purchase
        // Buying the sku of the currently active purchase throws after both skus are added to the
        // error report. Any other sku leaves the purchase flow to the view.
        if (purchase != null && purchase.isActive() && purchase.sku == sku) {
            ErrorReporter.Log.addDetail("currentSku", purchase.sku)
            ErrorReporter.Log.addDetail("sku", sku)
            throw IllegalStateException("Attempting to buy the current subscription")
        }
        events.dispatch(ViewEvent.PurchaseFlow(sku, skuType))
    }

    private fun onSkuDetailsLoaded() {
        Logger.d(SUBSCRIPTIONS, "onSkuDetailsLoaded")
        loadVariantsFromModel()
    }

    /**
     * onViewDestroyed and onDispose both call this, so removal can run twice; both calls need
     * requireBillingController to succeed.
     */
    private fun unsubscribe() {
        val controller = YoModel.requireBillingController()
        val billingModel = YoModel.billingModel
        val service = controller.service

        billingModel.onSubscriptionChange.remove(subscriptionChangeListener)
        service.stateEvent.remove(purchaseListener)
    }

    private fun subscribe() {
        val controller = YoModel.requireBillingController()
        val billingModel = YoModel.billingModel
        val service = controller.service
        billingModel.onSubscriptionChange.add(subscriptionChangeListener)
        service.stateEvent.add(purchaseListener)
    }
    private fun showActiveSubscriptionDialog(
        purchase: Purchase
    ) {
        val dialog = ProviderState()
        dialog.title = Localizer.translate("YoWindow Weather")
        dialog.message = Localizer.translate("You have an active subscription. Please cancel the subscription before buying the Lifetime license.")
        dialog.setPrimaryButton(Localizer.translate("OK"))
        val controller = YoModel.requireBillingController()
        // The stop-subscription button appears only when the billing service can find the
        // purchase's sku among its subscriptions.
        if (controller.service.findSubscription(purchase.sku) != null) {
            dialog.setSecondaryButton(Localizer.translate("Stop subscription"))
            dialog.onSecondaryClick = { controller.openSubscriptionPage(purchase) }
        }
        events.dispatch(ViewEvent.BuyLifetimeWhileSubscribedDialog(dialog))
    }

    /**
     * The year variant always comes first. A variant is pre-marked selected when its sku is
     * present and is not the user's active purchase: for example, with an active yearly purchase
     * and a monthly sku available, year gets isSelected false and month true.
     */
    private fun loadVariantsFromModel() {
        Logger.d(SUBSCRIPTIONS, "loadSubscriptionVariantsFromModel")
        val billingModel = YoModel.billingModel
        val subscriptionVariantList = mutableListOf<SubscriptionVariant>()
        val purchase = billingModel.purchase
        subscriptionVariantList.clear()

        val hasYearly = hasSku(billingModel.yearlySku)
        var selected = hasYearly && !(purchase != null && purchase.sku == billingModel.yearlySku && purchase.isActive())
        subscriptionVariantList.add(SubscriptionVariant(period = SubscriptionPeriod.YEAR).also { variant ->
            variant.title = Localizer.translate("1 Year")
            variant.isSelected = selected

            fillVariantPrice(variant)
        })

        // In sale mode only the yearly variant is offered. The state is published here before
        // descriptions are filled, and again after the description pass below.
        if (isSaleMode()) {
            variants = subscriptionVariantList
            updateViewState { it.showVariantsSection = true }
        } else {

            val hasMonthly = hasSku(billingModel.monthlySku)
            selected = hasMonthly && !(purchase != null && purchase.sku == billingModel.monthlySku && purchase.isActive())
            subscriptionVariantList.add(SubscriptionVariant(period = SubscriptionPeriod.MONTH).also { variant ->
                variant.title = Localizer.translate("1 Month")
                variant.isSelected = selected

                fillVariantPrice(variant)
            })

            if (YoModel.store != Store.HUAWEI && YoModel.store != Store.APPBAZAR) {
                val hasLifetime = hasSku(billingModel.monthlySku)
                selected = hasLifetime && !(purchase != null && purchase.sku == billingModel.monthlySku && purchase.isActive())
                // The remote config price is a starting value, with "?" when missing;
                // fillVariantPrice may overwrite it with the store's own lifetime price.
                val fullVersionPrice = YoModel.remoteConfig.getString("full_version_price")
                subscriptionVariantList.add(SubscriptionVariant(period = SubscriptionPeriod.LIFETIME).also { variant ->
                    variant.title = Localizer.translate("Lifetime")
                    variant.subtitle = Localizer.translate("One time payment")
                    variant.price = fullVersionPrice ?: "?"
                    variant.isSelected = selected

                    fillVariantPrice(variant)
                })
            }
        }

        // Descriptions run after pricing because they embed price and fullPrice.
        subscriptionVariantList.forEach { variant ->
            updateVariantDescription(variant)
        }
        variants = subscriptionVariantList
        updateViewState { it.showVariantsSection = true }
    }

    /**
     * The source depends on readiness: a ready service is matched by offerToken in productList,
     * otherwise by sku in skuDetailsList (or the mock list). When no product matches, the variant
     * keeps its earlier price values.
     */
    private fun fillVariantPrice(variant: SubscriptionVariant) {
        val billingModel = YoModel.billingModel
        val serviceProductList = getVariants()
        when (variant.period) {
            SubscriptionPeriod.MONTH -> {
                if (getBillingService().isReady) {
                    serviceSubscriptions.firstOrNull { it.offerToken == billingModel.monthlySku }?.let { productDetails ->
                        val offer = ProductDetailsApi.selectOffer(productDetails)
                        variant.price = offer?.formattedPrice ?: ""
                        variant.fullPrice = variant.price
                    }
                } else {
                    serviceProductList.firstOrNull { it.getSku() == billingModel.monthlySku }?.let { skuDetails ->
                        variant.price = skuDetails.getPrice() ?: ""
                        variant.fullPrice = variant.price
                    }
                }
            }
            SubscriptionPeriod.YEAR -> {
                var price: String? = null
                // Fallbacks when no product matches: an empty price, 0 micros and "USD" for
                // formatCurrency.
                var priceAmount = 0L
                var regularPrice: String? = null
                var priceCurrency = "USD"
                if (getBillingService().isReady) {
                    serviceSubscriptions.firstOrNull { it.offerToken == billingModel.yearlySku }?.let { productDetails ->
                        val phase = checkNotNull(productDetails.getOffers())
                        // One offer means the price is also the regular price. Two offers read the
                        // first offer's first phase as the charged price and the second offer's
                        // phase as the regular price and currency. Any other count throws.
                        when (phase.size) {
                            1 -> {
                                val pricingPhase = phase[0].pricingPhases.list[0]
                                price = pricingPhase.formattedPrice
                                priceAmount = pricingPhase.priceAmountMicros
                                priceCurrency = pricingPhase.priceCurrencyCode
                                regularPrice = price
                            }
                            2 -> {
                                val firstPhase = phase[0].pricingPhases.list[0]
                                val secondPhase = phase[1].pricingPhases.list[0]
                                price = firstPhase.formattedPrice
                                priceAmount = firstPhase.priceAmountMicros
                                regularPrice = secondPhase.formattedPrice
                                priceCurrency = secondPhase.priceCurrencyCode
                            }
                            else -> {
                                throw IllegalStateException("Unexpected number of details = ${phase.size}")
                            }
                        }
                    }
                } else {
                    serviceProductList.firstOrNull { it.getSku() == billingModel.yearlySku }?.let { skuDetails ->
                        priceAmount = skuDetails.getPriceAmountMicros()
                        price = skuDetails.getPrice()
                        // A non-empty introductory price becomes the charged price and the normal
                        // price becomes fullPrice; without one, both are the normal price.
                        if (skuDetails.getIntroductoryPrice() != "" && skuDetails.getIntroductoryPrice() != null) {
                            priceAmount = skuDetails.getIntroductoryPriceAmountMicros()
                            price = skuDetails.getIntroductoryPrice()
                            regularPrice = skuDetails.getPrice()
                        } else {
                            regularPrice = price
                        }
                        priceCurrency = skuDetails.getPriceCurrencyCode()
                    }
                }

                // The discount always compares against the monthly entry in the SKU list (or
                // mock), even when the yearly price came from productList.
                val details = if (!isSaleMode()) {
                    val priceCode = formatCurrency(priceCurrency, priceAmount)
                    buildString {
                        append(priceCode)
                        append("/")
                        append(Localizer.translate("Month"))
                        // add discount
                        serviceProductList.firstOrNull { it.getSku() == billingModel.monthlySku }
                            ?.let { skuDetails ->
                                val monthPrice = skuDetails.getPriceAmountMicros()
                                // A zero monthly micros price skips the discount, so
                                // formatDiscount is never given a zero monthly amount.
                                if (monthPrice != 0L) {
                                    val discount = SubscriptionPriceFormatter.formatDiscount(monthPrice, priceAmount)
                                    append(" - ")
                                    append(discount)
                                }
                            }
                    }
                } else {
                    // In sale mode the subtitle is the translated "Regular price" label with its "
                    // {0}" placeholder removed.
                    Localizer.translate("Regular price {0}").replace(" {0}", "")
                }
                variant.price = price ?: ""
                variant.fullPrice = regularPrice ?: ""
                variant.subtitle = details
            }
            else -> {
                // Only one store value reads the lifetime price from the SKU list; elsewhere the
                // remote config value set in loadVariantsFromModel stays.
                if (YoModel.store == Store.RUSTORE) {
                    serviceProductList.firstOrNull { it.getSku() == billingModel.lifetimeSku }?.let { skuDetails ->
                        variant.price = skuDetails.getPrice()
                        variant.fullPrice = variant.price
                    }
                }
            }
        }
    }

    /**
     * The month and year descriptions fill {0} with price and {1} with fullPrice; lifetime and any
     * other period get an empty string.
     */
    private fun updateVariantDescription(variant: SubscriptionVariant) {
        variant.description = when (variant.period) {
            SubscriptionPeriod.MONTH -> "${Localizer.translate("Cancel anytime")}.\n${Localizer.format("You will be billed {0} for a 1 month subscription that will renew automatically at {1}, billed monthly.", variant.price, variant.fullPrice)}"
            SubscriptionPeriod.YEAR -> "${Localizer.translate("Cancel anytime")}.\n${Localizer.format("You will be billed {0} for a 1 year subscription that will renew automatically at {1}, billed yearly.", variant.price, variant.fullPrice)}"
            else -> ""
        }
    }

    /**
     * copy() always resets showLoader to false, so a caller that wants the loader on must set it
     * in onStateChanged, as startSkuDetailsLoadTask does. The callback changes the new copy just
     * before it is published.
     */
    private fun updateViewState(onStateChanged: ((ViewState) -> Unit)? = null) {
        getMainThreadPool().assertThread()
        val billingModel = YoModel.billingModel
        val state = viewStateHolder.value as ViewState
        val currentState = viewStateHolder.value as ViewState

        val buyButton = ButtonState(
            isVisible = true,
            text = if (YoModel.licenseManager.canUnlockForPeople) {
                Localizer.translate("Remove limitations")
            } else {
                Localizer.translate("Next")
            }
        )

        // Unlock-for-people always enables the button. Otherwise it needs at least one product in
        // either list plus a selected variant whose isEnabled is true.
        buyButton.isEnabled = if (YoModel.licenseManager.canUnlockForPeople) {
            true
        } else if (hasVariants()) {
            selectedVariant?.isEnabled ?: false
        } else false

        // !werePurchasesUpdated is passed as the first ButtonState argument, so this button
        // changes once the billing model reports updated purchases.
        val restoreButton = ButtonState(!billingModel.werePurchasesUpdated, Localizer.translate("Restore purchases"))

        // The banner appears only in sale mode and shows the license manager's discount percent.
        val sale: String? = if (isSaleMode()) {
            Localizer.format("Sale! {0}% off", YoModel.licenseManager.discountPercent.toString())
        } else null

        val showAgainState = ReminderState().apply {
            // Visible only when the screen was opened in sale mode with the reminder argument set;
            // enabled is copied from the previous state's visible flag.
            visible = isSaleMode() && isReminderEnabled()
            setEnabled(currentState.showAgain.visible)
            text = Localizer.translate("Remind Me Later")

        }

        val newState = state.copy(
            showLoader = false,
            variants = variants,
            selectedVariant = selectedVariant?.period,
            buyButton = buyButton,
            restoreButton = restoreButton,
            sale = sale,
            showAgain = showAgainState
        )
        onStateChanged?.invoke(newState)
        viewStateHolder.value = newState
    }

    /**
     * True if either list has an entry; in mock mode the mock list always has two.
     */
    private fun hasVariants(): Boolean = getVariants().isNotEmpty() || serviceSubscriptions.isNotEmpty()

    private fun getBillingService(): BillingApi {
        val controller = YoModel.requireBillingController()
        return controller.service
    }

    companion object {
        private const val SUBSCRIPTIONS = "Subscriptions"
        private const val ARG_MOCK_SKU = "arg_mock_sku"
        private const val ARG_SALE_MODE = "saleMode"
        private const val ARG_REMINDER = "reminder"
    }

    /**
     * A null productList is read as empty, so callers can search it without null checks.
     */
    private val serviceSubscriptions: List<ProductDetailsApi> get() = getBillingService().productList.orEmpty()

    /**
     * Used in place of the service's SKU list when the mock argument is set.
     */
    private fun createMockVariants(): List<SkuDetails> {
        return mutableListOf<SkuDetails>().apply {
            for (i in 1..2) {
                add(FakeVariant(i))
            }
        }
    }

    /**
     * value 1 yields the monthly mock sku and any other value the yearly one; price and
     * introductory price are both value × 100, for example "200" for value 2.
     */
    private class FakeVariant(private val value: Int): SkuDetails {
        override fun getPriceCurrencyCode() = "RU"
        /**
         * 30 × 24 × 3,600,000 = 2,592,000,000 micros for both mock entries, which is nonzero, so
         * the discount step runs in mock mode.
         */
        override fun getPriceAmountMicros() = 30L * 24L * 3600000L
        override fun getSku() = if (value == 1) "unlimited_monthly" else "unlimited_yearly"
        override fun getIntroductoryPrice() = (value * 100).toString()
        override fun getIntroductoryPriceAmountMicros() = 0L
        override fun getPrice() = (value * 100).toString()
    }
    /**
     * Each flag defaults to false when its argument is absent.
     */
    private fun isMockSkuArgument() = arguments.getBoolean(ARG_MOCK_SKU, false)
    private fun isSaleMode() = arguments.getBoolean(ARG_SALE_MODE, false)
    private fun isReminderEnabled() = arguments.getBoolean(ARG_REMINDER, false)

    /**
     * The mock list replaces only the SKU list; serviceSubscriptions still reads the real service.
     */
    private fun getVariants(): List<SkuDetails> {
       return if (isMockSkuArgument()) {
            createMockVariants()
        } else {
            getBillingService().skuDetailsList
        }
    }

    /**
     * This reads the service lists directly, so the mock argument does not affect it. A ready
     * service is checked by offerToken, otherwise by SKU.
     */
    private fun hasSku(sku: String): Boolean {
        val service = getBillingService()
        if (service.isReady) {
            return service.productList.orEmpty().firstOrNull { it.offerToken == sku } != null
        }

        return service.skuDetailsList.firstOrNull { it.getSku() == sku } != null
    }
}
