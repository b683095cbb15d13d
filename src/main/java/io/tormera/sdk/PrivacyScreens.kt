/*
 * Shows a bottom sheet with the privacy policy text over a transparent backdrop, and reports link
 * taps and dismissal to the caller. showPrivacyDialog creates a transition state that starts at
 * false and targets true, so the sheet animates in on first composition. Tapping the backdrop,
 * dragging down on it, or dragging the sheet runs hide, which sets the target back to false and
 * calls onDismiss. privacyPolicyText attaches the link under the tag "policy" to the policy label
 * only, and ClickableText maps a tap offset back to that annotation.
 */
package io.tormera.sdk

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun showPrivacyDialog(onLinkClick: (String) -> Unit, onDismiss: () -> Unit) {
    // remember keeps one state across recompositions; starting at false and then targeting true is
    // what makes the sheet animate in rather than appear already visible.
    val state = remember { MutableTransitionState(false).apply { targetState = true } }

    // Setting targetState does not suspend, so onDismiss runs right away without waiting for the
    // exit animation to finish.
    val hide = {
        CoroutineScope(Dispatchers.Main).launch {
            // hide the sheet, then report the dismissal
            state.targetState = false
            onDismiss()
        }
    }

    Box(modifier = Modifier.background(Color.Transparent)) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This weighted empty Box takes all height the sheet leaves free and acts as the
            // dismiss area. Only a downward drag step above 30 px dismisses: a step of 12 is
            // ignored, 45 hides, and upward drags (negative delta) never do.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(Color.Transparent)
                    .clickable { hide() }
                    .draggable(
                        state = DraggableState { delta ->
                            if (delta > 30f) hide()
                        },
                        orientation = Orientation.Vertical
                    )
            )
            // Receives the same state that hide sets to false.
            slideAnimatedVisibility(state, modifier = Modifier.fillMaxWidth()) {
                Box(
                    modifier = Modifier
                        .clip(
                            RoundedCornerShape(
                                topStart = 20.dp,
                                topEnd = 20.dp,
                                bottomEnd = 0.dp,
                                bottomStart = 0.dp
                            )
                        )
                        .background(MaterialTheme.colors.background)
                        .draggable(
                            state = DraggableState {
                                // On the sheet itself, any vertical drag step calls hide, whether
                                // up or down and whatever its size.
                                hide()
                            },
                            orientation = Orientation.Vertical
                        )
                ) {
                    privacyPolicyText(Modifier.align(Alignment.Center), onLinkClick)
                }
            }
        }
    }
}

@Composable
fun privacyPolicyText(modifier: Modifier, onLinkClick: (String) -> Unit) {
    val privacyPolicyTextResId = stringResource(R.string.privacy_policy)
    // Only the characters appended between pushStringAnnotation and pop carry the link annotation,
    // so the leading text, the spaces and the trailing text carry none.
    val annotatedString = buildAnnotatedString {
        append(stringResource(R.string.privacy_first))
        append(" ")
        pushStringAnnotation(
            tag = "policy",
            annotation = stringResource(R.string.privacy_policy_link)
        )
        withStyle(style = SpanStyle(color = MaterialTheme.colors.primary)) {
            append(privacyPolicyTextResId)
        }
        pop()
        append(" ")
        append(stringResource(R.string.privacy_last))
    }
    // isTablet is read once, so padding and font size follow the same branch: 40dp padding with
    // 15sp text on tablets, otherwise 20dp with 13sp, each size passed through scaledSp.
    val isTablet = isTablet()

    ClickableText(
        text = annotatedString,
        modifier = modifier.padding(if (isTablet) 40.dp else 20.dp),
        style = TextStyle(
            color = MaterialTheme.colors.onSurface,
            fontSize = if (isTablet) scaledSp(15.sp) else scaledSp(13.sp),
            letterSpacing = responsiveTextSize()
        ),

        onClick = { offset ->
            annotatedString
                .getStringAnnotations("policy", offset, offset)
                .firstOrNull()?.item
                ?.run(onLinkClick)
        }
    )
}
