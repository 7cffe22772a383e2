package ff

import android.content.Context
import android.content.Intent
import com.quasarix.ai.ui.home.HomeActivity

fun createHomeIntent(context: Context) = Intent(context, HomeActivity::class.java)
