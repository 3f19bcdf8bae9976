package app.sbox.kmp.moatv.theme

import androidx.compose.ui.graphics.Color

/**
 * Colors are 0xAARRGGBB with alpha in the top byte, so 0xB0 gives 176/255, about 69% opacity.
 */
object AppColors {

    val primaryBlue = Color(0xFFBB86FC)

    private val primaryBlueDark = Color(0xFF6200EE)

    private val primaryBlueLight = Color(0xFF3700B3)

    val accentBlue = Color(0xFF03DAC5)

    private val surfaceWhite = Color(0xFFD0BCFF)

    private val surfaceGray = Color(0xFFCCC2DC)

    private val surfaceLight = Color(0xFFEFB8C8)

    /**
     * MoaTVTheme sets this as the system bar color.
     */
    val accentGreen = Color(0xFF272727)

    /**
     * White at 78% alpha; the dark palette uses it as primary and primaryVariant.
     */
    val textWhiteMuted = Color.White.copy(0.78f)

    val overlayDark = Color(0xB0000000)

    val pureWhite = Color(0xFFFFFFFF)

    private val overlayDarkAlt = Color(0xB0000000)

    val borderDark = Color(0xFF263238)

    private val shadowTint = Color(0x80FEAB91)

    private val dividerTint = Color(0x7F616161)

    val errorRed = Color(0xFFCC0001)

    val warningOrange = Color(0xFF01796B)

    val infoCyan = Color(0xFF5A6CF3)

    private val highlightYellow = Color(0xFFFFD600)

    val errorRedSoft = Color(0xFFFF6D00)

    private val scrimGray = Color(0x60000000)

    val transparentBlack = Color(0x80000000)

    /**
     * Overlay alphas rise from 0x80 (50%) here to 0xA0 (63%) and then 0xD0 (82%).
     */
    val overlayMid = Color(0xA0000000)

    val overlayStrong = Color(0xD0000000)

    val accentTeal = Color(0xFF757575)

    val pureRed = Color(0xFFFF0000)

    val pureWhiteOpaque = Color(0xFFFFFFFF)

    val gradientStart = Color(0xFF423460)

    private val chipBlue = Color(0xFF7E7E7E)

    val accentCyan = Color(0xFF46D369)

    val tabDark = Color(0xFF292F36)

    val tabMid = Color(0xFF58009C)

    val ratingGold = Color(0xFFC804A1)

    val accentGreenDark = Color(0xFF01819C)

    private val highlightPale = Color(0xFFF3A397)

    private val highlightRose = Color(0xFFDCE775)
}
