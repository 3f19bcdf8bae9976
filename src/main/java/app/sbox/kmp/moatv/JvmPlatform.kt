/*
 * Desktop Platform: landscape follows the shared CardDimensions.isLandscape value, and a desktop
 * is never treated as a tablet.
 */
package app.sbox.kmp.moatv

import androidx.compose.runtime.Composable

import com.sbox.common.utils.CardDimensions

class JVMPlatform : Platform {
    private val name: String = "Java ${System.getProperty("java.version")}"

    @Composable
    override fun isLandscape(): Boolean {
        return CardDimensions.isLandscape.value
    }

    // A desktop window is not a tablet.
    override fun isTablet(): Boolean = false
}
