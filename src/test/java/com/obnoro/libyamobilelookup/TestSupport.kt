/*
 * Shared helpers for the Robolectric tests: a polling wait that also runs posted main-thread work,
 * a wipe of the preferences store, and a starter for the stub lookup server.
 */
package com.obnoro.libyamobilelookup

import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.obnoro.libyamobilelookup.data.datastore.dataStore
import java.net.Socket
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs pending main-looper tasks before each check, so coroutines and collectors on the main
 * dispatcher make progress. Polls every 10 ms, and after 10 seconds throws IllegalStateException
 * "timed out".
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

// The DataStore outlives a test in Robolectric's sandbox, so each test clears it.
fun resetPreferences() {
    runBlocking { RuntimeEnvironment.getApplication().dataStore.edit { it.clear() } }
}

// Starts stubs/lookup_server.py on the app's port unless a server already listens there.
fun startStubServer() {
    // The server counts as ready once a socket on its port connects.
    val listening = { runCatching { Socket("localhost", 8080).close() }.isSuccess }
    if (listening()) return
    val server = ProcessBuilder("python3", "stubs/lookup_server.py").redirectError(ProcessBuilder.Redirect.DISCARD).start()
    // The stub process is destroyed only when the test JVM exits, so later test classes reuse it.
    Runtime.getRuntime().addShutdownHook(Thread(server::destroy))
    waitFor(listening)
}
