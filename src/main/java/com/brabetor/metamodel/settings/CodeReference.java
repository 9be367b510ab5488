/*
 * Contract for any object that is identified by a string code.
 */
package com.brabetor.metamodel.settings;

public interface CodeReference {
    String getCode();
}
