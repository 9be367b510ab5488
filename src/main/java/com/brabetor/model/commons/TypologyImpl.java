/*
 * Concrete typology adding no state to the base class.
 */
package com.brabetor.model.commons;

public class TypologyImpl extends AbstractTypology {

    public TypologyImpl() {}

}
