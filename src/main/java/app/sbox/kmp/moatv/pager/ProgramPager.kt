package app.sbox.kmp.moatv.pager

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.sbox.kmp.moatv.paging.ListPagingSource
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.flow.Flow

/**
 * Pages ListPagingSource in pages of 20 with no placeholders.
 */
internal class ProgramPager {
    fun getPrograms(data: JsonObject): Flow<PagingData<JsonObject>> {
        // The factory builds a fresh source on each invalidation, because Paging cannot reuse a
        // PagingSource.
        return Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
            pagingSourceFactory = { createPagingSource(data) }
        ).flow
    }

    /**
     * Same paging as getPrograms, with the query passed to the source.
     */
    fun searchPrograms(data: JsonObject, query: String): Flow<PagingData<JsonObject>> {
        return Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
            pagingSourceFactory = { createSearchPagingSource(data, query) }
        ).flow
    }

    private fun createPagingSource(data: JsonObject): ListPagingSource {
        return ListPagingSource(data)
    }

    private fun createSearchPagingSource(data: JsonObject, query: String): ListPagingSource {
        return ListPagingSource(data, query)
    }
}
