// Stand-in for the maker's common UI library (com.sbox.common.ui): a text with inline HTML
// (<b>, <strong>, <i>, <em>, <u>, <font color>, <br>, <p> and the common entities) shown as an
// AnnotatedString.
package com.sbox.common.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit

@Composable
fun StyledText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
) {
    val styled = remember(text) { parseHtml(text) }
    Text(styled, modifier, color = color, fontSize = fontSize, fontWeight = fontWeight, textAlign = textAlign)
}

private val ENTITIES = mapOf("amp" to "&", "lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "nbsp" to "\u00A0")
private val COLOR_ATTR = Regex("""color\s*=\s*["']?(#[0-9a-fA-F]{6}(?:[0-9a-fA-F]{2})?)""")

/** Turns inline HTML into styled text; a closing tag also closes the tags opened after it. */
internal fun parseHtml(html: String): AnnotatedString = buildAnnotatedString {
    val open = ArrayList<String>()
    var i = 0
    while (i < html.length) {
        val c = html[i]
        if (c == '<') {
            val end = html.indexOf('>', i)
            if (end < 0) {
                append(html.substring(i))
                break
            }
            val tag = html.substring(i + 1, end).trim()
            val closing = tag.startsWith("/")
            val name = tag.removePrefix("/").takeWhile { it.isLetter() }.lowercase()
            if (closing) {
                val at = open.lastIndexOf(name)
                if (at >= 0) {
                    while (open.size > at) {
                        open.removeAt(open.size - 1)
                        pop()
                    }
                }
                if (name == "p") append('\n')
            } else {
                val style = when (name) {
                    "b", "strong" -> SpanStyle(fontWeight = FontWeight.Bold)
                    "i", "em" -> SpanStyle(fontStyle = FontStyle.Italic)
                    "u" -> SpanStyle(textDecoration = TextDecoration.Underline)
                    "font" -> SpanStyle(color = COLOR_ATTR.find(tag)?.let { parseColor(it.groupValues[1]) } ?: Color.Unspecified)
                    else -> null
                }
                if (name == "br") append('\n')
                if (style != null && !tag.endsWith("/")) {
                    pushStyle(style)
                    open.add(name)
                }
            }
            i = end + 1
        } else if (c == '&') {
            val end = html.indexOf(';', i)
            val entity = if (end in i + 2..i + 8) html.substring(i + 1, end) else null
            val value = when {
                entity == null -> null
                entity.startsWith("#x") -> entity.drop(2).toIntOrNull(16)?.let { String(Character.toChars(it)) }
                entity.startsWith("#") -> entity.drop(1).toIntOrNull()?.let { String(Character.toChars(it)) }
                else -> ENTITIES[entity.lowercase()]
            }
            if (value != null) {
                append(value)
                i = end + 1
            } else {
                append(c)
                i++
            }
        } else {
            append(c)
            i++
        }
    }
}

/** #RRGGBB or #AARRGGBB. */
private fun parseColor(hex: String): Color {
    val v = hex.drop(1).toLong(16)
    return if (hex.length == 7) Color(0xFF000000 or v) else Color(v)
}
