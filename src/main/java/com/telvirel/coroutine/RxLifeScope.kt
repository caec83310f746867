/*
 * Wraps a coroutine scope that runs on the main thread under a supervisor job, so one failing
 * child does not cancel its siblings, and cancels that scope on close. The lifecycle constructor
 * closes it by itself when the chosen event arrives, which is ON_DESTROY by default.
 */
package com.telvirel.coroutine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class RxLifeScope : Closeable {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    constructor()

    constructor(
        lifecycle: Lifecycle,
        lifeEvent: Lifecycle.Event = Lifecycle.Event.ON_DESTROY
    ) : this() {
        // Cancel the scope once the lifecycle reaches the given event
        lifecycle.addObserver(
            object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (lifeEvent == event) {
                        close()
                        // The observer removes itself after closing, so a repeated event cannot
                        // trigger a second cancel.
                        lifecycle.removeObserver(this)
                    }
                }
            })
    }

    override fun close() {
        scope.cancel()
    }
}
