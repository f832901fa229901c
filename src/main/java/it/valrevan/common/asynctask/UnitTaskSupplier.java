/*
 * Supplies the default no-op background work, a shared zero-argument function whose invoke returns
 * Unit.INSTANCE.
 */
package it.valrevan.common.asynctask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default background work: returns Unit and does nothing else.
 */
public final class UnitTaskSupplier extends Lambda<Unit> implements Function0<Unit> {
    public static final UnitTaskSupplier INSTANCE = new UnitTaskSupplier();

    public UnitTaskSupplier() {
        // The 0 passed to Lambda is the function's arity, matching Function0.
        super(0);
    }

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }
}
