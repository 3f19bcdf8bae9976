package app.sbox.kmp.moatv.paging

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.AppStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Serves response's whole list as one page; the load key is ignored.
 */
class CachedPagingSource(
    val response: JsonObject
) : PagingSource<Int, Any>() {

    private var type = ""

    companion object {
        /**
         * Companion-held, so one cache object is shared by every instance.
         */
        private val cache = JsonObject()
        fun getCache(): JsonObject {
            return cache
        }

        /** Folder of the guide files of the source's addon; the addon's own EPG cache is kept there too. */
        fun cacheKeyPrefix(source: CachedPagingSource): String =
            AppStorage.getInstance().rootPath() + "/" + source.response.get("addonId").asString("") + "/epgs"
    }

    fun anchorPosition(state: PagingState<Int, Any>): Int? {
        return state.anchorPosition
    }

    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        var anchor = anchorPosition(state)
        return anchor
    }


    override suspend fun load(params: PagingSource.LoadParams<Int>): LoadResult<Int, Any> {

        try {

            val list = arrayListOf<Any>()


            withContext(Dispatchers.IO) {
                // A "list" value that is not an ArrayList yields an empty page rather than an
                // error.
                list.addAll(response.get("list").value() as? ArrayList<Any> ?: arrayListOf())
                // A channel's guide: the programmes of its EPG that have not ended yet.
                val programs = ArrayList<JsonObject>()
                EpgFetchCoroutine(this@CachedPagingSource, programs).runFetch(this)
                list.addAll(programs)
            }



            // everything is delivered in a single page
            return PagingSource.LoadResult.Page(
                data = list,
                prevKey =  null,
                nextKey =  null
            )
        } catch (e: Exception) {
            return LoadResult.Error(e)
        }
    }


}
