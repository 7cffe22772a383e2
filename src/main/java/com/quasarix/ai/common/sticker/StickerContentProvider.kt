/*
 * Serves one in-memory sticker pack to other apps through a read-only content provider. A caller
 * stores the pack with setStickerPack on the companion, and every instance in the process then
 * reads that static field. query answers metadata for one pack or lists its stickers with their
 * emojis, while openAssetFile opens tray and sticker image files from app-private storage. Each
 * request compares the identifier taken from the URI with the stored pack's identifier, so nothing
 * is served until setStickerPack has supplied a pack with that identifier.
 */
package com.quasarix.ai.common.sticker

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import pb.StickerPack
import java.io.File
import java.io.IOException

class StickerContentProvider: ContentProvider() {
    private val uriMatcher = UriMatcher( UriMatcher.NO_MATCH)

    override fun onCreate(): Boolean {
        // On Android R and later, check throws IllegalStateException and creation fails unless
        // AUTHORITY begins with the app's package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val packageName = requireContext().packageName
            check(AUTHORITY.startsWith(packageName)) { "your authority ($AUTHORITY) for the content provider should start with your package name: ${context?.packageName}" }
        }
        // Each "*" matches exactly one path segment of any text, so "metadata/p1" maps to code 2
        // and "stickers/p1" maps to code 3.
        uriMatcher.apply {
            addURI(AUTHORITY, "metadata", METADATA_URI_CODE)
            addURI(AUTHORITY, "metadata/*", METADATA_URI_CODE_FOR_SINGLE_PACK)
            addURI(AUTHORITY, "stickers/*", STICKER_URI_CODE)
        }
        return true
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        uriMatcher.match(uri)
        // Files always open read-only whatever the mode argument is, and the target is picked from
        // the URI's path segments.
        return openStickerAsset(uri)
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        // Only single-pack metadata and sticker-list URIs are answered; the bare "metadata" URI
        // and every other shape throw IllegalArgumentException.
        when (uriMatcher.match(uri)) {
            METADATA_URI_CODE_FOR_SINGLE_PACK -> return queryMetadata(uri)
            STICKER_URI_CODE -> return buildStickerListCursor(uri)
            else -> {
                throw IllegalArgumentException("Unknown URI: $uri")
            }
        }

    }

    private fun queryMetadata(uri: Uri): Cursor? {
        val identifier = uri.lastPathSegment
        // Returns null rather than an empty cursor when no pack is stored or the identifier
        // differs.
        return if (identifier == stickerPack?.identifier) buildMetadataCursor(uri) else null
    }

    /**
     * PNG names resolve inside a "try" subfolder and all others directly under the pack folder.
     * For example, "tray.png" in pack "p1" opens filesDir/stickers_asset/p1/try/tray.png, and
     * "a.webp" opens filesDir/stickers_asset/p1/a.webp. A missing file raises
     * FileNotFoundException, an IOException, so the result is null.
     */
    private fun openStickerFile(fileName: String, identifier: String): AssetFileDescriptor? {
        try {
            val file = if (fileName.endsWith(".png")) {
                File("${context?.filesDir}/stickers_asset/$identifier/try/", fileName)
            } else {
                File("${context?.filesDir}/stickers_asset/$identifier/", fileName)
            }
            val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            // An offset of 0 and UNKNOWN_LENGTH let the reader consume the whole file.
            return AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH)
        } catch (e: IOException) {

        }
        return null
    }

    private fun openStickerAsset(uri: Uri): AssetFileDescriptor? {
        // Exactly three segments are required: for ".../x/p1/a.webp" the identifier is "p1" and
        // the file name is "a.webp". Two or four segments throw.
        if (uri.pathSegments.size != 3) {
            throw IllegalArgumentException("path segments should be 3, uri is: $uri")
        }
        val fileName = uri.pathSegments[uri.pathSegments.size - 1]
        val identifier = uri.pathSegments[uri.pathSegments.size - 2]
        require(!TextUtils.isEmpty(identifier)) { "identifier is empty, uri: $uri" }
        require(!TextUtils.isEmpty(fileName)) { "file name is empty, uri: $uri" }

        // Only names listed by the stored pack, its tray image or one of its stickers' images, can
        // be opened; any other file in the folder yields null.
        if (identifier == stickerPack?.identifier) {
            if (fileName == stickerPack?.trayImageFile) {
                return openStickerFile(fileName, identifier)
            } else {
                val stickers = stickerPack?.stickers ?: emptyList()
                stickers.forEach { sticker ->
                    if (fileName == sticker.imageFileName) {
                        return openStickerFile(fileName, identifier)
                    }
                }
            }
        }
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Writes are not supported: insert returns null, and delete and update report 0 rows changed.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        return 0
    }

    /**
     * Values are added to the row by position, so each add must stay in the same order as this
     * column array.
     */
    private fun buildMetadataCursor(uri: Uri): Cursor {
        val cursor = MatrixCursor(
            arrayOf(
                IDENTIFIER,
                NAME,
                PUBLISHER,
                TRAY_IMAGE_FILE,
                ANDROID_PLAY_STORE_LINK,
                IOS_APP_DOWNLOAD_LINK,
                PUBLISHER_EMAIL,
                PUBLISHER_WEBSITE,
                PRIVACY_POLICY_WEBSITE,
                LICENSE_AGREEMENT_WEBSITE,
                IMAGE_DATA_VERSION,
                WHATSAPP_WILL_NOT_CACHE_STICKERS,
                ANIMATED_STICKER_PACK
            )
        )
        cursor.newRow()
            .add(stickerPack?.identifier)
            .add(stickerPack?.name)
            .add(stickerPack?.publisher)
            .add(stickerPack?.trayImageFile)
            .add("https://play.google.com/store/apps/details?id=${context?.packageName}&listing=sticker")
            .add("https://apps.apple.com/app/example-app/id0000000000?ppid=00000000-0000-0000-0000-000000000000")
            .add("support@app.example")
            .add("https://app.example/")
            .add("https://app.example/privacy.html")
            .add("https://app.example/terms.html")
            .add(stickerPack?.imageDataVersion)
            .add(0)
            .add(0)
        // Observers registered for this URI are told when it changes.
        cursor.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    /**
     * Emojis are joined with commas, so a sticker with emojis ["a", "b"] gives "a,b". An unknown
     * identifier gives an empty cursor, not null.
     */
    private fun buildStickerListCursor(uri: Uri): Cursor {
        val identifier = uri.lastPathSegment
        val cursor = MatrixCursor(arrayOf(STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY))
        if (identifier == stickerPack?.identifier) {
            val stickers = stickerPack?.stickers ?: emptyList()
            stickers.forEach { sticker ->
                cursor.addRow(arrayOf(sticker.imageFileName, TextUtils.join(",", sticker.emojis)))
            }
        }
        cursor.setNotificationUri(context!!.contentResolver, uri)
        return cursor
    }

    companion object {
        private const val AUTHORITY = "com.quasarix.ai.common.sticker.StickerContentProvider"

        private const val METADATA_URI_CODE = 1
        private const val METADATA_URI_CODE_FOR_SINGLE_PACK = 2
        private const val STICKER_URI_CODE = 3

        /**
         * These column names are what callers read from the returned cursors.
         */
        private const val IDENTIFIER = "sticker_pack_identifier"
        private const val NAME = "sticker_pack_name"
        private const val PUBLISHER = "sticker_pack_publisher"
        private const val TRAY_IMAGE_FILE = "sticker_pack_icon"
        private const val ANDROID_PLAY_STORE_LINK = "android_play_store_link"
        private const val IOS_APP_DOWNLOAD_LINK = "ios_app_download_link"
        private const val PUBLISHER_EMAIL = "sticker_pack_publisher_email"
        private const val PUBLISHER_WEBSITE = "sticker_pack_publisher_website"
        private const val PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website"
        private const val LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website"
        private const val IMAGE_DATA_VERSION = "image_data_version"
        private const val WHATSAPP_WILL_NOT_CACHE_STICKERS = "whatsapp_will_not_cache_stickers"
        private const val ANIMATED_STICKER_PACK = "animated_sticker_pack"

        private const val STICKER_FILE_NAME_IN_QUERY = "sticker_file_name"
        private const val STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji"

        /**
         * Null until setStickerPack runs. Replacing it changes what every later request sees.
         */
        private var stickerPack: StickerPack? = null
        fun setStickerPack(pack: StickerPack?) {
            stickerPack = pack
        }
    }
}
