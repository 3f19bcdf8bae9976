/*
 * Shows the license text as a white sheet pinned to the bottom of a full-screen tap layer. Tapping
 * outside the sheet, pressing system back or pressing the close button each call
 * `setVisible(false)` on the shared `LicenseState`. The sheet consumes its own taps so they never
 * reach the outer layer's dismiss handler. `invoke` only forwards to `renderContent`, so an
 * instance can be called like a composable function.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.license_body
import moatv.composeapp.generated.resources.license_title
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.ui.ActionButton
import com.sbox.common.ui.StyledText
import com.sbox.common.utils.TextStyles.scaledSp
import org.jetbrains.compose.resources.stringResource

/**
 * Every way of closing the dialog goes through this one `LicenseState`, so hiding it depends only
 * on that object's visibility flag.
 */
internal class LicenseDialogContent(
    private val dialog: LicenseState
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        renderContent(scope)
    }

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    @Composable
    fun renderContent(scope: AnimatedVisibilityScope) {
        // This outer layer fills the screen and dismisses the dialog on tap; `indication = null`
        // shows no ripple, and `BottomCenter` anchors the sheet to the bottom edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember(::MutableInteractionSource),
                    indication = null,
                    onClick = { dismissDialog(dialog) }
                ),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // While this is composed, the back gesture hides the dialog instead of reaching an
            // outer back handler.
            BackHandler { dismissOnBack(dialog) }

            // Clipping comes before `background`, so the white fill follows the 20dp top corners.
            // The `noOp` clickable consumes taps inside the sheet so they do not fall through to
            // the outer dismiss handler.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(Color.White)
                    .clickable(
                        interactionSource = remember(::MutableInteractionSource),
                        indication = null,
                        onClick = ::noOp
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // The two padding calls stack, so the header gets 16dp on each side, 16dp on top
                // and 8dp below.
                Box(
                    modifier = Modifier.padding(8.dp, 16.dp, 8.dp, 8.dp)
                        .fillMaxWidth()
                        .padding(start = 8.dp, end = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Close button pinned to the start of the row.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ActionButton(
                            onClick = { onCloseClick(dialog) }
                        )
                    }

                    // Because the parent `Box` layers its children, the title sits centered over
                    // the full-width row rather than beside the close button.
                    Text(
                        text = "\ud83d\udcda " + stringResource(Res.string.license_title),
                        color = AppColors.overlayMid,
                        fontSize = scaledSp(20),
                        fontWeight = FontWeight.Bold
                    )
                }

                // `weight(1f)` gives the body the column's remaining height. Scrolling is applied
                // before padding, so the padding scrolls along with the text.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 15.dp, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    StyledText(
                        text = stringResource(Res.string.license_body),
                        modifier = Modifier.fillMaxSize(),
                        color = AppColors.overlayMid
                    )
                }
            }
        }
    }

    /**
     * Handles taps on the outer layer outside the sheet.
     */
    private fun dismissDialog(s: LicenseState) {
        s.setVisible(false)
    }

    /**
     * Handles the system back action from `BackHandler`.
     */
    private fun dismissOnBack(s: LicenseState) {
        s.setVisible(false)
    }

    /**
     * Does nothing; as the sheet's click handler it only consumes the tap.
     */
    private fun noOp() = Unit

    /**
     * Handles the header close button; the effect is the same as the other two dismiss paths.
     */
    private fun onCloseClick(s: LicenseState) {
        s.setVisible(false)
    }
}
