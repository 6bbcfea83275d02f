// Stands in for the Facebook SDK's CallbackManager (not served): this build has no Facebook app
// to return results, so nothing is ever handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * Hands an activity result to the registered callbacks; true when one was for them.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
