/*
 * Button or lever choice passed to PowerableUtility.handle by /fire and /lever.
 */
package com.dorledor.cannoncore;

public enum PowerType {
    BUTTON, LEVER
}
