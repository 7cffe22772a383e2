package jf

enum class ResourceStatus {
    SUCCESS,
    ERROR,
    LOADING;

    /** As the status of the pack made after a purchase: the purchase went through and the pack is coming. */
    val isPurchased get() = this != ERROR

    /** As the status of the pack made after a purchase: it failed, nothing more comes of this purchase. */
    val isDone get() = this == ERROR
}
