package app.sbox.kmp.shared.ui.theme

import androidx.compose.material.Typography
import androidx.compose.runtime.Composable

/**
 * The app's text styles: Material's defaults; the screens size their text through
 * TextStyles.scaledSp.
 */
@Composable
fun appTypography(): Typography = Typography()
