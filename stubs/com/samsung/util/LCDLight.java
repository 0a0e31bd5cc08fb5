/*
 * Stand-in for the phone's backlight (com.samsung.util.LCDLight): no registry serves it, and this
 * machine has no such light. It only keeps the state it was set to.
 */
package com.samsung.util;

public class LCDLight {
    private static int duration;

    public static void on(int millis) {
        duration = millis;
    }

    public static void off() {
        duration = 0;
    }
}
