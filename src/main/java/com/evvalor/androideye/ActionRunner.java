/*
 * Runs an Action if one is given and does nothing when it is null.
 */
package com.evvalor.androideye;

public class ActionRunner {
    public static void performIfPresent(final Action action) {
        if (action != null) {
            action.perform();
        }
    }
}
