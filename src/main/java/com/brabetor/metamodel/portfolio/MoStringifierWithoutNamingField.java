/*
 * Renders a managed object as its type's name in the current locale, then " - ", then the integer
 * held in the given id field; this suits types that have no naming field. A null object yields
 * null rather than an empty string.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

/**
 * This class provides a stringifier without naming field
 */
public class MoStringifierWithoutNamingField implements MoStringifier
{
	private final IntegerField idField;
	
	/**
	 * @param idField id field of the ObjectType
	 */
	public MoStringifierWithoutNamingField(IntegerField idField)
	{
		this.idField = idField;
	}

	@Override
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
	{
		if (mo == null) { return null; }

		// For a type shown as "Mandate" and an id of 42, the result is "Mandate - 42".
		return BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getName(mo.getObjectType()) + " - " + IntegerUtils.get(mo.get(idField)); //$NON-NLS-1$
	}
}
