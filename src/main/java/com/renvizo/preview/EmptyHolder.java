/*
 * A final class with no fields, constructors or methods declared.
 */
package com.renvizo.preview;

public final class EmptyHolder {}
