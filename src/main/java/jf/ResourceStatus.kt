package jf

enum class ResourceStatus {
    SUCCESS,
    ERROR,
    LOADING
}
