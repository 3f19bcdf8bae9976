package app.sbox.kmp.moatv

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import com.sbox.common.utils.CardDimensions
import io.github.aakira.napier.Napier

/**
 * Root measure policy.
 *
 * Takes the maximum available size, passes it in dp to [CardDimensions],
 * measures every child with the incoming constraints and stacks them
 * top to bottom.
 */
internal object ColumnMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val width = constraints.maxWidth
        val height = constraints.maxHeight
        Napier.d("Width: $width, height: $height", tag = "app")
        // Updated on every measure pass and before children are measured, so children see the
        // current screen size.
        CardDimensions.updateScreenSize(width.toDp(), height.toDp())
        val placeables = measurables.map { it.measure(constraints) }
        // Requires bounded constraints, since the layout always takes the full max size.
        return layout(width, height) {
            placeChildrenVertically(placeables, this)
        }
    }

    private fun placeChildrenVertically(
        places: List<Placeable>,
        placementScope: Placeable.PlacementScope,
    ) {
        // Children 100 and 50 px tall land at y 0 and 100.
        var yOffset = 0
        for (place in places) {
            with(placementScope) { place.placeRelative(0, yOffset) }
            yOffset += place.height
        }
    }
}
