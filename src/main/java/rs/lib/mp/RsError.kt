/*
 * Exception that carries an id, a user-facing message and an optional internal message. Most
 * constructors funnel into the (id, cause, message) constructor, which also records a construction
 * stack.
 */
package rs.lib.mp

import i18n.Localizer

open class RsError : Exception {

	private var linkText: String? = null
	private var linkUrl: String? = null
	lateinit var constructionStack: Exception

	var errorId: String? = null
		private set
	var errorMessage: String? = null
		private set
	var internalMessage: String? = null

	/**
	 * The message given here becomes internalMessage: RsError("disk full") has id "error", the
	 * localized "Error" text as errorMessage, and "disk full" as internalMessage.
	 */
	constructor(message: String?) : this("error", Localizer.get("Error"), message )

	constructor(id:String, message:String?): this(id, message, null as String?)

	constructor(id: String, message: String?, internalMessage: String?) : this(id, null as Throwable?, message ) {

		this.internalMessage = internalMessage
	}

	constructor(id: String, cause: Throwable?, message: String? = null) : super(message, cause) {

		this.errorId = id
		this.errorMessage = message
		constructionStack = Exception()
	}

	constructor(th: Throwable, message: String?) : this("error",  th, message)

	constructor(error: RsError) : super(error.cause) {
		copyFrom(error)
	}

	/**
	 * Copies only the id and the two messages; the link text and url stay unset.
	 */
	fun copyFrom(error: RsError) {
		errorId = error.errorId
		errorMessage = error.errorMessage
		internalMessage = error.internalMessage
	}

	fun setLink(text: String, url: String) {
		linkText = text
		linkUrl = url
	}

	override fun toString(): String {
		var s = "id=$errorId, message=$errorMessage\""
		if (internalMessage != null) s += "\ninternal...\n$internalMessage"
		return s
	}

	companion object {
	}
}
