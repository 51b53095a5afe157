/*
 * Names of the Google camera / container XMP schema that the Olive readers look up.
 */
package com.oplus.gallery.olive_decoder.xmp

object XmpSpec {
    const val NS_CONTAINER = "http://ns.google.com/photos/1.0/container/"
    const val NS_ITEM = "http://ns.google.com/photos/1.0/container/item/"

    /**
     * Path of the Container:Item struct of the directory entry at a 0-based index; XMP arrays
     * count from 1, so index 0 gives "Container:Directory[1]/Container:Item".
     */
    @JvmStatic
    fun getStructName(index: Int): String = "Container:Directory[${index + 1}]/Container:Item"
}
