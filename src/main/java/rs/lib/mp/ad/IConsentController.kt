package rs.lib.mp.ad

/**
 * Asks the user's consent to ads; a given consent is dispatched to the banner controllers.
 */
interface IConsentController
