package com.torterex.wsdk.domain.appRoll.constants;

/**
 * Which camera of a 3D pair took a file, as its name tells.
 */
public enum Camera3dPosition {
    LEFT,
    RIGHT,
    NONE
}
