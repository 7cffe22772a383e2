/*
 * Checks how CreditCardPaymentFormView reports page loads. A form URL is requested from the
 * backend that BackendRule starts and loaded into the view's WebView, with the shadow set to fire
 * page callbacks. A Reports callback records the transaction ids passed to onSuccess and counts
 * the onError calls.
 */
package com.quasarix.ai.ui.common.view.creditCard

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.quasarix.ai.testing.BackendRule
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    /**
     * POSTs the package id as JSON under a fixed device id and returns the formUrl field of the
     * JSON answer.
     */
    private fun formUrl(packageId: String): String {
        val connection = URL(backend.backend.baseUrl + "zotlo/createFormUrl").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("x-device-id", "card-form-test")
        connection.outputStream.use { it.write("""{"packageId":"$packageId"}""".toByteArray()) }
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["formUrl"].asString
    }

    /**
     * Continue and loading changes are ignored; only success ids and the error count are kept.
     */
    private class Reports : CreditCardPaymentFormView.CreditCardPaymentFormCallback {
        val paid = mutableListOf<String>()
        var errors = 0
        override fun onContinue() = Unit
        override fun onLoadingChanged(isLoading: Boolean) = Unit
        override fun onError() {
            errors++
        }
        override fun onSuccess(transactionId: String) {
            paid += transactionId
        }
    }

    private fun formAfterLoading(url: String, reports: Reports): CreditCardPaymentFormView {
        val view = CreditCardPaymentFormView(ApplicationProvider.getApplicationContext(), Robolectric.buildAttributeSet().build())
        view.setCreditCardPaymentFormCallback(reports)
        // Has to come before loadUrl, since it makes the shadow run the client's page started and
        // finished callbacks for later loads.
        shadowOf(view.binding.web).performSuccessfulPageLoadClientCallbacks()
        view.loadUrl(url)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * Returns just the success list of a fresh Reports.
     */
    private fun paymentsAfterLoading(url: String) = Reports().also { formAfterLoading(url, it) }.paid

    @Test
    fun theBackendsCardFormAnswersUnpaid() {
        assertEquals(emptyList<String>(), paymentsAfterLoading(formUrl("quasarix.avatar.50")))
    }

    @Test
    fun aSuccessPageReportsItsLastPathSegmentAsTheTransactionId() {
        // For a URL ending in /success/tx42, the last segment, tx42, is reported as paid.
        assertEquals(listOf("tx42"), paymentsAfterLoading("https://pay.example/success/tx42"))
    }

    @Test
    fun anImageOfTheFormThatFailsToLoadLeavesTheFormLoadedWithNoError() {
        val reports = Reports()
        val url = formUrl("quasarix.avatar.50")
        val form = formAfterLoading(url, reports)
        val web = form.binding.web
        // A sub-resource request: it is not the main frame, and its URL is the form's URL with
        // logo.png appended.
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url).buildUpon().appendPath("logo.png").build()
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The error itself is passed as null; a failed image must neither call onError nor clear
        // the loaded state.
        web.webViewClient.onReceivedError(web, image, null)

        assertEquals(0, reports.errors)
        assertTrue(form.binding.viewState!!.isLoaded)
    }
}
