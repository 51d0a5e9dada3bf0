package platform

import org.xmlpull.v1.XmlPullParser

/**
 * Finds a document the app ships and opens it for reading.
 */
interface FileLocator {
    /**
     * A pull parser positioned at the start of the XML document.
     */
    fun openXml(): XmlPullParser
}
