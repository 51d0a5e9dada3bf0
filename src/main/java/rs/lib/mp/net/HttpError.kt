package rs.lib.mp.net

import i18n.Localizer
import rs.lib.mp.RsError

/**
 * A network load answered with an HTTP error status, e.g. 404.
 */
class HttpError(val statusCode: Int, internalMessage: String?) :
    RsError("httpError", Localizer.get("Network error"), internalMessage)
