/*
 * Shared Compose building blocks for the sign-in style screens, all drawn with KloxTokens colours
 * and Material typography. KloxAuthScaffold supplies the Lyricist strings, lays out a scrolling
 * centred column that starts with KloxAuthHero and then the caller's content, and can pin a
 * version line at the bottom. While progressBarState holds true it also draws a loading overlay
 * over everything. The other composables (error text, link, prompt row, "or" divider, icon button)
 * are pieces that callers place inside that content lambda.
 */
package com.braratec.secure.vpn.ui.composables.klox

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import cafe.adriel.lyricist.Lyricist
import cafe.adriel.lyricist.ProvideStrings

import com.braratec.secure.vpn.R
import com.braratec.secure.vpn.ui.i18n.I18nString
import com.braratec.secure.vpn.ui.i18n.LocalStrings
import com.braratec.secure.vpn.ui.theme.KloxRadius
import com.braratec.secure.vpn.ui.theme.KloxTokens

// Обёртка auth-экранов: центрированный вертикальный стек на всю высоту с прокруткой.
// Hero строится из title/subtitle, остальное содержимое задаётся через [content].
// Внизу (опц.) версия приложения, поверх всего — оверлей загрузки по progressBarState.
@Composable
fun KloxAuthScaffold(
    lyricist: Lyricist<I18nString>,
    title: String,
    subtitle: String? = null,
    progressBarState: State<Boolean>? = null,
    progressCancelable: Boolean = false,
    showVersion: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Everything, including the caller's content lambda, is composed inside ProvideStrings, so any
    // LocalStrings lookup in content resolves to this lyricist.
    ProvideStrings(lyricist, LocalStrings) {
        val klox = KloxTokens.colors
        // Box: Column со скроллом и (опц.) версией + оверлей загрузки поверх всего.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(klox.bg),
        ) {
            // The insets padding sits on this outer column so that both the scroll area and the
            // version line stay clear of the system bars. Because the keyboard inset is unioned
            // in, the bottom padding grows to the keyboard's height when it opens.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    // отступы от системных панелей и клавиатуры
                    .windowInsetsPadding(
                        WindowInsets.systemBars.union(WindowInsets.ime),
                    ),
            ) {
                // weight(1f) gives this column whatever height the version text leaves, which
                // keeps the version pinned at the bottom. verticalScroll then lets a form taller
                // than that space scroll. The 14dp spacedBy gap is added between every child,
                // spacers included.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // spacedBy only adds gaps between children, so the hero starts 24 + 14 = 38dp
                    // below the top of the scroll area.
                    Spacer(Modifier.height(24.dp))
                    KloxAuthHero(title = title, subtitle = subtitle)
                    // With the spacing on both sides, this gives 14 + 2 + 14 = 30dp between the
                    // hero and the first content item.
                    Spacer(Modifier.height(2.dp))
                    content()
                    Spacer(Modifier.height(16.dp))
                }
                // When showVersion is false, no Text is composed and the weighted column takes the
                // full height.
                if (showVersion) {
                    Text(
                        text = "Version: 1.1.1 (7)",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 12.dp),
                        color = klox.text3,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // A Box draws later children on top, so declaring the overlay after the Column puts it
            // over the whole screen. Reading .value here makes the overlay appear and disappear as
            // the state changes. A null state never shows it.
            if (progressBarState?.value == true) KloxLoadingOverlay(progressCancelable)
        }
    }
}

/** The app logo over the page title and its optional subtitle, centred. */
@Composable
fun KloxAuthHero(title: String, subtitle: String? = null) {
    val klox = KloxTokens.colors
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null contentDescription marks the logo as decorative, so accessibility services skip
        // it.
        Image(
            painter = painterResource(R.drawable.logo),
            contentDescription = null,
            modifier = Modifier.size(72.dp),
        )
        Text(
            text = title,
            color = klox.text1,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall,
        )
        // Only null hides the subtitle. An empty string still composes a Text and its 8dp gap.
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = klox.text2,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

// Полноэкранный оверлей загрузки: scrim на весь экран и спиннер KloxProgress по центру.
@Composable
private fun KloxLoadingOverlay(cancelable: Boolean) {
    // The scrim fills the whole Box, so it also covers the version line and the inset areas.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim)
            // блокирует тапы вниз только вне cancelable-режима
            .clickable(enabled = !cancelable) {},
        contentAlignment = Alignment.Center,
    ) {
        KloxProgress()
    }
}

// Ошибка уровня формы; при пустом или отсутствующем сообщении ничего не рисует.
@Composable
fun KloxAuthError(message: String?, modifier: Modifier = Modifier.fillMaxWidth()) {
    // isNullOrBlank also hides whitespace-only messages such as "  ". After this return, message
    // is smart-cast to String.
    if (message.isNullOrBlank()) return
    Text(
        text = message,
        modifier = modifier,
        color = MaterialTheme.colorScheme.error,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Accent-coloured tappable text, underlined unless underline is false.
 */
@Composable
fun KloxAuthLink(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    underline: Boolean = true,
) {
    // clickable is chained after the caller's modifier, so any padding the caller passes lies
    // outside the tappable area.
    Text(
        text = text,
        modifier = modifier.clickable(onClick = onClick),
        color = KloxTokens.colors.accent,
        style = MaterialTheme.typography.labelMedium,
        textDecoration = if (underline) TextDecoration.Underline else TextDecoration.None,
    )
}

/**
 * A muted prompt followed by a KloxAuthLink, centred together in one row; only the link text
 * responds to taps.
 */
@Composable
fun KloxAuthPrompt(
    prompt: String,
    linkText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = prompt,
            color = KloxTokens.colors.text2,
            style = MaterialTheme.typography.bodySmall,
        )
        // The 4dp gap separates the prompt from the link text.
        Spacer(Modifier.width(4.dp))
        KloxAuthLink(text = linkText, onClick = onClick)
    }
}

@Composable
fun KloxOrDivider(modifier: Modifier = Modifier.fillMaxWidth()) {
    val klox = KloxTokens.colors
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two weight(1f) lines split the width left over after the label equally, which keeps
        // "or" centred. For example, a 300dp row with a 40dp label gives 130dp per line.
        Spacer(
            Modifier
                .weight(1f)
                .height(1.dp)
                .background(klox.border),
        )
        // The label's 12dp horizontal padding counts toward the width taken from the two lines.
        Text(
            text = "or",
            modifier = Modifier.padding(horizontal = 12.dp),
            color = klox.text3,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(
            Modifier
                .weight(1f)
                .height(1.dp)
                .background(klox.border),
        )
    }
}

/**
 * A fixed 50dp-high, rounded, bordered button that shows the ic_google drawable before its label.
 * The whole row is the tap target.
 */
@Composable
fun KloxGoogleButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    val klox = KloxTokens.colors
    val shape = RoundedCornerShape(KloxRadius.button)
    // The caller's modifier comes first, and the fixed height, background, border and click
    // handler are chained after it, so a caller cannot change the 50dp height through modifier.
    Row(
        modifier = modifier
            .height(50.dp)
            .background(klox.surface, shape)
            .border(1.dp, klox.border, shape)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_google),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        // A 10dp gap separates the 20dp icon from the label. Together with the centred
        // arrangement, the pair stays centred in the button.
        Spacer(Modifier.width(10.dp))
        Text(
            text = text,
            color = klox.text1,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
