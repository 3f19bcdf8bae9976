/*
 * Layout choices for browsed content; the view model starts at NONE.
 */
package app.sbox.kmp.moatv.browse

enum class ContentLayoutMode {
    NONE,
    ROW,
    GRID,
    WEBCAST
}
