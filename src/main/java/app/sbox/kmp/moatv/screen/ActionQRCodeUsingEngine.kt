package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws [data] as a QR code of [size], black modules on white; "Rounded" draws the modules with
 * rounded corners. A click calls [onClick].
 */
@Composable
fun ActionQRCodeUsingEngine(
    shapeType: String,
    data: String,
    size: Dp,
    onClick: () -> Unit,
) {
    // One matrix cell per module, with the standard four-module quiet zone around it.
    val matrix: BitMatrix = remember(data) {
        QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 4))
    }
    val rounded = shapeType.equals("Rounded", ignoreCase = true)
    Canvas(modifier = Modifier.size(size).clickable { onClick() }) {
        drawRect(Color.White)
        val cell = this.size.minDimension / matrix.width
        val corner = if (rounded) CornerRadius(cell / 3, cell / 3) else CornerRadius.Zero
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix[x, y]) {
                    drawRoundRect(Color.Black, Offset(x * cell, y * cell), Size(cell, cell), corner)
                }
            }
        }
    }
}
