/*
 * Holds Failure, a serializable wrapper that marks a stored Throwable as a failed outcome;
 * exceptionOrNull returns that throwable for a Failure and null for any other object.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {
    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof Failure) {
            return ((Failure) obj).exception;
        }
        return null;
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public boolean equals(Object obj) {
            // Two Failures are equal when their exceptions are equal by Intrinsics.areEqual, which
            // also treats two nulls as equal.
            return (obj instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder r = new StringBuilder("Failure(");
            r.append(this.exception);
            r.append(')');
            return r.toString();
        }
    }
}
