/*
 * Serializable class with no fields or members, so its instances carry no data.
 */
package com.sensetime.community.bean

import java.io.Serializable

class EmptyData : Serializable
