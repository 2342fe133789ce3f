package bd.cisolutions.attendance

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Separate task for persisting report bytes after the Android document
 * picker returns a content Uri.
 *
 * @property api Backend client that downloads the report.
 * @property export Selected export; its second value is what gets downloaded.
 * @property context Android context used to open the chosen document.
 * @property uri Document chosen by the user.
 * @property noticeState Observable Compose state that updates the interface.
 */
internal class SaveReport(
    private val api: Api,
    private val export: Pair<String,String>,
    private val context: Context,
    private val uri: Uri,
    private val noticeState: MutableState<String?>) : suspend () -> Unit {
    /**
     * The download finishes before the document is opened, so a failed download writes nothing.
     * Exceptions go to the caller, and then no notice is set.
     */
    override suspend fun invoke() {
        val bytes = api.download(export.second)
        // use closes the stream even if write throws. If no stream is returned, nothing is
        // written.
        context.contentResolver.openOutputStream(uri)
            ?.use { it.write(bytes) }
        // The notice is set on the main dispatcher, whatever dispatcher invoke runs on.
        withContext(Dispatchers.Main) {
            setNotice(
                noticeState,
                "Report saved to your chosen location."
            )
        }
    }
}
