/*
 * An empty serializable class with no fields or behavior.
 */
package com.sensetime.community.bean

import java.io.Serializable

class UvSaveBean : Serializable
