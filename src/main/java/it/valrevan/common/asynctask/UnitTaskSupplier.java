package it.valrevan.common.asynctask;

import unnamed.cu;
import unnamed.ur;
import unnamed.ys;

/**
 * Default background work: returns ur.a and does nothing else.
 */
public final class UnitTaskSupplier extends cu implements ys<ur> {
    public static final UnitTaskSupplier INSTANCE = new UnitTaskSupplier();

    public UnitTaskSupplier() {
        super(0);
    }

    @Override
    public ur a() {
        return ur.a;
    }
}
