package reselection

import android.os.Parcelable
import com.quasarix.ai.data.remote.model.response.avatar.result.AvatarAvailableStylesResponse
import kotlinx.parcelize.Parcelize

/** A completed pack offered for generation again: its style titles and the styles it can take. */
@Parcelize
data class PackReSelection(
    val titles: List<String?>,
    val styleIds: List<AvatarAvailableStylesResponse>?,
    val packId: Int
) : Parcelable
