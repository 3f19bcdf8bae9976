/*
 * Layout choices for the browse screen; BrowseViewModel starts at NONE.
 */
package app.sbox.kmp.moatv.browse

enum class LayoutMode {
    NONE, ROW, GRID, WEBCAST
}
