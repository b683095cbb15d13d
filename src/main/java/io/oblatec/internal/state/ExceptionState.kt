package io.oblatec.internal.state

/**
 * A state that ended in an exception; it cancels by default
 */
class ExceptionState : BaseState()
