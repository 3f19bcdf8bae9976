// Stand-in for the maker's common UI library (com.sbox.common.ui): the player's loading spinner,
// shown while the player reports that it is loading.
package com.sbox.common.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

object LoadingIndicator {
    /** Set by the player while it opens or buffers a stream. */
    var isLoading by mutableStateOf(false)

    @Composable
    operator fun invoke() {
        if (!isLoading) return
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color.White)
        }
    }
}
