/*
 * A single shared, internal cancellation exception with no message.
 */
package com.github.michaelbull.result.coroutines

import java.util.concurrent.CancellationException

internal object BindCancellationException : CancellationException(null)
