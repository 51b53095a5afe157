package com.renvizo.common.sdk.base;

import java.io.Serializable;

/** Base of the render SDK's parameter models (beauty and effect parameters). */
public abstract class Param implements Serializable {
}
