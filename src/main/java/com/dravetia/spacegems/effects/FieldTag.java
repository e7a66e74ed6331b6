/*
 * Marker annotation for fields that is kept at runtime, so code can find tagged fields through
 * reflection.
 */
package com.dravetia.spacegems.effects;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldTag {

}
