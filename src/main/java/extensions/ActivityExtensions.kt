/*
 * Helpers for an Activity: open this app's system settings page, and style a Snackbar action.
 */
package extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/** Opens this app's page of the system settings. */
fun Activity.openAppSettings() {
    // The package: URI targets this app's own details page.
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}

/**
 * Resolves colorRes to a colour, then runs action on tap, ignoring the clicked view.
 */
fun Snackbar.setSnackbarAction(text: String, colorRes: Int, action: () -> Unit) {
    setActionTextColor(ContextCompat.getColor(context, colorRes))
    setAction(text) { action() }
}
