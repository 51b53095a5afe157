/*
 * Integer play type keys, where UNSET is -1, apart from the positive values 1 to 3.
 */
package com.renvizo.common

object PlayTypeKey {

    const val UNSET = -1
    const val FILTER_NORMAL = 1

    const val DARKROOM_DEVELOP = 2

    const val RETRO_WEB = 3
}
