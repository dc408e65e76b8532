/*
 * Builds the About Us screen as a navigation destination: a scaffold with a top bar, then a
 * scrolling column with a fixed description, the app version, optional legal links and one card
 * per credited library. The entry composable wires up back navigation and the review action, then
 * hands the view model and navigator to the private body. The body reads the sign-up response from
 * the view model to decide which legal rows exist. Each legal row opens the web view destination
 * with its label and URL, while the credits come from a static list rendered in declaration order.
 */
package com.braratec.secure.vpn.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Reviews
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings

import com.braratec.secure.vpn.ui.composables.klox.KloxCard
import com.braratec.secure.vpn.ui.composables.klox.KloxNavRow
import com.braratec.secure.vpn.ui.composables.klox.KloxScreenScaffold
import com.braratec.secure.vpn.ui.composables.klox.KloxSectionHeader
import com.braratec.secure.vpn.ui.composables.klox.KloxTopBar
import com.braratec.secure.vpn.ui.composables.klox.KloxValueRow
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.main.MainViewModel
import com.braratec.secure.vpn.ui.screens.destinations.DashboardScreenDestination
import com.braratec.secure.vpn.ui.screens.destinations.WebViewScreenDestination
import com.braratec.secure.vpn.ui.theme.KloxTokens
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * KLOXVPN About Us: app blurb, app version, legal links and open-source credits.
 */
private const val ABOUT_BLURB =
    "At KloxVPN we are dedicated to protecting your online freedom and " +
    "privacy. Our secure, high-speed VPN keeps your data private wherever " +
    "you are. With servers across the globe you get unrestricted access to " +
    "content and a safe, seamless browsing experience. We prioritise " +
    "transparency, user-friendly design and top-notch security."

/**
 * Rendered in this order, one card per entry, so adding an entry here is all it takes to show
 * another credit; the description is shown as plain text, URLs included, and nothing in it is made
 * clickable.
 */
private val CREDITS = listOf(
    Credit(
        "OpenVPN",
        "An open-source VPN solution providing a secure and flexible VPN connection. https://openvpn.net",
        "GNU General Public License v2.0"
    ),
    Credit(
        "WireGuard",
        "A modern, secure and efficient VPN protocol. https://www.wireguard.com",
        "GPL-2.0"
    ),
    Credit(
        "OpenConnect",
        "An open-source VPN client compatible with Cisco AnyConnect and other VPN protocols. " +
                "https://www.infradead.org/openconnect/",
        "GPL-2.0"
    ),
    Credit(
        "OpenSSL",
        "A full-featured toolkit for the SSL and TLS protocols, and a general-purpose " +
                "cryptography library. https://www.openssl.org",
        "OpenSSL License or SSLeay License (dual license)"
    ),
    Credit(
        "Libsodium",
        "A modern library for encryption, decryption, signatures and password hashing. " +
                "https://libsodium.gitbook.io",
        "ISC License"
    ),
    Credit(
        "zlib",
        "A widely used compression library. https://zlib.net",
        "zlib License"
    ),
    Credit(
        "JSON-C",
        "A library for processing JSON data in C. https://github.com/json-c/json-c",
        "MIT License"
    ),
    Credit(
        "SSLCommerz SDK",
        "Integration with the SSLCommerz payment gateway for secure payment processing.",
        "Proprietary"
    ),
    Credit(
        "Cloudflare Speed Test",
        "speed.cloudflare.com measures the speed and consistency of your connection to the internet.",
        "Cloudflare Terms of Service"
    ),
)

/**
 * Value holder for one credit card: the name is shown in semi-bold, followed by the description,
 * with the license on its own line below.
 */
private data class Credit(val name: String, val description: String, val license: String)

@RootNavGraph
@Destination
@Composable
fun AboutUsScreen(
    viewModel: MainViewModel,
    navigator: DestinationsNavigator,
    language: Lyricist<I18nString>,
) {
    // Captured during composition because the review callback runs later, outside composition,
    // where LocalContext cannot be read.
    val context = LocalContext.current

    // Both the system back gesture and the top bar arrow navigate to the dashboard instead of
    // popping the back stack, so each use pushes a new dashboard entry.
    BackHandler {
        navigator.navigate(DashboardScreenDestination)
    }
    // Makes the selected language's strings available to the scaffold and body through
    // LocalStrings.
    ProvideStrings(language, LocalStrings) {
        KloxScreenScaffold(
            topBar = {
                KloxTopBar(
                    title = "About Us",
                    onBack = {
                        navigator.navigate(DashboardScreenDestination)
                    },
                    trailingIcon = Icons.Outlined.Reviews,
                    onTrailing = { viewModel.openReviewDialog(context) },
                )
            },
        ) { AboutUsBody(viewModel, navigator) }
    }
}

@Composable
private fun AboutUsBody(vm: MainViewModel, navigator: DestinationsNavigator) {
    val c = KloxTokens.colors
    // May be null, and then every legal link is dropped and the Legal section is not drawn.
    val signUpResponseData = vm.signUpResponseData
    // Each pair maps a label to a URL, and listOfNotNull drops any row whose URL is null; for
    // example, if only the privacy and terms URLs are present, the list holds two rows, privacy
    // first and terms second.
    val legalRows = listOfNotNull(
        signUpResponseData?.privacyPolicyUrl?.let { "Privacy Policy" to it },
        signUpResponseData?.refundPolicyUrl?.let { "Refund Policy" to it },
        signUpResponseData?.termsAndConditionUrl?.let { "Terms & Conditions" to it },
        signUpResponseData?.disclaimerUrl?.let { "Disclaimer" to it },
    )

    // The whole column scrolls as one; navigationBarsPadding keeps the bottom content clear of the
    // system navigation bar, and spacedBy puts 10dp between every child, headers included.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        KloxCard {
            Text(
                ABOUT_BLURB,
                style = MaterialTheme.typography.bodyMedium,
                color = c.text2,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // A fixed literal that is not read from the build, so it has to be edited by hand to stay
        // in step with the released version.
        KloxValueRow(label = "App version", value = "1.1.1 (7)")

        // The header is skipped when no URL is available, so an empty Legal section never appears.
        if (legalRows.isNotEmpty()) {
            KloxSectionHeader("Legal")
            // Each row navigates to the web view destination with its own label and URL, plus the
            // constant screen name string.
            legalRows.forEach { (label, url) ->
                KloxNavRow(
                    label = label,
                    onClick = {
                        navigator.navigate(
                            WebViewScreenDestination(label, url, "AboutUsScreen"),
                        )
                    },
                )
            }
        }

        // Always shown, unlike the Legal header, because the credits list is static and never
        // empty.
        KloxSectionHeader("Credits")
        Text(
            "This app uses the following open-source libraries and protocols.",
            style = MaterialTheme.typography.bodySmall,
            color = c.text2,
            modifier = Modifier.fillMaxWidth(),
        )
        CREDITS.forEach { credit ->
            KloxCard {
                Text(
                    buildAnnotatedString {
                        // Only the name span is semi-bold; the dash separator and the description
                        // keep the base bodySmall weight.
                        withStyle(SpanStyle(fontWeight = FontWeight.SemiBold)) {
                            append(credit.name)
                        }
                        append(" — ")
                        append(credit.description)
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = c.text2,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Separates the description from the license line, which uses the smaller label
                // style and the third text colour.
                Spacer(Modifier.height(6.dp))
                Text(
                    "License: ${credit.license}",
                    style = MaterialTheme.typography.labelSmall,
                    color = c.text3,
                )
            }
        }

        // Adds extra space at the end so the last credit card does not sit flush against the
        // bottom of the scroll area.
        Spacer(Modifier.height(24.dp))
    }
}
