package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.theme.AppColors
import com.a.a.b.c
import com.a.a.d.a.n
import com.a.a.d.a.q

internal object ContentDetailsStyledLambdaB {
    @Composable
    fun c.drawStyledContentB() {
        // Same two colors as variant A. The three extra arguments replace n's defaults, so changes
        // here do not reach variant A.
        b(q(n(
            nodeColor = AppColors.accentGreen,
            cursorColor = AppColors.textWhiteMuted.copy(alpha = 0.5f),
            cornerRadiusPercent = 0.65f,
            heightFraction = 20f,
            borderWidthDp = 500
        )))
    }
}
