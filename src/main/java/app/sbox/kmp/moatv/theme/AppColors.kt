/*
 * Central palette of Compose colors used by the theme and screens; each value is an ARGB hex
 * literal whose top byte is alpha.
 */
package app.sbox.kmp.moatv.theme

import androidx.compose.ui.graphics.Color

object AppColors {

    val primaryPurple = Color(0xFFBB86FC)

    private val primaryPurpleDark = Color(0xFF6200EE)

    private val primaryPurpleDarker = Color(0xFF3700B3)

    /**
     * Serves as the secondary color of MoaTVTheme's dark palette.
     */
    val accentTeal = Color(0xFF03DAC5)

    private val surfaceLavender = Color(0xFFD0BCFF)

    private val surfaceGray = Color(0xFFCCC2DC)

    private val surfaceLight = Color(0xFFEFB8C8)

    /**
     * MoaTVTheme sets this as the system bar color.
     */
    val backgroundDark = Color(0xFF272727)

    /**
     * White at 78% opacity; the dark palette uses it for both primary and primaryVariant.
     */
    val textWhiteMuted = Color.White.copy(0.78f)

    /**
     * Alpha byte 0xB0 is 176 of 255, so this is about 69% opaque black.
     */
    val overlayDark = Color(0xB0000000)

    val pureWhite = Color(0xFFFFFFFF)

    /**
     * Same value as overlayDark but private to this object.
     */
    private val overlayDarkAlt = Color(0xB0000000)

    val borderDark = Color(0xFF263238)

    private val shadowTint = Color(0x80FEAB91)

    private val dividerTint = Color(0x7F616161)

    val errorRed = Color(0xFFCC0001)

    val accentTealDark = Color(0xFF01796B)

    /**
     * Text color of the back button label.
     */
    val infoBlue = Color(0xFF5A6CF3)

    private val highlightYellow = Color(0xFFFFD600)

    val accentOrange = Color(0xFFFF6D00)

    private val scrimGray = Color(0x60000000)

    val transparentBlack = Color(0x80000000)

    val overlayMid = Color(0xA0000000)

    /**
     * Alpha 0xD0 is 208 of 255, about 82% opaque, while overlayMid's 0xA0 is about 63%.
     */
    val overlayStrong = Color(0xD0000000)

    val accentGray = Color(0xFF757575)

    val pureRed = Color(0xFFFF0000)

    val pureWhiteOpaque = Color(0xFFFFFFFF)

    val accentPurpleDark = Color(0xFF423460)

    private val chipGray = Color(0xFF7E7E7E)

    val accentLightGreen = Color(0xFF46D369)

    val tabDark = Color(0xFF292F36)

    val tabMid = Color(0xFF58009C)

    val accentMagenta = Color(0xFFC804A1)

    val accentCyanDark = Color(0xFF01819C)

    private val highlightPale = Color(0xFFF3A397)

    private val highlightLime = Color(0xFFDCE775)
}
