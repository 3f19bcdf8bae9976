package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.theme.AppColors
import com.a.a.b.c
import com.a.a.d.a.n
import com.a.a.d.a.q

internal object ContentDetailsStyledLambdaA {
    @Composable
    fun c.drawStyledContentA() {
        // The cursor takes the muted text color at half alpha, so it is fainter than the green
        // nodes.
        b(q(n(
            nodeColor = AppColors.accentGreen,
            cursorColor = AppColors.textWhiteMuted.copy(alpha = 0.5f)
        )))
    }
}
