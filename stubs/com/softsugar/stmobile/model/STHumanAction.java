/*
 * Stand-in for SoftSugar's STHumanAction (result of the native detector, not served): counts of
 * what was found, all zero here.
 */
package com.softsugar.stmobile.model;

public class STHumanAction {
    public int faceCount;
    public int bodyCount;
    public int handCount;
}
