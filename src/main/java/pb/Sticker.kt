/*
 * Pairs a sticker's image file name with the emojis listed for it.
 */
package pb

data class Sticker(val imageFileName: String, val emojis: List<String>)
