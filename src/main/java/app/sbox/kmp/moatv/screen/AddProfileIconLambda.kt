/*
 * Draws the person-add icon at 28 dp in the muted white text colour. ProfilesComposables exposes
 * it as a composable lambda.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAddAlt1
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors

internal object AddProfileIconLambda {
    @Composable
    operator fun invoke() {
            // The content description lets screen readers announce the icon as Add Profile.
            Icon(
                        Icons.Default.PersonAddAlt1,
                        contentDescription = "Add Profile",
                        modifier = Modifier.size(28.dp),
                        tint = AppColors.textWhiteMuted
                    )
        }
}
