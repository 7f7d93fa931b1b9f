package com.qx.wz.gson;

import com.google.gson.FieldAttributes;

/**
 * Implementations return true to skip the given field or class.
 */
public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes fieldAttributes);

    boolean shouldSkipClass(Class<?> clazz);
}
