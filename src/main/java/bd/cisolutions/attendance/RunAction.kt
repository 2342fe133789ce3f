package bd.cisolutions.attendance

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the block inline in the caller's coroutine, so its exceptions reach the caller.
 */
internal suspend fun CoroutineScope.runAction(block: suspend () -> Unit) {
    block()
}

/**
 * Launches the block off the main thread with the progress bar shown; success raises the refresh
 * counter by one, so the route's data reloads, and a failure puts its message on the notice.
 */
internal fun runAction(scope: CoroutineScope, loading: MutableState<Boolean>, refresh: MutableIntState, notice: MutableState<String?>, block: suspend () -> Unit) {
    scope.launch {
        try {
            setLoading(loading, true)
            withContext(Dispatchers.IO) { runAction(block) }
            setRefresh(refresh, getRefresh(refresh) + 1)
        } catch (error: Exception) {
            setNotice(notice, error.message)
        } finally {
            setLoading(loading, false)
        }
    }
}
