/*
 * Declares the public class SandAlts, which has no fields or methods.
 */
package com.dorledor.cannoncore.sand_bots;

public class SandAlts {
}
