/*
 * Supplies two composables for profile cards. One is a Coil failure slot that falls back to the
 * noImageProfile drawable rather than the noImage used by the banner, event and poster cards. The
 * other is a standalone delete icon. Neither lambda takes outside state, so both can be passed
 * wherever a composable of the matching shape is expected.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.noImageProfile
import com.skydoves.landscapist.coil3.CoilImageState
import org.jetbrains.compose.resources.painterResource

/**
 * Both members are vals created once with the object, so every caller shares the same lambda
 * instances.
 */
internal object ProfileCardLambdas {
    /**
     * The Failure state is ignored. As on the other cards, Crop fills the box and the corners are
     * clipped to 8 dp.
     */
    val composable: @Composable BoxScope.(CoilImageState.Failure) -> Unit = {
        Image(
            painter = painterResource(Res.drawable.noImageProfile),
            contentDescription = "no image",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(8.dp))
        )
    }

    /**
     * The icon takes no arguments and sets no tint, so its colour comes from Icon's default, the
     * surrounding LocalContentColor. It is drawn at 30 dp, larger than the 20 dp EPG arrow, and
     * its contentDescription gives accessibility services a label.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.DeleteForever,
            contentDescription = "Delete Icon",
            modifier = Modifier.size(30.dp)
        )
    }
}
