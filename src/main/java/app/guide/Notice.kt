/*
 * Each platform callback runs a protected hook that subclasses override. noticeShown marks the
 * card shown, then calls onNoticeShown and onTutorialShown. buttonClick only calls onButtonClick
 * and leaves the card up. noticeHidden calls onNoticeHidden before close, so that hook still sees
 * the guide undisposed.
 */
package app.guide

/**
 * A guide that shows a card with a title, a text, a background picture, an optional link and one
 * button. The platform shows the card ([GuideController.showNotice]) and reports back through
 * [noticeShown], [buttonClick] and [noticeHidden].
 */
abstract class Notice(host: GuideController) : Tutorial(host) {
    val notice = Card()

    /**
     * True from the start of the tutorial until it closes.
     */
    val isReady: Boolean
        get() = isStarted && !isDisposed

    override fun runTutorial() {
        host.showNotice(this)
    }

    fun noticeShown() {
        notice.shown = true
        onNoticeShown()
        onTutorialShown()
    }

    fun buttonClick() {
        onButtonClick()
    }

    /**
     * The card is gone; the tutorial ends with it.
     */
    fun noticeHidden() {
        onNoticeHidden()
        close()
    }

    protected open fun onNoticeShown() {
    }

    protected open fun onButtonClick() {
    }

    protected open fun onNoticeHidden() {
    }

    /**
     * What the card shows.
     */
    class Card {
        /**
         * The title is read through the title property and written only with setTitle, since the
         * property itself has no setter.
         */
        private var titleValue: String? = null

        val title: String?
            get() = titleValue
        var text: String? = null
        var buttonText: String? = null

        /**
         * Name of the background picture.
         */
        var background: String? = null
        var linkUrl: String? = null
            private set

        /**
         * Language of the linked page.
         */
        var linkLang: String? = null
            private set

        internal var shown = false

        fun setTitle(value: String?) {
            titleValue = value
        }

        /**
         * The link's url and language are always set together; outside code can't set either one
         * alone.
         */
        fun setLink(url: String, lang: String) {
            linkUrl = url
            linkLang = lang
        }

        /**
         * True once the card has been on screen.
         */
        fun isShown(): Boolean = shown
    }
}
