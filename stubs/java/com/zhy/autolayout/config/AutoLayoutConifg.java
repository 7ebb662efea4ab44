// Stand-in for the AutoLayout library's com.zhy.autolayout.config.AutoLayoutConifg (its spelling): the
// process-wide setting whether layouts are measured against the device's full size.
package com.zhy.autolayout.config;

public class AutoLayoutConifg {
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private boolean useDeviceSize;

    private AutoLayoutConifg() {
    }

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public void useDeviceSize() {
        useDeviceSize = true;
    }
}
