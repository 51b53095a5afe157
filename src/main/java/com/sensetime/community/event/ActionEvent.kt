/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.sensetime.community.event

class ActionEvent {
}
