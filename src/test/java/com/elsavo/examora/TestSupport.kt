package com.elsavo.examora

import android.os.Looper

import com.sun.net.httpserver.HttpServer

import examserver.ExamServer

import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import java.net.URI
import java.nio.file.Path

/** Starts the exam server replacement where the app's server_url setting points. */
fun startExamServer(data: Path = ExamServer.DATA): HttpServer {
    val url = RuntimeEnvironment.getApplication().getString(R.string.server_url)
    return ExamServer.start(URI(url).port, data)
}

/** Runs the main looper until [done] holds: Retrofit hands the server's answers to it. */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}
