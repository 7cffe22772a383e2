/*
 * Maps integer task state codes to enum entries and groups them into status checks.
 */
package com.quasarix.ai.data.remote.model.response.avatar.task

enum class AvatarTaskState(val value: Int) {
    WAITING_FOR_PAID(0),
    IN_TRAINING(1),
    IN_GENERATION(2),
    COMPLETED(3);

    val isCompleted: Boolean get() = this == COMPLETED // 任务是否完成
    val isTraining: Boolean get() = this == WAITING_FOR_PAID || this == IN_TRAINING // 等待支付，训练中
    val isGeneration: Boolean get() = this == IN_GENERATION // 任务生成中
    val isTaskClickable: Boolean get() = this == IN_GENERATION || this == COMPLETED // 任务是否生成中或完成

    companion object {
        /**
         * Scans the four entries in turn and returns null for any code outside 0–3, so callers
         * must supply a default.
         */
        fun from(value: Int) = values().firstOrNull {
            it.value == value
        }
    }
}
