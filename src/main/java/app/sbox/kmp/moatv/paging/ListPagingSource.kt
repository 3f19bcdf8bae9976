/*
 * Pages through a JSON listing for the Paging library, fetching pages from the addon named by
 * "addonId". The first page is taken from data itself when data already holds a "list". Otherwise,
 * and for every later page, load calls loadHome, search or fetchRecord, chosen by "type". Each
 * response's "nextPage" is appended to a list stored inside data under "pageInfo". The page key is
 * an index into that list, so the recorded page URLs stay in data between loads.
 */
package app.sbox.kmp.moatv.paging

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ListPagingSource(
    val data: JsonObject,
    val query: String = ""
) : PagingSource<Int, Any>() {


    fun anchorPosition(state: PagingState<Int, Any>): Int? {
        return state.anchorPosition
    }

    override fun getRefreshKey(state: PagingState<Int, Any>): Int? {
        // Pages have no prevKey, so a refresh starts again from the first page.
        return null
    }


    override suspend fun load(params: PagingSource.LoadParams<Int>): LoadResult<Int, Any> {


        try {
            // A null key marks the initial load, which is treated as page 0.
            val pageIndex = params.key ?: 0
            var page = JsonObject()
            var list = arrayListOf<Any>()

            var pageInfo: JsonObject
            try {
                pageInfo = data.get("pageInfo").asObject()
            } catch (e: Exception) {
                // A missing or non-object "pageInfo" throws above. A new empty one is then stored
                // in data, so later loads append to the same list.
                pageInfo = JsonObject()
                pageInfo.put("list", arrayListOf<Any>())
                data.put("pageInfo", pageInfo)
            }
            // one entry per following page, each holding that page's "url"
            val pagesRef = pageInfo.get("list").value() as? ArrayList<Any> ?: arrayListOf()
            // The type is matched in lower case, so "Home" and "HOME" both load as home. Any type
            // other than home or search fetches a record.
            var type = (data.get("type").asString("")).lowercase(Locale.ROOT)

            return withContext(Dispatchers.IO){

                // Fetch unless this is page 0 and data already carries its list.
                if (!data.has("list") || pageIndex != 0) {
                    // A fetch failure gives LoadResult.Error, so the page can be retried.
                    try {
                        var resource = try{
                            // An unknown addonId or a failed lookup falls back to a new
                            // PageViewModel.
                            MenuRepository.getInstance().getAddons().get(data.get("addonId").asString()) ?: PageViewModel()
                        }catch (e:Exception){
                            PageViewModel()
                        }
                        val response = run {
                            var url = data.get("url").asString("")
                            // Key k reads the URL stored at index k-1. For example, key 1 uses the
                            // nextPage recorded by the first page.
                            if (pageIndex != 0) url = (pagesRef[pageIndex-1] as JsonObject).get("url").asString("")

                            when(type.lowercase()){
                                "home" -> resource.loadHome(url)
                                "search" -> {
                                    var opts = JsonObject()
                                    opts.put("type", "search")
                                    opts.put("query", query)
                                    if(pageIndex != 0) {
                                        try {
                                            // For later search pages, the stored "url" string is
                                            // parsed as the whole options object. If parsing
                                            // fails, the first-page options with the query are
                                            // kept.
                                            opts = JsonObject((pagesRef[pageIndex - 1] as JsonObject).get("url").asString())
                                        } catch (e: Exception) {
                                        }
                                    }
                                    resource.search(opts)
                                }
                                else -> resource.fetchRecord(url)
                            }

                        }


                        if (response.has("nextPage")) {
                            try {
                                page = JsonObject()
                                // If reading nextPage throws, page stays empty, so nothing is
                                // appended and no nextKey is given.
                                page.set("url", response.get("nextPage").asString())

                                pagesRef.add(page)
                            } catch (e: Exception) {
                            }
                        }


                        var content = response.get("list")
                        var contentList = content.value() as? ArrayList<Any> ?: arrayListOf()


                        list.addAll(contentList)
                    } catch (e: Exception) {
                        return@withContext LoadResult.Error<Int, Any>(e)
                    }
                } else {
                    // the first page is already contained in data
                    if (data.has("nextPage")) {
                        try {
                            page = JsonObject()
                            page.set("url", data.get("nextPage").asString())

                            pagesRef.add(page)
                        } catch (e: Exception) {
                        }
                    }
                    // The stored list is returned as it is; a non-list value gives an empty page.
                    list = data.get("list").value() as? ArrayList<Any> ?: arrayListOf()
                }

                // nextKey is pagesRef.size, which is one past the entry just appended. After the
                // first page appends one URL, size is 1 and the next load reads pagesRef[0].
                // Without a nextPage, page stays empty and paging ends.
                PagingSource.LoadResult.Page(
                    data = list,
                    prevKey = null,
                    nextKey = if (page.isEmpty()) null else pagesRef.size
                )
            }

        } catch (e: Exception) {
            // Errors raised outside the fetch block are logged with Napier before being returned
            // as an error result.
            io.github.aakira.napier.Napier.e("", e, "")
            return LoadResult.Error(e)
        }
    }
}
