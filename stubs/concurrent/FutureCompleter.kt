// Stand-in for the futures library's completer; a JDK CompletableFuture does the work.
package concurrent

import java.util.concurrent.CompletableFuture

class FutureCompleter : CompletableFuture<Any?>() {
    fun set(value: Any?) = complete(value)

    fun setException(error: Throwable) = completeExceptionally(error)
}
