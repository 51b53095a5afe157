package com.renvizo.core;

/**
 * An effect shown on the live preview only (e.g. guides); it is left out of taken pictures.
 */
public class PreviewOnlyEffect extends Effect {
}
