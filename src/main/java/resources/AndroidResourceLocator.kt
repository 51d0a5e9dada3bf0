/*
 * Serves a FileLocator from a compiled XML resource: openXml asks the resources for a fresh parser
 * on each call.
 */
package resources

import android.content.Context
import org.xmlpull.v1.XmlPullParser
import platform.FileLocator

/**
 * An XML resource of the app, by its resource id.
 */
class AndroidResourceLocator(private val context: Context, private val resId: Int) : FileLocator {
    override fun openXml(): XmlPullParser = context.resources.getXml(resId)
}
