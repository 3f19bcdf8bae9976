// Stand-in for Landscapist's Coil 3 image (com.skydoves.landscapist.coil3), which serves no
// desktop artifact: loads the image through Coil 3's AsyncImage and shows the loading and failure
// slots while the image is loading or has failed.
package com.skydoves.landscapist.coil3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import coil3.compose.AsyncImage
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.ImagePluginComponent

/**
 * Shows Coil's AsyncImage and, from its callbacks, the loading slot or shimmer plugins while
 * loading and the failure slot after an error; unlike Landscapist, these states carry no image or
 * error.
 */
sealed class CoilImageState {
    object Loading : CoilImageState()

    object Success : CoilImageState()

    object Failure : CoilImageState()
}

@Composable
fun CoilImage(
    imageModel: () -> Any?,
    modifier: Modifier = Modifier,
    component: ImagePluginComponent? = null,
    imageOptions: ImageOptions = ImageOptions(),
    loading: (@Composable BoxScope.(CoilImageState.Loading) -> Unit)? = null,
    failure: (@Composable BoxScope.(CoilImageState.Failure) -> Unit)? = null,
) {
    val model = imageModel()
    var state by remember(model) { mutableStateOf<CoilImageState>(CoilImageState.Loading) }
    Box(modifier) {
        AsyncImage(
            model = model,
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            onLoading = { state = CoilImageState.Loading },
            onSuccess = { state = CoilImageState.Success },
            onError = { state = CoilImageState.Failure },
            contentScale = imageOptions.contentScale,
        )
        when (val current = state) {
            is CoilImageState.Loading ->
                if (loading != null) loading(current) else component?.plugins?.forEach { with(it) { Draw() } }
            is CoilImageState.Failure -> failure?.invoke(this, current)
            is CoilImageState.Success -> Unit
        }
    }
}
