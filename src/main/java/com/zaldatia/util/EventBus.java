/*
 * Holds one process-wide Otto bus; ThreadEnforcer.ANY lets any thread post to it.
 */
package com.zaldatia.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventBus {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return BUS;
    }
}
