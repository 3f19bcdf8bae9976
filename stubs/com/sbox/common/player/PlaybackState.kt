// Stand-in for the maker's common library (com.sbox.common.player): the player states that the
// player screens show.
package com.sbox.common.player

enum class PlaybackState { IDLE, LOADING, BUFFERING, READY, PLAYING, PAUSED, ENDED }
