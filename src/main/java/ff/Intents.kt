package ff

import android.content.Context
import android.content.Intent
import com.quasarix.ai.ui.home.HomeActivity

fun createHomeIntent(context: Context) = Intent(context, HomeActivity::class.java)

/** The paywall is a screen of home: home, asked to open it. */
fun createPaywallIntent(context: Context) = createHomeIntent(context).putExtra("openPaywall", true)
