/*
 * Continuation base that doubles as a FunctionBase reporting a fixed arity. When it has no
 * completion, toString renders it as lambda text through Reflection; otherwise it uses
 * ContinuationImpl's text.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;

/**
 * Continuation of a suspend lambda that records the lambda's arity.
 */
public abstract class ResumableContinuation extends ContinuationImpl implements FunctionBase<Object> {

    public final int arity;

    public ResumableContinuation(int arity, Continuation<Object> continuation) {
        super(continuation);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        if (this.getCompletion() == null) {
            return Reflection.renderLambdaToString(this);
        }
        return super.toString();
    }
}
