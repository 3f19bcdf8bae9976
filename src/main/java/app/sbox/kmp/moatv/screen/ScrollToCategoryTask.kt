package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.PlayerViewModel

/**
 * When the search query is empty, loads the channel names and takes the
 * current item's first category as query. Otherwise, once ready, scrolls the
 * channel list (only while [PlayerViewModel.muted] is set) and then the
 * category list to the query.
 */
class ScrollToCategoryTask(private val owner: PlayerViewModel) {

    suspend fun runScrollToCategory() {
        // The first call only prepares the query and flags; a later call does the scrolling.
        if (owner.searchQuery.isEmpty()) {
            owner.loadChannelNames()
            owner.muted = true
            owner.ready = true
            // Falls back to "*" if reading the first category id throws.
            owner.searchQuery = try {
                owner.currentItem.get("categoryIds").get(0).asString("*")
            } catch (e: Exception) {
                "*"
            }
            return
        }
        if (!owner.ready) return

        // Cleared first so each prepared query scrolls at most once.
        owner.ready = false
        val query = owner.searchQuery
        // With no matching name, the channel list scrolls to index 0.
        var index = 0
        if (owner.muted) {
            owner.muted = false
            for (i in owner.channelNames.indices) {
                if (owner.channelNames[i] == query) {
                    index = i
                    break
                }
            }
            try {
                owner.channelListState.scrollToItem(index)
            } catch (e: Exception) {
                // ignore scroll errors
            }
        }
        index = owner.findChannelIndex(query)
        try {
            owner.categoryListState.scrollToItem(index)
        } catch (e: Exception) {
            // ignore scroll errors
        }
    }
}
