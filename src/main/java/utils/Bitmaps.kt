/*
 * Bitmap helpers: decode a URI's content, giving null on any failure, and recycle lists of
 * bitmaps.
 */
package utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import avatar.AvatarFaceItem

fun loadBitmap(uri: Uri, context: Context): Bitmap? =
    runCatching { context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }.getOrNull()

fun Uri.isContentUri() = scheme == ContentResolver.SCHEME_CONTENT

/**
 * Both extensions erase to List on the JVM, so one needs another name.
 */
@JvmName("releaseFaces")
fun List<AvatarFaceItem>.releaseAll() = forEach { it.bitmap.recycle() }

fun List<Bitmap>.releaseAll() = forEach { it.recycle() }
