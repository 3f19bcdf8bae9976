/*
 * Shows the value stored under "details" in the dialog state's config as one muted white line of
 * text in a lazy list.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.ui.StyledText
import com.sbox.common.utils.TextStyles

class AppInfoItem(private val state: AppInfoState){

    /**
     * Because Content extends LazyItemScope, it must be called from inside an item block of a lazy
     * list.
     */
    @Composable
    fun LazyItemScope.Content() {
        StyledText(
            state.config.get("details").asString(""),
            color = AppColors.textWhiteMuted,
            fontSize = TextStyles.scaledSp(15),
            fontWeight = FontWeight.Medium
        )
    }

}
