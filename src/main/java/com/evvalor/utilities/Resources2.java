/*
 * Groups resource ids by kind into three nested holders for strings, view ids and animations. Each
 * field only copies its id from R, so a renamed resource has to change only here.
 */
package com.evvalor.utilities;

import com.evvalor.apps.coachseye.free.R;

/**
 * The app's resources that these utilities use, by the names the utilities know them under.
 */
public class Resources2 {

    public static class Strings2 {
        public static final int ok = R.string.ok;
        public static final int twitter_validation_error = R.string.twitter_validation_error;
        public static final int website_validation_error = R.string.website_validation_error;
    }

    public static class Ids {
        public static final int fade_out = R.id.fade_out;
    }

    /**
     * In and out slides for each side, left and right.
     */
    public static class Anims {
        public static final int slide_in_left = R.anim.slide_in_left;
        public static final int slide_out_left = R.anim.slide_out_left;
        public static final int slide_in_right = R.anim.slide_in_right;
        public static final int slide_out_right = R.anim.slide_out_right;
    }
}
