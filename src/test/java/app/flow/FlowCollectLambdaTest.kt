/*
 * Checks that FlowCollectLambda, when invoked in a coroutine scope, hands every emitted item to
 * the action in order and then lets the flow's exception escape unchanged.
 */
package app.flow

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test

class FlowCollectLambdaTest {
    @Test
    fun collectsEveryItemInOrderThenRethrowsTheFlowsError() {
        val seen = ArrayList<Int>()
        val items = flow { emit(1); emit(2); throw IllegalStateException("broken") }
        val error = assertThrows(IllegalStateException::class.java) {
            runBlocking { FlowCollectLambda(items) { seen += it }(this) }
        }
        assertEquals("broken", error.message)
        assertEquals(listOf(1, 2), seen)
    }
}
