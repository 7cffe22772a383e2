/*
 * Sets a one-sticker pack on StickerContentProvider and reads it back through the application's
 * content resolver under Robolectric, checking the columns of the metadata row.
 */
package com.quasarix.ai.common.sticker

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pb.Sticker
import pb.StickerPack

@RunWith(RobolectricTestRunner::class)
class StickerContentProviderTest {

    @Test
    fun answersItsMetadataQuery() {
        StickerContentProvider.setStickerPack(
            StickerPack("p1", "My avatars", "Quasarix AI", "tray.png", "3", listOf(Sticker("a.webp", listOf("🙂"))))
        )
        // The path is metadata followed by the id of the pack set above.
        val uri = Uri.parse("content://com.quasarix.ai.common.sticker.StickerContentProvider/metadata/p1")
        ApplicationProvider.getApplicationContext<Application>().contentResolver.query(uri, null, null, null, null)!!.use {
            // Moves to the row; the name and version come back as set, and both flag columns read
            // 0 for this pack.
            it.moveToFirst()
            assertEquals("My avatars", it.getString(it.getColumnIndexOrThrow("sticker_pack_name")))
            assertEquals("3", it.getString(it.getColumnIndexOrThrow("image_data_version")))
            assertEquals(0, it.getInt(it.getColumnIndexOrThrow("whatsapp_will_not_cache_stickers")))
            assertEquals(0, it.getInt(it.getColumnIndexOrThrow("animated_sticker_pack")))
        }
    }
}
