/*
 * Wraps a suspend extension lambda in a hand-written continuation. The first resume calls the
 * lambda with this object as its continuation. If the lambda suspends, the next resume passes its
 * value on to the completion. The suppressions allow extending the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation that starts [block] on [receiver] once and then passes the resumed result through.
 */
private class BlockCoroutine<R, T>(
    completion: Continuation<T>,
    context: CoroutineContext,
    val block: suspend R.() -> T,
    val receiver: R
) : ContinuationImpl(completion as Continuation<Any?>, context) {

    /**
     * 0 before the block runs, 1 while it is suspended, 2 once it has finished; any further resume
     * throws.
     */
    private var state = 0

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (state) {
            0 -> {
                state = 1
                // A failed resume is rethrown here, so the block never starts with an exception
                // pending.
                result.getOrThrow()
                return (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
            }
            1 -> {
                state = 2
                result.getOrThrow()
                return result.getOrNull()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
