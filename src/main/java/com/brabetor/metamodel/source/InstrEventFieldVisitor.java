/*
 * Field visitor that selects an event value column for a field and exposes the values converted to
 * and from it.
 */
package com.brabetor.metamodel.source;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;

public interface InstrEventFieldVisitor extends FieldVisitor {

    Object getFromEventFieldValue();

    Object getToEventFieldValue();

    Field getEventField();

}
