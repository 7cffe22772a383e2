/*
 * Parcelable carrier for a prompt and style id, passed between screens through a Bundle.
 */
package com.quasarix.ai.ui.home.queue

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class QueueArguments(val prompt: String, val styleId: Int) : Parcelable
