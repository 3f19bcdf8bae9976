/*
 * Builds Paging 3 flows of JsonObject pages over a ListPagingSource. The source is built either
 * from the data alone or from the data plus a search query. Both flows use 20-item pages without
 * placeholders.
 */
package app.sbox.kmp.moatv.pager

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import app.sbox.kmp.moatv.paging.ListPagingSource
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ProgramPager {
    fun getPrograms(data: JsonObject): Flow<PagingData<JsonObject>> {
        return Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
            pagingSourceFactory = { createPagingSource(data) }
        ).flow.map { page -> page.map { it as JsonObject } }
    }

    /**
     * Each call creates its own Pager, so a new query needs a new call and a newly collected flow
     * rather than the old one.
     */
    fun searchPrograms(data: JsonObject, query: String): Flow<PagingData<JsonObject>> {
        return Pager(
            config = PagingConfig(pageSize = 20, enablePlaceholders = false),
            pagingSourceFactory = { createSearchPagingSource(data, query) }
        ).flow.map { page -> page.map { it as JsonObject } }
    }

    private fun createPagingSource(data: JsonObject): ListPagingSource {
        return ListPagingSource(data)
    }

    private fun createSearchPagingSource(data: JsonObject, query: String): ListPagingSource {
        return ListPagingSource(data, query)
    }
}
