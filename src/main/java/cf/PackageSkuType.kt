package cf

/** The avatar packs the store sells, by how many avatars each holds. */
enum class PackageSkuType(private val productId: String, val quantity: Int) {
    AVATARS_50("quasarix.avatar.50", 50),
    AVATARS_100("quasarix.avatar.100", 100),
    AVATARS_200("quasarix.avatar.200", 200);

    companion object {
        /** The pack a product id names, its premium variant `<id>.premium` included; null for any other id. */
        fun fromProductId(productId: String?) =
            entries.firstOrNull { productId == it.productId || productId == "${it.productId}.premium" }
    }
}
