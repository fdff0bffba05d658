/*
 * Axis the adjustment varies along, chosen from the final setup hit.
 */
package com.dorledor.cannoncore;

public enum Setting {
    X, Z
}
