package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;

/**
 * Continuation that records the resume mode it was created with.
 */
public abstract class ResumableContinuation extends ContinuationImpl implements FunctionBase<Object> {

    public final int resumeMode;

    public ResumableContinuation(int resumeMode, Continuation<Object> continuation) {
        super(continuation);
        this.resumeMode = resumeMode;
    }

    @Override
    public int getArity() {
        return this.resumeMode;
    }

    @Override
    public String toString() {
        // With no completion it is rendered as a lambda instead of a frame.
        if (this.getCompletion() == null) {
            return Reflection.renderLambdaToString(this);
        }
        return super.toString();
    }
}
