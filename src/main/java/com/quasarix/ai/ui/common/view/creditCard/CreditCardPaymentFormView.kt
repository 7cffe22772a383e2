/*
 * Hosts a payment form in a WebView and turns its page events into view-state updates and calls on
 * a registered callback. Both constructors set up the WebView and apply a fresh
 * CreditCardViewState. The inner WebViewClient then copies the current binding state with new
 * loading and loaded flags and writes it back through setViewState. A main-frame or SSL error ends
 * loading and reports onError, a finished URL containing "success" reports onSuccess, and the
 * continue URL is intercepted to report onContinue. destroyWebView clears and destroys the
 * WebView.
 */
package com.quasarix.ai.ui.common.view.creditCard

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import ag.CreditCardViewState
import com.quasarix.ai.R
import ff.setup
import lf.CreditCardPaymentBinding

class CreditCardPaymentFormView : FrameLayout {

    /**
     * Stays null until setCreditCardPaymentFormCallback is called, so every event before that
     * updates only the view state.
     */
    private var paymentFormCallback: CreditCardPaymentFormCallback? = null

    /**
     * Inflated when the view is constructed, before either constructor body runs; it holds the web
     * view and the viewState that all client callbacks read and copy.
     */
    val binding = this.setup<CreditCardPaymentBinding>(R.layout.credit_card_payment)

    // Only the first real page load shows the loading state
    private var initialLoad: Boolean = true

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupWebView()
        setViewState(CreditCardViewState())
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setupWebView()
        setViewState(CreditCardViewState())
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        binding.web.apply {
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.javaScriptEnabled = true
            this.webChromeClient = WebChromeClient()
            this.webViewClient = CreditCardWebViewClient()
        }
    }

    fun destroyWebView() {
        binding.web.apply {
            clearHistory()
            clearCache(true)
            onPause()
            removeAllViews()
            destroy()
        }
    }

    fun loadUrl(url: String) {
        binding.web.loadUrl(url)
    }

    fun setCreditCardPaymentFormCallback(callback: CreditCardPaymentFormCallback) {
        paymentFormCallback = callback
    }

    /**
     * executePendingBindings applies the state at once, so the next callback's binding.viewState
     * read sees this value.
     */
    fun setViewState(viewState: CreditCardViewState?) {
        binding.viewState = viewState
        binding.executePendingBindings()
    }

    interface CreditCardPaymentFormCallback {
        fun onContinue()

        fun onLoadingChanged(isLoading: Boolean)

        fun onError()

        fun onSuccess(transactionId: String)
    }


    inner class CreditCardWebViewClient : WebViewClient() {
        override fun onReceivedError(
            view: WebView?, request: WebResourceRequest?, error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // A failed image or script leaves the page itself working
            if (request?.isForMainFrame == false) return
            // If binding.viewState is null, copy yields null and the state stays null; the
            // callback is still told loading ended and an error occurred.
            setViewState(binding.viewState?.copy(isLoading = false, isLoaded = false))
            paymentFormCallback?.onLoadingChanged(false)
            paymentFormCallback?.onError()
        }

        override fun onReceivedSslError(
            view: WebView?, handler: SslErrorHandler?, error: SslError?
        ) {
            super.onReceivedSslError(view, handler, error)
            setViewState(binding.viewState?.copy(isLoading = false, isLoaded = false))
            paymentFormCallback?.onLoadingChanged(false)
            paymentFormCallback?.onError()
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            val viewState = binding.viewState
            // An about:blank start, and every start after the first real one, clears isLoading
            // instead of setting it, yet onLoadingChanged(true) below still fires on every page
            // start.
            if (initialLoad && url != "about:blank") {
                setViewState(viewState?.copy(isLoading = true))
                initialLoad = false
            } else {
                setViewState(viewState?.copy(isLoading = false))
            }
            paymentFormCallback?.onLoadingChanged(true)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Every finished page marks the form loaded and reports loading done, whether or not
            // it is the success page.
            setViewState(binding.viewState?.copy(isLoading = false, isLoaded = true))
            paymentFormCallback?.onLoadingChanged(false)
            // The last path segment of the success URL is the transaction id
            url?.let {
                // Any URL containing "success" counts, for example ".../payment/success/abc123"
                // splits on "/" and reports "abc123".
                if (it.contains("success")) {
                    paymentFormCallback?.onSuccess(it.split("/").last())
                }
            }
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Delegates to the string overload so both WebView callback paths share the same
            // continue check.
            return shouldOverrideUrlLoading(view, request?.url.toString())
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Only this exact URL is intercepted; returning true stops the WebView from loading
            // it, and every other URL gets the default handling.
            return if (url == "inspire://continue") {
                paymentFormCallback?.onContinue()
                return true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

    }

    companion object
}
