package com.quasarix.ai.ui.common.view.creditCard

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.quasarix.ai.testing.BackendRule
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreditCardPaymentFormViewTest {

    @get:Rule
    val backend = BackendRule()

    private fun formUrl(packageId: String): String {
        val connection = URL(backend.backend.baseUrl + "zotlo/createFormUrl").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("x-device-id", "card-form-test")
        connection.outputStream.use { it.write("""{"packageId":"$packageId"}""".toByteArray()) }
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["formUrl"].asString
    }

    private fun paymentsAfterLoading(url: String): List<String> {
        val view = CreditCardPaymentFormView(ApplicationProvider.getApplicationContext(), Robolectric.buildAttributeSet().build())
        val paid = mutableListOf<String>()
        view.setCreditCardPaymentFormCallback(object : CreditCardPaymentFormView.CreditCardPaymentFormCallback {
            override fun onContinue() = Unit
            override fun onLoadingChanged(isLoading: Boolean) = Unit
            override fun onError() = Unit
            override fun onSuccess(transactionId: String) {
                paid += transactionId
            }
        })
        shadowOf(view.binding.web).performSuccessfulPageLoadClientCallbacks()
        view.loadUrl(url)
        shadowOf(Looper.getMainLooper()).idle()
        return paid
    }

    @Test
    fun theBackendsCardFormAnswersUnpaid() {
        assertEquals(emptyList<String>(), paymentsAfterLoading(formUrl("quasarix.avatar.50")))
    }

    @Test
    fun aSuccessPageReportsItsLastPathSegmentAsTheTransactionId() {
        assertEquals(listOf("tx42"), paymentsAfterLoading("https://pay.example/success/tx42"))
    }
}
