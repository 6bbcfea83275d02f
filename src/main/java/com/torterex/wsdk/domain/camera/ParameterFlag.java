package com.torterex.wsdk.domain.camera;

/**
 * How a legacy command's parameter is put on the URL.
 */
public enum ParameterFlag {
    /** The parameter is appended as given. */
    FLAG_NONE,
    /** The parameter is a number sent as one percent-escaped hex byte, e.g. "%0a". */
    FLAG_TWO_DIGIT,
    /** The parameter is a string sent with its length in front. */
    FLAG_PREPEND_LENGTH
}
