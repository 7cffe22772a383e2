/*
 * Metadata of a sticker pack plus its stickers; every field may be null.
 */
package pb

data class StickerPack(
    val identifier: String?,
    val name: String?,
    val publisher: String?,
    val trayImageFile: String?,
    val imageDataVersion: String?,
    val stickers: List<Sticker>?
)
