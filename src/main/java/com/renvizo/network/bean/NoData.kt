/*
 * Empty Serializable class with no fields.
 */
package com.renvizo.network.bean

import java.io.Serializable

class NoData : Serializable
