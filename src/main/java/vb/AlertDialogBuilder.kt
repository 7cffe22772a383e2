/*
 * An AlertDialog.Builder that always takes a theme resource along with the context.
 */
package vb

import android.content.Context
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog

class AlertDialogBuilder(context: Context, @StyleRes themeResId: Int) : AlertDialog.Builder(context, themeResId)
