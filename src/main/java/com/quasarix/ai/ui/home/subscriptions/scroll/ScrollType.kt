package com.quasarix.ai.ui.home.subscriptions.scroll

import cf.LandingPage

/** The scroll paywall's carousels, by the config's "scrollType" id; [landingPageId] is its LandingPage's id. */
enum class ScrollType(val id: Int, val landingPageId: Int) {
    REVIEW(1, LandingPage.TIMELINE_LANDING_WITH_INSPIRES.ordinal),
    LANDING(2, LandingPage.LANDING.ordinal);

    companion object {
        fun fromId(id: Int) = entries.firstOrNull { it.id == id }
    }
}
