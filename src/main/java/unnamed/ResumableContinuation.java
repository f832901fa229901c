package unnamed;

/**
 * Continuation that records the resume mode it was created with.
 */
public abstract class ResumableContinuation extends ContinuationImpl implements CoroutineStackFrame<Object> {

    public final int resumeMode;

    public ResumableContinuation(int resumeMode, Continuation<Object> continuation) {
        super(continuation);
        this.resumeMode = resumeMode;
    }

    @Override
    public int getResumeMode() {
        return this.resumeMode;
    }

    @Override
    public String toString() {
        // With no completion it is rendered as a lambda instead of a frame.
        if (this.completion == null) {
            return Reflection.factory.renderLambdaToString(this);
        }
        return super.toString();
    }
}
