/*
 * A RoboSpice SpiceManager bound to RSBaseService, which runs the requests posted through it.
 */
package com.oblafen.mengma.common;

import com.oblafen.mengma.service.framework.RSBaseService;
import com.octo.android.robospice.SpiceManager;

public class MySpiceManager extends SpiceManager {
    public MySpiceManager() {
        super(RSBaseService.class);
    }
}
