package bd.cisolutions.attendance

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the block inline in the caller's coroutine, so its exceptions reach the caller.
 */
private suspend fun CoroutineScope.runAction(block: suspend () -> Unit) {
    block()
}
