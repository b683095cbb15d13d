/*
 * Plays a confetti Lottie animation chosen by screen orientation, fires a long-press haptic
 * shortly after it appears, and ties a context-based disposable to the composable's lifetime.
 */
package io.tormera.sdk

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlinx.coroutines.delay

@Composable
fun ConfettiAnimation(modifier: Modifier) {
    // The composition loads asynchronously, and until it is ready it is null and LottieAnimation
    // draws nothing.
    val composition by
        rememberLottieComposition(
            spec =
                LottieCompositionSpec.RawRes(
                    if (isLandscape()) R.raw.confetti_landscape else R.raw.confetti
                )
        )

    val haptic = LocalHapticFeedback.current
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the composable enters composition, and the 300
        // ms wait is cancelled if the composable leaves first.
        delay(300)
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
    val context = LocalContext.current
    DisposableEffect(Unit) {
        // The returned disposable is disposed when the composable leaves composition.
        ContextCacheDisposable(context)
    }

    LottieAnimation(
        modifier = modifier,
        composition = composition,
        speed = 1.5f,
        contentScale = ContentScale.Crop,
    )
}
