/*
 * Declares the public class CannonPlayer, which has no fields or methods.
 */
package com.dorledor.cannoncore.cannon_alts;

public class CannonPlayer {
}
