/*
 * Runs a block in a nested coroutineScope, calling onStart first, sending a thrown error to
 * onError or printing it, and calling onFinally on every exit path.
 */
package com.telvirel.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.launchBlock(
    onStart: (() -> Unit)?,
    block: suspend CoroutineScope.() -> Unit,
    onFinally: (() -> Unit)?,
    onError: ((Throwable) -> Unit)?
) {
    try {
        // coroutineScope waits for every child the block launches, so a failure in any of those
        // children also reaches the catch below.
        coroutineScope {
            onStart?.invoke()
            block.invoke(this)
        }
    } catch (e: Throwable) {
        // Errors go to onError only while the outer scope is still active
        if (onError != null && isActive) {
            try {
                onError.invoke(e)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } else {
            e.printStackTrace()
        }
    } finally {
        onFinally?.invoke()
    }
}
