package ff

import android.os.SystemClock
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.viewpager.widget.ViewPager

/** Ignores a click that comes within [DEBOUNCE_MS] of the last one taken. */
fun View.setDebouncedClickListener(block: () -> Unit) {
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

fun EditText.addAfterTextChanged(block: (String) -> Unit) {
    doAfterTextChanged { block(it?.toString().orEmpty()) }
}

fun ViewPager.addOnPageSelectedListener(block: (Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = block(position)
    })
}
