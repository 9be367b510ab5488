/*
 * Supplies a portfolio id for typogen, the managed object of an entity type at a reference date,
 * and, through resolveLg, a string for a key and locale.
 */
package com.brabetor.comments.fields;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;

import java.util.Date;
import java.util.Locale;

public interface EntityMoResolver {

    Integer getPortfolioIdForTypogen();

    ManagedObject getEntityMo(ObjectType entityType, Date referenceDate);

    String resolveLg(Key key, Locale locale);

}
