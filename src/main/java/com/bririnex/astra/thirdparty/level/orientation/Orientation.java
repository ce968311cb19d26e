package com.bririnex.astra.thirdparty.level.orientation;

/**
 * Position of the phone: lying flat, or the edge that points up.
 */
public enum Orientation {
    LANDING,
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
