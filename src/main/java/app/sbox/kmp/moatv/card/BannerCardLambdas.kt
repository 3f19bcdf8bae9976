/*
 * Holds a single failure slot for banner card images loaded through Landscapist's Coil
 * integration. When a load ends in CoilImageState.Failure, this lambda draws the bundled noImage
 * drawable instead. It is a BoxScope extension, so it draws inside the box the image component
 * provides.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.noImage
import com.skydoves.landscapist.coil3.CoilImageState
import org.jetbrains.compose.resources.painterResource

/**
 * Every banner card drawn through this lambda shows the shared no-image placeholder. The Failure
 * argument is never read.
 */
internal object BannerCardLambdas {
    /**
     * Crop scales the placeholder to cover the whole box. fillMaxSize takes the full bounds, and
     * the 8 dp clip rounds them.
     */
    val composable: @Composable BoxScope.(CoilImageState.Failure) -> Unit = {
        Image(
            painter = painterResource(Res.drawable.noImage),
            contentDescription = "no image",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(8.dp))
        )
    }
}
