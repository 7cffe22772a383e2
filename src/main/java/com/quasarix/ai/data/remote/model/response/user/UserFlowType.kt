/*
 * Lists the recognised flow names and maps each raw name to its constant; matching uses the stored
 * string, never the constant name.
 */
package com.quasarix.ai.data.remote.model.response.user

enum class UserFlowType(
    private val type: String
) {
    FORCE_STORE_SUBS_DC_AFTER_AVATAR("ForceStoreSubsDcAfterAvatar"),
    FORCE_ZOTLO_SUBS_AFTER_AVATAR("ForceZotloSubsFtAfterAvatar"),
    OPTIONAL_STORE_SUBS_FT_BEFORE_AVATAR("OptionalStoreSubsFtBeforeAvatar"),
    OPTIONAL_STORE_SUBS_DC_BEFORE_AVATAR("OptionalStoreSubsDcBeforeAvatar"),
    OPTIONAL_ZOTLO_SUBS_FT_BEFORE_AVATAR("OptionalZotloSubsFtBeforeAvatar"),
    OPTIONAL_ZOTLO_SUBS_DC_BEFORE_AVATAR("OptionalZotloSubsDcBeforeAvatar");

    companion object {
        /**
         * Searches the entries one by one and compares the stored string exactly, with case
         * mattering: "OptionalStoreSubsFtBeforeAvatar" gives OPTIONAL_STORE_SUBS_FT_BEFORE_AVATAR,
         * and any other spelling gives null.
         */
        fun from(type: String): UserFlowType? {
            return entries.find { it.type == type }
        }
    }
}
