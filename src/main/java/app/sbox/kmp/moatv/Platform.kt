package app.sbox.kmp.moatv

import androidx.compose.runtime.Composable

interface Platform {
    /**
     * Composable, so callers must be inside a composition.
     */
    @Composable
    fun isLandscape(): Boolean

    /** True on a tablet, whose side menu takes the large width. */
    fun isTablet(): Boolean
}
