// Stand-in for the maker's common UI library (com.sbox.common.ui): the list picker dialog
// (audio and subtitle tracks, streams, codes, settings options); ItemPicker holds what it shows.
package com.sbox.common.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.sbox.common.json.JsonObject
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

class ItemPicker {
    private val visible = mutableStateOf(false)
    val isVisible: Boolean get() = visible.value

    var title by mutableStateOf("")
        private set
    var items by mutableStateOf<List<Any?>>(emptyList())
        private set
    var selectedIndex by mutableStateOf(-1)
        private set
    /** Colour that dims the screen behind the list; transparent leaves a playing video clear. */
    var color by mutableStateOf(Color(0x99000000))
        private set
    var onSelect: (Int) -> Unit = {}
        private set

    /** Shows [items] with [selectedIndex] marked; [onSelect] gets the index that is clicked. */
    fun show(
        title: String,
        items: List<Any?>,
        selectedIndex: Int = -1,
        color: Color = Color(0x99000000),
        onSelect: (Int) -> Unit,
    ) {
        this.title = title
        this.items = items.toList()
        this.selectedIndex = selectedIndex
        this.color = color
        this.onSelect = onSelect
        visible.value = true
    }

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }
}

@Composable
fun InputDialog(state: ItemPicker) {
    if (!state.isVisible) return
    Dialog(onDismissRequest = { state.setVisible(false) }, properties = DialogProperties(scrimColor = state.color)) {
        Surface(shape = RoundedCornerShape(8.dp), modifier = Modifier.widthIn(min = 280.dp, max = 480.dp)) {
            Column(Modifier.padding(vertical = 16.dp)) {
                Text(
                    state.title,
                    style = MaterialTheme.typography.h6,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    itemsIndexed(state.items) { index, item ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.fillMaxWidth().clickable { state.onSelect(index) }.padding(horizontal = 8.dp),
                        ) {
                            RadioButton(selected = index == state.selectedIndex, onClick = { state.onSelect(index) })
                            Text(itemLabel(item))
                        }
                    }
                }
            }
        }
    }
}

/** The item's "resName" string, else its "name", "title", "label", "language" or "code". */
@Composable
private fun itemLabel(item: Any?): String {
    val fields = when (item) {
        is JsonObject -> item.toMap()
        is Map<*, *> -> item
        else -> return item?.toString() ?: ""
    }
    (fields["resName"] as? StringResource)?.let { return stringResource(it) }
    return listOf("name", "title", "label", "language", "code")
        .firstNotNullOfOrNull { (fields[it] as? String)?.takeIf { s -> s.isNotBlank() } } ?: ""
}
