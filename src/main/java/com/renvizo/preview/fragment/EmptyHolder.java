/*
 * Declares an empty final class that holds no state and defines no methods.
 */
package com.renvizo.preview.fragment;

public final class EmptyHolder {
}
