// Stand-in for the maker's common library (com.sbox.common.alarm): event reminders. They are kept in
// alarms.json in the app's data folder and, while the app runs, fire at the event's start as a
// "showNoti" event on eventSource(), which the app shows as a notification.
package com.sbox.common.alarm

import com.sbox.common.json.JsonObject
import com.sbox.common.utils.AppStorage
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DataMapper private constructor(private val path: String) {
    private val alarms: JsonObject = load()
    private val jobs = HashMap<String, Job>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    init {
        alarms.keys().forEach { arm(it) }
    }

    /** Reminders can always be set on the desktop. */
    fun isEnabled(): Boolean = true

    @Synchronized
    fun hasAlarm(item: JsonObject): Boolean = alarms.has(keyOf(item))

    @Synchronized
    fun scheduleAlarm(item: JsonObject) {
        val key = keyOf(item)
        alarms.put(key, map(item))
        save()
        arm(key)
    }

    @Synchronized
    fun cancelAlarm(item: JsonObject) {
        remove(keyOf(item))
    }

    /** The record a reminder keeps of an item: its JSON fields, without UI state such as "alramData". */
    fun map(item: JsonObject): JsonObject {
        val record = JsonObject()
        FIELDS.filter { item.has(it) }.forEach { record.put(it, item[it]) }
        return record
    }

    private fun keyOf(item: JsonObject) = KEY_FIELDS.joinToString("|") { item[it].asString("") }

    private fun startOf(key: String) = alarms[key]["startUtcMs"].asLong(0L)

    private fun load(): JsonObject {
        val stored = try { JsonObject(AppStorage.getInstance().readText(path)) } catch (_: Exception) { JsonObject() }
        val now = System.currentTimeMillis()
        // Reminders of events that started while the app was closed are dropped.
        stored.keys().filter { stored[it]["startUtcMs"].asLong(0L) <= now }.forEach { stored.remove(it) }
        return stored
    }

    private fun save() {
        AppStorage.getInstance().writeText(path, alarms.toJsonString())
    }

    private fun arm(key: String) {
        jobs.remove(key)?.cancel()
        val waitMs = startOf(key) - System.currentTimeMillis()
        jobs[key] = scope.launch {
            delay(waitMs)
            fire(key)
        }
    }

    private fun fire(key: String) {
        val record = synchronized(this) { alarms[key].asObject(JsonObject()).also { remove(key) } }
        val start = Instant.ofEpochMilli(record["startUtcMs"].asLong(0L)).atZone(ZoneId.systemDefault())
        events.emit(JsonObject().apply {
            put("action", "showNoti")
            put("content", record)
            put("msg", TIME_FORMAT.format(start))
        })
    }

    private fun remove(key: String) {
        jobs.remove(key)?.cancel()
        if (alarms.has(key)) {
            alarms.remove(key)
            save()
        }
    }

    class EventSource {
        private val listeners = CopyOnWriteArrayList<(JsonObject) -> Unit>()

        fun addListener(listener: (JsonObject) -> Unit) {
            listeners.add(listener)
        }

        fun emit(event: JsonObject) {
            listeners.forEach { it(event) }
        }
    }

    companion object {
        private val KEY_FIELDS = listOf("addonId", "id", "channelId", "startUtcMs")
        private val FIELDS = listOf("type", "addonId", "id", "channelId", "name", "title", "startUtcMs", "url")
        private val TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        private val events = EventSource()
        private val shared by lazy { DataMapper(AppStorage.getInstance().rootPath() + "/alarms.json") }

        @JvmStatic
        fun getInstance(): DataMapper = shared

        @JvmStatic
        fun eventSource(): EventSource = events
    }
}
