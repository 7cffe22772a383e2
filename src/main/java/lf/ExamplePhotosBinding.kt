/*
 * Finds the views of the example photos screen. Setting state shows or hides progress and writes
 * the photo count text from the minimum and maximum. It also rebuilds the tips list as one
 * TextView per title resource, each paired with the icon at the same index in iconRes.
 */
package lf

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.quasarix.ai.R
import state.PhotoUiState

/** Binding of layout example_photos; [state] shows the photo count asked for, the tips and the loading state. */
class ExamplePhotosBinding private constructor(private val rootView: View) : ViewBinding {

    val recyclerExamplePhotos: RecyclerView = rootView.findViewById(R.id.recyclerExamplePhotos)
    val recyclerSelectedPhotos: RecyclerView = rootView.findViewById(R.id.recyclerSelectedPhotos)
    val continueButton: View = rootView.findViewById(R.id.continueButton)
    val frameLayoutSelectPhotos: View = rootView.findViewById(R.id.frameLayoutSelectPhotos)
    private val progress: View = rootView.findViewById(R.id.progress)
    private val photosCountText: TextView = rootView.findViewById(R.id.photosCountText)
    private val tips: LinearLayout = rootView.findViewById(R.id.tips)

    var state: PhotoUiState? = null
        set(value) {
            field = value
            progress.visibility = if (value?.isLoading == true) View.VISIBLE else View.GONE
            // A null state clears the count text. Otherwise the minimum and maximum fill the
            // string's two arguments, for example 10 and 20.
            photosCountText.text = value?.let {
                rootView.context.getString(R.string.select_photos_count, it.minPhotos, it.maxPhotos)
            }
            // Old tips are removed on every assignment, so setting the same state twice does not
            // duplicate them.
            tips.removeAllViews()
            value?.titleRes?.forEachIndexed { index, title ->
                tips.addView(TextView(rootView.context).apply {
                    setText(title)
                    // Icons pair with titles by index, and a missing index gives 0, which sets no
                    // start drawable. For example, 3 titles with 2 icons leave the third tip
                    // without an icon.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(value.iconRes.getOrElse(index) { 0 }, 0, 0, 0)
                })
            }
        }

    override fun getRoot() = rootView

    fun executePendingBindings() = Unit

    companion object {
        @JvmStatic
        fun bind(view: View) = ExamplePhotosBinding(view)
    }
}
