/*
 * Kinds of settings rows. The type also serves as a row's identity when the settings list is
 * diffed.
 */
package items

enum class ItemType {
    TERMS_OF_USE,
    PRIVACY_POLICY,
    COUPLE
}
