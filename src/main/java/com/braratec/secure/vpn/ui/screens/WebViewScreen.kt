/*
 * Shows a web page inside a themed scaffold with a top bar and a load-progress bar, and sends back
 * presses either through the page's own history or to a screen chosen by the from string.
 * WebViewScreen holds the WebView reference and the load fraction as Compose state. CustomWebView
 * builds the WebView once, reports page start and finish to the view model's progress indicator,
 * and reports load percentage back to the screen. It then hands the view back through onCreated so
 * the back handler can query its history.
 */
package com.braratec.secure.vpn.ui.screens

import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings
import com.braratec.secure.vpn.ui.composables.klox.KloxProgressBar
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.AboutUsScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.NotificationScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.SplashScreenDestination
import com.braratec.secure.vpn.ui.theme.LocalKloxTheme
import com.braratec.secure.vpn.ui.util.applyKloxTheming
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

@RootNavGraph
@Composable
fun WebViewScreen(
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
    title: String,
    url: String,
    from: String,
) {
    val context = LocalContext.current
    // Remembered so the value stays fixed across recompositions; it serves only as the
    // DisposableEffect key, so the dispose block runs once, when the screen leaves composition.
    val startTime = remember { System.nanoTime() }
    // Runs once on first composition, showing the indicator before the WebView has reported any
    // page start.
    LaunchedEffect(Unit) {
        viewModel.showProgressBar()
    }

    // Hides the indicator on exit so it is not left showing when the screen closes mid-load.
    DisposableEffect(startTime) {
        onDispose {
            viewModel.hideProgressBar()
        }
    }

    // Stays null until CustomWebView's factory calls onCreated; while null, onBackPressed goes
    // straight to onBack.
    var webView by remember { mutableStateOf<WebView?>(null) }
    // Fraction from 0 to 1 set by onProgressChanged, for example 45 becomes 0.45.
    var progress by remember { mutableStateOf(0f) }

    // from must match one of these exact strings; any other value, empty included, leads to
    // SplashScreenDestination. Each branch navigates to a destination rather than popping the back
    // stack.
    val onBack: () -> Unit = {
        when (from) {
            "DashboardScreen" -> navigator.navigate(DashboardScreenDestination)
            "AboutUsScreen" -> navigator.navigate(AboutUsScreenDestination)
            "NotificationScreen" -> navigator.navigate(NotificationScreenDestination)
            else -> navigator.navigate(SplashScreenDestination)
        }
    }

    // Steps back in the web history first, otherwise leaves to the screen given by from.
    val onBackPressed: () -> Unit = {
        webView?.let {
            if (it.canGoBack()) {
                it.goBack()
            } else {
                onBack()
            }
        } ?: onBack()
    }

    // Routes the system back gesture through the same path as the top bar arrow.
    BackHandler(enabled = true) {
        onBackPressed()
    }

    ProvideStrings(language, LocalStrings) {
        KloxScreenScaffold(
            topBar = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    KloxTopBar(
                        title = title,
                        onBack = { onBackPressed() }
                    )

                    // The bar appears only strictly between 0 and 1, so it is hidden before the
                    // first report and once a page reaches 100.
                    if (progress > 0f && progress < 1f) {
                        KloxProgressBar(
                            progress = { progress },
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            }
        ) {
            // weight(1f) gives the web view the space left under the top bar.
            CustomWebView(
                url = url,
                isLoading = { loading ->
                    if (loading) {
                        viewModel.showProgressBar()
                    } else {
                        viewModel.hideProgressBar()
                    }
                },
                onProgress = { p -> progress = p },
                onCreated = { wv -> webView = wv },
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
fun CustomWebView(
    url: String,
    isLoading: (Boolean) -> Unit,
    onProgress: (Float) -> Unit,
    onCreated: (WebView) -> Unit,
    modifier: Modifier = Modifier
) {
    // bgArgb themes the WebView itself, while bg paints the Compose background behind it.
    val kloxTheme = LocalKloxTheme.current
    val bgArgb = kloxTheme.colors.bg.toArgb()
    val bg = kloxTheme.colors.bg

    // The factory runs once, so client setup and loadUrl happen once; update only reapplies
    // theming on recomposition, so a later change of url does not reload the page.
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                applyKloxTheming(this, kloxTheme.isDark, bgArgb)
                val client = object : WebViewClient() {
                    override fun onPageStarted(
                        view: WebView,
                        url: String,
                        favicon: android.graphics.Bitmap?
                    ) {
                        super.onPageStarted(view, url, favicon)
                        // Fires for every navigation, including links followed inside the page, so
                        // the indicator toggles on each one.
                        isLoading(true)
                    }

                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        isLoading(false)
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView,
                        request: android.webkit.WebResourceRequest
                    ): Boolean {
                        // Returning false lets this WebView load every link itself instead of
                        // passing it elsewhere.
                        return false
                    }
                }
                webViewClient = client

                webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        // newProgress runs from 0 to 100, so dividing by 100f yields the fraction
                        // the screen expects.
                        onProgress(newProgress / 100f)
                    }
                }

                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.setSupportZoom(true)

                loadUrl(url)
                // Called after loadUrl, giving the screen the same instance its back handler
                // checks with canGoBack.
                onCreated(this)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .background(bg),
        update = { wv ->
            applyKloxTheming(wv, kloxTheme.isDark, bgArgb)
        }
    )
}
