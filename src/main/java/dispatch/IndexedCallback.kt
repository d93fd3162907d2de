/*
 * Wraps a state listener together with an index and passes each value on unchanged.
 */
package dispatch

import camera.preview.StateListener

class IndexedCallback(@JvmField val listener: StateListener, @JvmField val index: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) = listener(value)
}
