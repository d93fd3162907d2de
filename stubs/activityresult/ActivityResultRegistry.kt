// Stand-in for the activity-result library's registry.
package activityresult

import android.content.Intent

abstract class ActivityResultRegistry {
    @JvmField val keyByCode = HashMap<Int, String>()
    @JvmField val infos = HashMap<String, CallbackInfo>()
    @JvmField val pendingKeys = ArrayList<String>()
    @JvmField val pendingResults = HashMap<String, ActivityResult>()
    @JvmField val storedResults = HashMap<String, Any?>()

    fun dispatch(requestCode: Int, resultCode: Int, data: Intent?) {
        val key = keyByCode[requestCode] ?: return
        val callback = infos[key]?.callback
        val result = ActivityResult(resultCode, data)
        if (callback != null && pendingKeys.remove(key)) {
            // The callback receives the raw ActivityResult here, whereas the library first passes
            // it through the launch contract's parseResult.
            callback.onResult(result)
        } else {
            storedResults.remove(key)
            pendingResults[key] = result
        }
    }
}

class CallbackInfo(@JvmField val callback: ActivityResultCallback)

fun interface ActivityResultCallback { fun onResult(result: Any?) }

class ActivityResult(@JvmField val resultCode: Int, @JvmField val data: Intent?)
