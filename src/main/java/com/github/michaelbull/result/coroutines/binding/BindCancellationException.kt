/*
 * Provides one shared CancellationException instance, and the private constructor stops any other
 * copies being made.
 */
package com.github.michaelbull.result.coroutines.binding

import java.util.concurrent.CancellationException

internal class BindCancellationException private constructor() : CancellationException() {
    internal companion object {
        val instance = BindCancellationException()
    }
}
