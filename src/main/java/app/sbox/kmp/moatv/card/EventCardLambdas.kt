/*
 * Provides the failure slot for event card images loaded through Landscapist's Coil integration.
 * When a load ends in CoilImageState.Failure, it draws the shared noImage drawable. Because it is
 * a BoxScope extension, it draws inside the image component's box.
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
 * Every event card drawn through this lambda shows the shared no-image placeholder. The Failure
 * argument is never read.
 */
internal object EventCardLambdas {
    /**
     * Crop covers the whole box without letterboxing, fillMaxSize takes the full bounds, and the
     * clip rounds the corners to 8 dp.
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
