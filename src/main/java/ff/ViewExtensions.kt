/*
 * View helpers: hide the keyboard, listen for text changes, take debounced clicks, clip to rounded
 * corners and listen for ViewPager page selection.
 */
package ff

import android.content.Context
import android.graphics.Outline
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.viewpager.widget.ViewPager

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

fun EditText.onTextChanged(block: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        // A null sequence reaches the block as an empty string, so the block always gets a String.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = block(s?.toString().orEmpty())
        override fun afterTextChanged(s: Editable?) = Unit
    })
}

/** Ignores a click that comes within [DEBOUNCE_MS] of the last one taken. */
fun View.setDebouncedClickListener(block: () -> Unit) {
    // Each listener keeps its own last-click time. Starting at -DEBOUNCE_MS lets the first click
    // through. For example, clicks at 1000, 1300 and 1600 ms: 1000 is taken, 1300 is dropped (300
    // < 500), and 1600 is taken (600 ≥ 500).
    var lastClick = -DEBOUNCE_MS
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= DEBOUNCE_MS) {
            lastClick = now
            block()
        }
    }
}

private const val DEBOUNCE_MS = 500L

/** Clips this view to a rectangle with corners of [radius] px. */
fun View.roundCorners(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        // The outline is rebuilt from the view's current size each time it is asked for, so it
        // follows resizes.
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
    clipToOutline = true
}

fun ViewPager.addOnPageSelectedListener(block: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        // Only selection is forwarded; scroll and state changes are ignored.
        override fun onPageSelected(position: Int) = block(position)
    })
}
