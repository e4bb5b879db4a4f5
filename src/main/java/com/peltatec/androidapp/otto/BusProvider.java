package com.peltatec.androidapp.otto;

import com.squareup.otto.Bus;

/**
 * Holds one MyBus shared across the app; the private constructor blocks instantiation.
 */
public final class BusProvider {
    private static final Bus BUS = new MyBus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
