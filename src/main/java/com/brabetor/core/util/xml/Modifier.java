/*
 * Maps one attribute's original value to the value written into the copy.
 */
package com.brabetor.core.util.xml;

public interface Modifier {
    String modify(String attributeValue);
}
