/*
 * Builds themed Compose buttons. LoadingButton wraps a Material Button around a constraint-layout
 * content block and hands it two infinite pulse animations; the Medium, Large and AnimatedProgress
 * variants only fix its colors, shape and sizes through accentColor and onAccentColor. Both icon
 * buttons share one interaction source between an outer clickable box and an inner IconButton, so
 * a press launched from the box reaches the inner button's ripple. AnimatedIconButton stays
 * disabled until a pausable timed progress reaches 1. Its pause and resume depend on remembered
 * start and elapsed times surviving changes of running.
 */
package io.tormera.sdk

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.material.RippleConfiguration
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.constraintlayout.compose.ConstraintLayout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import java.util.Date

@Composable
fun LoadingButton(modifier: Modifier, onClick: () -> Unit, compact: Boolean = false, text: String, accentColor: Color, onAccentColor: Color, pill: Boolean = false, textSize: TextUnit? = null, spacing: Dp = 10.dp, count: Int? = null, loading: Boolean = false) {
    val tablet = isTablet()
    // An explicit textSize always wins; otherwise a tablet gets 20.sp and anything else 17.sp.
    val resolvedTextSize = textSize ?: (if (tablet) 20.sp else 17.sp)

    // The Int overload of RoundedCornerShape is a percentage, so 100 rounds each end fully into a
    // pill; otherwise the corners are a fixed 6.dp.
    val radius = if (pill) RoundedCornerShape(100)
    else RoundedCornerShape(6.dp)

    val infiniteTransition = rememberInfiniteTransition()
    // Both pulse animations use the same tween: a 300 ms delay, then 900 ms, restarting each
    // cycle. Scale and alpha therefore stay at the same fraction, e.g. scale 1.2 while alpha is
    // 0.3, halfway through, so the pulse grows as it fades.
    val pulseScale = infiniteTransition.animateFloat(
                    initialValue = 0.6f,
                    targetValue = 1.8f,
                    animationSpec = infiniteRepeatable<Float>(animation = tween(durationMillis = 900, delayMillis = 300, easing = LinearOutSlowInEasing)))
    val pulseAlpha = infiniteTransition.animateFloat(
                    initialValue = 0.6f,
                    targetValue = 0f,
                    animationSpec = infiniteRepeatable<Float>(animation = tween(durationMillis = 900, delayMillis = 300, easing = LinearOutSlowInEasing)))

                    CompositionLocalProvider() {
                        val defaultPadding = ButtonDefaults.ContentPadding
                        val defaultTop = defaultPadding.calculateTopPadding()
                        val defaultEnd = defaultPadding.calculateEndPadding(LayoutDirection.Ltr)
                        // A count badge is shown only on a non-compact button with a count above
                        // one. For example, count = 3 shows it, while count = 1, null or compact =
                        // true does not.
                        val hasCount = compact == false && count != null && count > 1
                        // With a badge the horizontal padding drops to 0.dp. Otherwise it reuses
                        // the default end padding on both sides, and the vertical padding always
                        // keeps the default top value.
                        val buttonContentPadding = PaddingValues(horizontal = if (hasCount) 0.dp else defaultEnd, vertical = defaultTop)
                        val buttonColors = ButtonDefaults.buttonColors(backgroundColor = accentColor)
                        androidx.compose.material.Button(
                            onClick = onClick,
                            modifier = modifier,
                            shape = radius,
                            colors = buttonColors,
                            contentPadding = buttonContentPadding
                        ) {
            // Arguments are positional: pulseScale becomes progressState, pulseAlpha becomes
            // visibilityState, tablet becomes large and compact becomes accent. Reordering either
            // signature silently rebinds them.
            LoadingButtonContent(hasCount, count, loading, pulseScale, pulseAlpha, tablet, compact, spacing, resolvedTextSize, text, onAccentColor)
        }
    }
}

/** The button's text (or its spinner while [loading]) and, with [showCount], the pulsing count badge. */
@Composable
fun LoadingButtonContent(showCount: Boolean, count: Int?, loading: Boolean, progressState: State<Float>, visibilityState: State<Float>, large: Boolean, accent: Boolean, padding: Dp, textSize: TextUnit, text: String, textColor: Color) {
    ConstraintLayout {
        LoadingOverlayContent(this, 0, {}, showCount, count, accent, progressState, visibilityState, large, loading, padding, textSize, text, textColor, 0)(currentComposer, 0)
    }
}
@Composable
fun MediumTypedButton(modifier: Modifier = Modifier, onClick: () -> Unit, compact: Boolean = false, text: String, type: PositionType) {
    val tablet = isTablet()
    // Square-cornered preset with no spacing, 26.sp on tablets and 20.sp otherwise. It passes no
    // count or loading, so the defaults leave out both the badge and the loading state.
    LoadingButton(modifier = modifier, onClick = onClick, compact = compact, text = text, accentColor = accentColor(type), onAccentColor = onAccentColor(type), pill = false, textSize = (if (tablet) 26 else 20).sp, spacing = 0.dp)
}
@Composable
fun LargeTypedButton(modifier: Modifier = Modifier, onClick: () -> Unit, compact: Boolean = false, text: String, type: PositionType) {
    val tablet = isTablet()
    // Pill-shaped preset with 2.dp spacing, 35.sp on tablets and 22.sp otherwise. Like the medium
    // preset, it never shows a badge or the loading state.
    LoadingButton(modifier = modifier, onClick = onClick, compact = compact, text = text, accentColor = accentColor(type), onAccentColor = onAccentColor(type), pill = true, textSize = (if (tablet) 35 else 22).sp, spacing = 2.dp)
}

@Composable
fun AnimatedProgressButton(modifier: Modifier = Modifier, onClick: () -> Unit, compact: Boolean = false, text: String, type: PositionType, count: Int? = null, loading: Boolean = false) {
    // Keeps LoadingButton's default text size and 10.dp spacing. It is the only preset here that
    // forwards count and loading.
    LoadingButton(modifier = modifier, onClick = onClick, compact = compact, text = text, accentColor = accentColor(type), onAccentColor = onAccentColor(type), count = count, loading = loading)
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ClippedIconButton(modifier: Modifier? = Modifier, onClick: () -> Unit, iconRes: Int) {
    // The same source is given to the outer clickable's coroutine and to the IconButton, so
    // interactions emitted by the coroutine reach the IconButton's indication.
    val interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    val scope = rememberCoroutineScope()
    val tablet = isTablet()
    val controlSize = if(tablet){60.dp} else {40.dp}
    // A null modifier falls back to an empty Modifier before sizing, giving 60.dp on tablets and
    // 40.dp otherwise.
    val buttonModifier = (modifier ?: Modifier).size(controlSize).clickable {
                    scope.launch {
                        PressFeedbackCoroutine(interactionSource = interactionSource, onClick = onClick).run()
                    }
                }
    Box(modifier = buttonModifier, contentAlignment = Alignment.Center) {
        CompositionLocalProvider(LocalRippleConfiguration provides RippleConfiguration()) {
            IconButton(onClick = onClick, modifier = Modifier.clip(RoundedCornerShape(100)), interactionSource = interactionSource) {
                PaddedResourceImageContent(iconRes)()
            }
        }
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AnimatedIconButton(modifier: Modifier = Modifier, iconRes: Int, durationMs: Int, delayMs: Int = 0, running: Boolean = true, onClick: () -> Unit) {
    // Becomes true once progress reaches 1 and is never reset within this composition.
    val isEnabled = remember { mutableStateOf(false) }
    val startTime = remember { mutableStateOf(0L) }
    // Milliseconds already run before the latest pause, accumulated across pauses so a resume
    // animates only what is left.
    val elapsedMs = remember { mutableStateOf(0) }
    val progress = remember { mutableStateOf(0.0f) }
    // Keyed on running, so each pause or resume creates a fresh Animatable that starts from the
    // last recorded progress instead of from zero.
    val animatedValue = remember(running) { Animatable(progress.value) }
    // Changing running cancels the previous effect, which stops an in-flight animateTo when
    // pausing.
    LaunchedEffect(running) {
        if (running) {
            // Wall-clock start of this running period, read back when the next pause adds to
            // elapsedMs.
            startTime.value = Date().getTime()
            // Only the part of the duration not yet elapsed is animated
            val remaining = if (durationMs > elapsedMs.value) durationMs - elapsedMs.value else 0
            animatedValue.animateTo(1.0f, tween(durationMillis = remaining, delayMillis = delayMs, easing = LinearEasing)) {
                progress.value = value
            }
        } else {
            // After a running period, adds its wall-clock length. Example: with durationMs =
            // 10000, a pause after 4000 ms stores 4000, and the resume animates the remaining 6000
            // ms from about 0.4.
            elapsedMs.value = elapsedMs.value + (Date().getTime() - startTime.value).toInt()
        }
    }
    // Checked during composition on every recomposition that reads progress, so the button enables
    // as soon as the animation writes 1.0.
    if(progress.value >= 1.0f) isEnabled.value = true
    val interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    val scope = rememberCoroutineScope()
    val tablet = isTablet()
    val buttonSize = if(tablet){60.dp} else {38.dp}
    val trackSize = if(tablet){4.dp} else {2.dp}
    val trackInset = if(tablet){5.dp} else {3.dp}
    // The click launches PressAndReleaseEffect with the enabled state itself rather than its
    // current value.
    val buttonModifier = modifier.size(buttonSize).clickable {
                    scope.launch {
                        PressAndReleaseEffect(source = interactionSource, onPressed = onClick, enabled = isEnabled)
                    }
                }
    Box(modifier = buttonModifier, contentAlignment = Alignment.Center) {
        Box(modifier = Modifier.fillMaxSize().padding(trackInset), contentAlignment = Alignment.Center) {
            CompositionLocalProvider(LocalRippleConfiguration provides RippleConfiguration()) {
                // While disabled the icon is drawn at 30% opacity and the IconButton ignores its
                // own clicks.
                IconButton(onClick = onClick, modifier = Modifier.clip(RoundedCornerShape(100)).alpha(if (isEnabled.value) 1.0f else 0.3f), enabled = isEnabled.value, interactionSource = interactionSource) {
                    ResourceImageContent(iconRes)
                }
            }
        }
        // The canvas is visible only while the button is still disabled.
        fadeAnimatedVisibility(!isEnabled.value) {
            val density = LocalDensity.current
            // SpinnerArcDrawer receives the onSurface color, the live Animatable, the track width
            // in pixels and the button size minus the inset in pixels. On a phone those are 2.dp
            // and 35.dp.
            Canvas(modifier = Modifier.padding(trackInset).fillMaxSize(), onDraw = SpinnerArcDrawer(MaterialTheme.colors.onSurface, animatedValue, with(density){trackSize.toPx()}, with(density){(buttonSize-trackInset).toPx()}))
        }
    }
}
/**
 * PRIMARY maps to the theme's primary color and SECONDARY to its secondary color. onAccentColor
 * below returns the matching content color, so text stays paired with its background.
 */
@Composable
fun accentColor(type: PositionType): Color = when (type) {PositionType.PRIMARY -> MaterialTheme.colors.primary
    PositionType.SECONDARY -> MaterialTheme.colors.secondary}
@Composable
fun onAccentColor(type: PositionType): Color = when (type) {PositionType.PRIMARY -> MaterialTheme.colors.onPrimary
    PositionType.SECONDARY -> MaterialTheme.colors.onSecondary}
