package com.quasarix.ai.ui.home.subscriptions.discount

import androidx.activity.OnBackPressedCallback

// Consumes system back presses without leaving the screen.
class BackPressCallback : OnBackPressedCallback(true) {
    /**
     * Empty on purpose: while enabled, back presses are swallowed instead of closing the screen.
     */
    override fun handleOnBackPressed() {
    }
}
