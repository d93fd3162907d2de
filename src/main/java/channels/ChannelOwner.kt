/*
 * Sends numbered payloads as Java-serialized objects over one output stream; ChannelOwner holds
 * such a channel.
 */
package channels

import java.io.ObjectOutputStream
import java.io.OutputStream
import java.io.Serializable

class ChannelOwner(@JvmField val channel: Channel)

// Java serialization carries code and payload whole.
class Channel(output: OutputStream) {
    private val stream = ObjectOutputStream(output)

    /**
     * Keeps the int and the object of one send together when several threads send at once.
     */
    @Synchronized
    fun send(code: Int, payload: Serializable) = stream.run {
        writeInt(code)
        writeObject(payload)
        reset() // a payload sent again arrives as changed
        flush()
    }
}
