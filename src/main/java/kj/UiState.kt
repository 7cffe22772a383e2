package kj

import jf.ResourceStatus
import lj.CategoryItem

/** The style picker: the categories, their loading status, the picked one and whether the styling request runs. */
data class UiState(
    val status: ResourceStatus,
    val categories: List<CategoryItem> = emptyList(),
    val selectedCategoryId: Int? = null,
    val isSubmitting: Boolean = false
) {
    val isLoading: Boolean get() = status == ResourceStatus.LOADING || isSubmitting
}
