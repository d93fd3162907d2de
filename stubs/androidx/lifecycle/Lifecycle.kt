// Stand-in for the lifecycle library: its owner and an observable value.
package androidx.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

interface u_2

class StateValue(private var value: Any?) {
    private val observers = CopyOnWriteArrayList<(Any?) -> Unit>()

    // Owners count as active: the observer hears the value now and on each change.
    fun e(owner: u_2, observer: (Any?) -> Unit) = observers.add(observer).also { observer(value) }

    fun d() = value

    fun set(value: Any?) {
        this.value = value
        observers.forEach { it(value) }
    }
}
