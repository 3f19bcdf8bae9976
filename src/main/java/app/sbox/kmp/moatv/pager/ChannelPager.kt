/*
 * Wraps a CachedPagingSource built from the given JSON in a Paging 3 Pager of 20-item pages
 * without placeholders, and exposes the result as a flow of JsonObject pages.
 */
package app.sbox.kmp.moatv.pager

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import app.sbox.kmp.moatv.paging.CachedPagingSource
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Pager backed by [CachedPagingSource].
 */
class ChannelPager {
    fun getChannels(data: JsonObject): Flow<PagingData<JsonObject>> {
        // The factory lambda builds a fresh source each time the Pager asks for one, because
        // Paging does not allow a paging source to be reused after it is invalidated.
        return Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
            pagingSourceFactory = { createChannelPagingSource(data) }
        ).flow.map { page -> page.map { it as JsonObject } }
    }

    private fun createChannelPagingSource(data: JsonObject): CachedPagingSource {
        return CachedPagingSource(data)
    }
}
