// Stand-in for Landscapist (com.skydoves.landscapist), which serves no desktop artifact: the image
// options, the image component with its plugins, and the shimmer plugin that CoilImage draws
// while an image loads. The shimmer is drawn as a plain box in its base colour.
package com.skydoves.landscapist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale

class ImageOptions(val contentScale: ContentScale = ContentScale.Crop)

/** Settings of the loading shimmer; the parameter names are the ones its callers use. Only its base colour is drawn. */
class Shimmer(
    val nodeColor: Color,
    cursorColor: Color,
    cornerRadiusPercent: Float = 0.5f,
    heightFraction: Float = 20f,
    borderWidthDp: Int = 650,
)

class ShimmerPlugin(val shimmer: Shimmer) {

    @Composable
    fun BoxScope.Draw() {
        Box(Modifier.matchParentSize().background(shimmer.nodeColor))
    }
}

class ImagePluginComponent {
    val plugins = mutableListOf<ShimmerPlugin>()

    fun add(plugin: ShimmerPlugin): ImagePluginComponent {
        plugins.add(plugin)
        return this
    }
}

@Composable
fun rememberImageComponent(block: @Composable ImagePluginComponent.() -> Unit): ImagePluginComponent {
    val component = ImagePluginComponent()
    component.block()
    return component
}
