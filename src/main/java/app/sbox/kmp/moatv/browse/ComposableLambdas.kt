package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each lambda is created once, so every caller gets the same instance on every recomposition.
 */
internal object ComposableLambdas {
    val composableFirst: @Composable RowScope.() -> Unit = { with(ProfilesHeaderText) { Content() } }
    /**
     * The title, header and footer entries all render the same profilesLabel text.
     */
    val composableSecond: @Composable RowScope.() -> Unit = { with(ProfilesTitleLabel) { composeTitleLabel() } }
    val composableThird: @Composable RowScope.() -> Unit = { with(ProfilesHeaderLabel) { composeHeaderLabel() } }
    val composableFourth: @Composable () -> Unit = { ProfilesActionButton1.Content() }
    val composableFifth: @Composable RowScope.() -> Unit = { with(ProfilesSectionText) { Content() } }
    val composableSixth: @Composable RowScope.() -> Unit = { with(ProfilesLabelText) { Content() } }
    val composableSeventh: @Composable () -> Unit = { ProfilesActionButton2.Content() }
    val composableEighth: @Composable RowScope.() -> Unit = { with(ProfilesFooterLabel) { composeFooterLabel() } }
    val composableNinth: @Composable () -> Unit = { ProfilesActionButton3.Content() }
}
