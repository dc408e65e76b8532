/*
 * Shows a full-screen WebView that loads the speed test page given in the view model's signup
 * data, or the fallback URL when that data is missing. On entry the screen asks the view model to
 * show its progress bar. The bar is hidden again when a page finishes loading or when the screen
 * leaves composition. Load progress reported by the WebChromeClient goes into a local float state,
 * which shows an inline progress bar only while that value is strictly between 0 and 1. The
 * created WebView is kept in state so the top-bar refresh action can reload the same URL, and
 * theming is applied again on each update.
 */
package com.braratec.secure.vpn.ui.screens

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView

import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings

import com.braratec.secure.vpn.ui.composables.klox.KloxProgressBar
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.theme.LocalKloxTheme
import com.braratec.secure.vpn.ui.util.applyKloxTheming
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

// Used when the signup payload doesn't carry a speed test URL.
private const val FALLBACK_SPEED_TEST_URL = "https://speed.cloudflare.com/"

/**
 * The lint suppression covers the JavaScript setting enabled on the WebView further down.
 */
@SuppressLint("SetJavaScriptEnabled")
@RootNavGraph
@Composable
fun SpeedTestScreenWebView(
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
) {
    // Holds page load progress as a fraction from 0 to 1. A value of 0 or 1 hides the inline bar.
    val progressState = remember { mutableFloatStateOf(0f) }
    // Hold the WebView handle so the top-bar refresh button can call
    // `loadUrl(url)` directly.
    val webViewState = remember { mutableStateOf<WebView?>(null) }

    // Stable key for this screen instance; its disposal hides the progress bar.
    val disposeKey = remember { System.nanoTime() }

    // Falls back when signUpResponseData is null or its speedTestWebViewUrl is null.
    val url = viewModel.signUpResponseData?.speedTestWebViewUrl ?: FALLBACK_SPEED_TEST_URL

    // Keyed on Unit, so it runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.showProgressBar()
    }

    // disposeKey never changes, so onDispose runs only when the screen leaves composition. This
    // hides the view-model bar even if no page ever finished loading.
    DisposableEffect(disposeKey) {
        onDispose { viewModel.hideProgressBar() }
    }

    ProvideStrings(language, LocalStrings) {
        KloxScreenScaffold(
            topBar = {
                val navigateToDashboard = remember(navigator) {
                    { navigator.navigate(DashboardScreenDestination) }
                }
                val reloadTest: () -> Unit = remember(url) {
                    {
                        // Does nothing until the factory has created the WebView and stored it,
                        // because the state starts as null.
                        webViewState.value?.loadUrl(url)
                    }
                }
                KloxTopBar(
                    title = "Speed Test",
                    onBack = navigateToDashboard,
                    trailingIcon = Icons.Outlined.Refresh,
                    onTrailing = reloadTest,
                )
            },
            content = {
                if (progressState.floatValue > 0 && progressState.floatValue < 1) {
                    // For example, a reported progress of 40 gives 0.4 and shows the bar, while
                    // 100 gives 1.0 and removes it.
                    KloxProgressBar({ progressState.floatValue }, Modifier.fillMaxWidth())
                }

                val theme = LocalKloxTheme.current
                val bgColor = theme.colors.bg
                val bgArgb = bgColor.toArgb()
                AndroidView(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(bgColor),
                    factory = remember(theme, bgArgb, viewModel, url) {
                        { context: Context ->
                            WebView(context).apply {
                                // Makes the WebView fill the AndroidView container instead of
                                // using its default wrap size.
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                )

                                // Applies theming once at creation. The update lambda below
                                // applies it again when the theme or background colour changes.
                                applyKloxTheming(this, theme.isDark, bgArgb)

                                webViewClient = object : WebViewClient() {
                                    // Returning false lets the WebView load every navigated link
                                    // itself, including links to other hosts, rather than handing
                                    // the URL to another app.
                                    override fun shouldOverrideUrlLoading(
                                        view: WebView,
                                        request: WebResourceRequest,
                                    ): Boolean = false

                                    // Runs after each finished page, including reloads from the
                                    // refresh button. It only hides the view-model bar; the inline
                                    // bar follows progressState instead.
                                    override fun onPageFinished(view: WebView, url: String) {
                                        viewModel.hideProgressBar()
                                        super.onPageFinished(view, url)
                                    }
                                }

                                webChromeClient = object : WebChromeClient() {
                                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                                        // Maps the integer percent from 0 to 100 onto 0f to 1f.
                                        // For example, 75 becomes 0.75.
                                        progressState.floatValue = newProgress / 100f
                                    }
                                }

                                // Turns on scripts and DOM storage for the loaded page, and allows
                                // pinch or control zoom.
                                settings.javaScriptEnabled = true
                                settings.domStorageEnabled = true
                                settings.setSupportZoom(true)

                                // Starts the first load here. Any later loads come from the
                                // top-bar refresh action through webViewState.
                                loadUrl(url)

                                // Stash the handle so the top-bar refresh
                                // callback can call `loadUrl` directly.
                                webViewState.value = this
                            }
                        }
                    },
                    update = remember(theme, bgArgb) {
                        { webView: WebView -> applyKloxTheming(webView, theme.isDark, bgArgb) }
                    },
                )
            },
        )
    }
}
