// Stand-in for the maker's common UI library (com.sbox.common.ui): the round back/close button
// that starts the top bars of the screens and dialogs.
package com.sbox.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun ActionButton(onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // A white arrow on a dark round back shows on light dialogs and dark players alike; focus
    // lightens the back so the key-driven focus can be seen.
    IconButton(
        onClick = onClick,
        modifier = Modifier.background(if (focused) Color(0xCC1E88E5) else Color(0x66000000), CircleShape),
        interactionSource = interactionSource,
    ) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }
}
