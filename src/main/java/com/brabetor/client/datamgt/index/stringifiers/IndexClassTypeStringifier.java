/*
 * Gives the short label of an index's class by the same route as the tooltip stringifier: it reads
 * the class id from the object, dispatches it through TIndexClassType to a new visitor, and
 * returns the label that visitor recorded.
 */
package com.brabetor.client.datamgt.index.stringifiers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TIndexClassType;

/**
 * Returns the label of a index Class
 */
public class IndexClassTypeStringifier implements MoStringifier {

	@Override
	public String toString(ManagedObject indexMo, ReadOnlyMoSet moSet) {
		
		// A null object yields the localized heading instead of a short code.
		if (indexMo == null){
			return ATRResource.getString("index.class"); //$NON-NLS-1$
		}
		
		Integer classId = indexMo.get(CompositeIndexType.INDEX_CLASS_ID);

		//use visitor to get label 
		StringifierIndexClassVisitor visitor = new StringifierIndexClassVisitor();
		TIndexClassType.visit(visitor,classId);

		return visitor.getLabel();
	}
}
