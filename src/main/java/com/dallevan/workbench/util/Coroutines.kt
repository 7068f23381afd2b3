/*
 * Demonstrates kotlinx.coroutines patterns by printing messages and elapsed times. main starts a
 * GlobalScope coroutine, sleeps the thread, then blocks in runBlocking until two child launches
 * finish. main3 compares sequential withContext calls and awaited async calls against two async
 * calls awaited together.
 */
package com.dallevan.workbench.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun request(address: String): String {

    return suspendCoroutine { it.resume("") }
}


fun main() {
    GlobalScope.launch {
        println("GlobalScope.launch")
        delay(1500)
        println("GlobalScope.launch finished")
    }

    println("...")
    // The GlobalScope coroutine's 1500 ms delay outlasts this 1000 ms sleep, so its finish line
    // prints later, while runBlocking waits.
    Thread.sleep(1_000)
    println(".")

    // runBlocking returns only after both children finish, and launch2 also runs printDot, so
    // about 2011 ms pass before "..".
    runBlocking {
        launch {
            println("launch1")
            delay(1000)
            println("launch1 finished")
        }
        launch {
            println("launch2")
            delay(1000)
            println("launch2 finished")
            printDot()
        }
    }
    println("..")

    val t = System.currentTimeMillis()
    // t is read just before, so this prints about 0.
    println("==" + (System.currentTimeMillis() - t))

}

suspend fun printDot() {
    print(",,")
    delay(11)
    // coroutineScope suspends printDot until its 1000 ms block completes.
    coroutineScope {
        println("coroutineScope")
        delay(1000)
    }
}



fun main2() {

}

fun main3() {
    val job = Job()
    CoroutineScope(job).launch {
        print("哈哈")
    }
    // Cancelling job also cancels the launched child, which may or may not have printed by then.
    job.cancel()

    runBlocking {
        val t = System.currentTimeMillis()
        val result1 = withContext(Dispatchers.Default) {
            delay(1000)
            11 + 22 + 22
        }
        val result2 = withContext(Dispatchers.Default) {
            delay(1000)
            50 + 50
        }
        // The two withContext calls run one after another, so cost is about 2000 ms and the
        // printed sum is 155.
        val cost = System.currentTimeMillis() - t
        println(result1 + result2)
        println("cost $cost ms.")
    }

    runBlocking {
        async {
            10
        }.let {
            println(it.await())
        }
    }

    runBlocking {
        val t = System.currentTimeMillis()

        val result1 = async {
            delay(1000)
            10
        }.await()

        val result2 = async {
            delay(1000)
            10
        }.await()

        println("result is ${result1 + result2}.")
        println("cost ${System.currentTimeMillis() - t} ms.")
    }

    runBlocking {
        val t = System.currentTimeMillis()

        val result1 = async {
            delay(1000)
            10
        }

        val result2 = async {
            delay(1000)
            10
        }

        // Both async blocks start before either await, so their delays overlap: about 1000 ms for
        // a result of 20.
        println("result is ${result1.await() + result2.await()}.")
        println("cost ${System.currentTimeMillis() - t} ms.")
    }

}
