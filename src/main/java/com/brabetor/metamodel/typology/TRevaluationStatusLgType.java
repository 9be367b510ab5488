/*
 * Exposes the language object type built by TRevaluationStatusType; reading it initializes that
 * class first.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;

public class TRevaluationStatusLgType {
	public static final ObjectType INSTANCE = TRevaluationStatusType.LG_INSTANCE.getObjectType();
}
