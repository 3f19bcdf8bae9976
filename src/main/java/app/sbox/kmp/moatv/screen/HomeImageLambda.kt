/*
 * Draws the bundled default icon at a fixed 32dp size, as the content shown inside a box when a
 * Coil image load reaches its failure state.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.defaultIcon
import com.skydoves.landscapist.coil3.CoilImageState
import org.jetbrains.compose.resources.painterResource

internal object HomeImageLambda {
    @Composable
    fun renderImage(scope: BoxScope, item: CoilImageState.Failure) {
        Image(
            painter = painterResource(Res.drawable.defaultIcon),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
    }
}
