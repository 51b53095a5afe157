/*
 * PushBean subtype that adds no fields; it only gives news pushes their own type.
 */
package com.renvizo.push.bean;

public class PushNewsBean extends PushBean {
}
