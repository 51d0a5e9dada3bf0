package ha

import android.content.Context
import ie.ShareHelper

/**
 * Shares through the app's context.
 */
class AndroidShareHelper(val context: Context) : ShareHelper
