/*
 * Progress of a provider's background channel list fetch, polled by its record loaders.
 */
package app.sbox.kmp.moatv.playlist

enum class LoadState {
    None,
    Loading,
    Ready,
}
