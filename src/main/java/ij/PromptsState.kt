package ij

import jf.ResourceStatus

/** The prompt picker: the prompts, their loading status and the picked position. */
data class PromptsState(
    val status: ResourceStatus = ResourceStatus.LOADING,
    val prompts: List<String> = emptyList(),
    val selectedPosition: Int? = null
) {
    val selectedPrompt: String? get() = selectedPosition?.let(prompts::getOrNull)
}
