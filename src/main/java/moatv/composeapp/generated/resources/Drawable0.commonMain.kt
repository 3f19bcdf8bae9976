/*
 * Maps each bundled PNG drawable to a Compose DrawableResource and exposes it as a property on
 * Res.drawable. A private holder object builds each resource through one factory, and public
 * extension properties forward to it, so callers write Res.drawable.logo while the holder stays
 * hidden. Each resource names one file under the drawable folder of the same resources path that
 * Res.readBytes puts before its argument.
 */
@file:OptIn(InternalResourceApi::class)

package moatv.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private object CommonMainDrawable0 {
    /**
     * Builds the id "drawable:" + key and a single ResourceItem with no qualifiers, whose path is
     * the key plus ".png". For example, create("logo") gives id "drawable:logo" and path
     * .../drawable/logo.png. Unlike the string slices, the -1 offset and size leave the whole file
     * to be read.
     */
    private fun create(key: String): DrawableResource =
        DrawableResource("drawable:" + key, setOf(ResourceItem(setOf(), "composeResources/moatv.composeapp.generated.resources/drawable/" + key + ".png", -1, -1)))

    /**
     * by lazy runs create once, on the first read, and every later read returns that same
     * instance.
     */
    val bgMask1: DrawableResource by lazy { create("bgMask1") }
    val bgMask2: DrawableResource by lazy { create("bgMask2") }
    val bgMask3: DrawableResource by lazy { create("bgMask3") }
    val defaultBanner: DrawableResource by lazy { create("defaultBanner") }
    val defaultIcon: DrawableResource by lazy { create("defaultIcon") }
    val logo: DrawableResource by lazy { create("logo") }
    val noImage: DrawableResource by lazy { create("noImage") }
    val noImageProfile: DrawableResource by lazy { create("noImageProfile") }
    val rating12: DrawableResource by lazy { create("rating12") }
    val rating15: DrawableResource by lazy { create("rating15") }
    val rating18: DrawableResource by lazy { create("rating18") }
    val ratingAll: DrawableResource by lazy { create("ratingAll") }
    val waveImage: DrawableResource by lazy { create("waveImage") }
}

public val Res.drawable.bgMask1: DrawableResource
    get() = CommonMainDrawable0.bgMask1

public val Res.drawable.bgMask2: DrawableResource
    get() = CommonMainDrawable0.bgMask2

public val Res.drawable.bgMask3: DrawableResource
    get() = CommonMainDrawable0.bgMask3

public val Res.drawable.defaultBanner: DrawableResource
    get() = CommonMainDrawable0.defaultBanner

public val Res.drawable.defaultIcon: DrawableResource
    get() = CommonMainDrawable0.defaultIcon

public val Res.drawable.logo: DrawableResource
    get() = CommonMainDrawable0.logo

public val Res.drawable.noImage: DrawableResource
    get() = CommonMainDrawable0.noImage

public val Res.drawable.noImageProfile: DrawableResource
    get() = CommonMainDrawable0.noImageProfile

public val Res.drawable.rating12: DrawableResource
    get() = CommonMainDrawable0.rating12

public val Res.drawable.rating15: DrawableResource
    get() = CommonMainDrawable0.rating15

public val Res.drawable.rating18: DrawableResource
    get() = CommonMainDrawable0.rating18

public val Res.drawable.ratingAll: DrawableResource
    get() = CommonMainDrawable0.ratingAll

public val Res.drawable.waveImage: DrawableResource
    get() = CommonMainDrawable0.waveImage
