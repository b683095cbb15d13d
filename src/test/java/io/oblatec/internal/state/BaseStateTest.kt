/*
 * Tests the SDK's state types: how each one cancels a caller's coroutine scope according to its
 * cancellation option, which fields Gson and the constructor defaults fill in, and when plus
 * combines two states into a new ExceptionState instead of the shared DoNotCancelState.DEFAULT.
 */
package io.oblatec.internal.state

import com.google.gson.Gson
import io.oblatec.sdk.state.CancellationOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseStateTest {
    /**
     * Each call makes a scope with its own Job, so cancelling one never touches another.
     */
    private fun scope() = CoroutineScope(Job())

    /**
     * invokeOnCompletion on a Job that is already complete calls the handler at once, so this
     * reads the cancellation message only after cancel has run.
     */
    private fun cancelMessage(scope: CoroutineScope): String? {
        var message: String? = null
        scope.coroutineContext[Job]!!.invokeOnCompletion { message = it?.message }
        return message
    }

    @Test
    fun cancellingStateCancelsTheCallersScopeAndOthersLeaveItRunning() {
        val exception = scope()
        // An ExceptionState cancels the scope with the message "Cancel".
        ExceptionState().cancel(exception)
        assertFalse(exception.isActive)
        assertEquals("Cancel", cancelMessage(exception))

        val server = scope()
        // An InternalServerError set to Cancel cancels with its own message, here "down".
        InternalServerError(message = "down", onCancellation = CancellationOption.Cancel).cancel(server)
        assertFalse(server.isActive)
        assertEquals("down", cancelMessage(server))

        // Both the default DoNotCancelState and a default InternalServerError leave the scope
        // active.
        for (state in listOf(DoNotCancelState.DEFAULT, InternalServerError())) {
            val running = scope()
            state.cancel(running)
            assertTrue(running.isActive)
        }
    }

    @Test
    fun errorsKeepWhatTheCallerReads() {
        // Gson fills code from error_code and message from error.
        val read = Gson().fromJson("""{"error_code":400,"error":"bad placement"}""", BadRequestError::class.java)
        assertEquals(400, read.code)
        assertEquals("bad placement", (read as BaseState).message)

        val server = InternalServerError(parameters = mapOf("placement" to "p1"))
        // With only parameters given, the code defaults to 1000 and the message to the
        // initialization text.
        assertEquals(1000, server.code)
        assertEquals("Exception during SDK initialization, internal server error", server.message)
        assertEquals(mapOf("placement" to "p1"), server.parameters)
    }

    @Test
    fun plusGivesAnExceptionStateOnlyForTwoExceptionStates() {
        val first = ExceptionState()
        val both = first + ExceptionState()
        assertTrue(both is ExceptionState)
        assertNotSame(first, both)
        // Any pair other than two ExceptionStates gives back the shared DEFAULT instance, whatever
        // the order.
        assertSame(DoNotCancelState.DEFAULT, first + BadRequestError(400, "bad"))
        assertSame(DoNotCancelState.DEFAULT, DoNotCancelState() + first)
    }
}
