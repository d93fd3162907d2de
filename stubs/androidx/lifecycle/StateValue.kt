// Stand-in for the lifecycle library's observable value.
package androidx.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

class StateValue(value: Any?) {
    private val observers = CopyOnWriteArrayList<(Any?) -> Unit>()

    var value = value
        private set

    // Owners count as active: the observer hears the value now and on each change.
    fun observe(owner: LifecycleOwner, observer: (Any?) -> Unit) = observers.add(observer).also { observer(value) }

    /**
     * Unlike LiveData.setValue, this makes no main-thread check.
     */
    fun set(value: Any?) {
        this.value = value
        observers.forEach { it(value) }
    }
}
