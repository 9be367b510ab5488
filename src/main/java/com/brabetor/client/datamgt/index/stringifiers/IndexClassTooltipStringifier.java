/*
 * Builds the tooltip for an index's class: it reads the class id from the managed object, lets
 * TIndexClassType dispatch that id to a new StringifierIndexClassVisitor, and puts the localized
 * index-class heading and " : " in front of the tooltip the visitor recorded.
 */
package com.brabetor.client.datamgt.index.stringifiers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TIndexClassType;

/**
 * Returns the tooltip of an index Class
 */
public class IndexClassTooltipStringifier implements MoStringifier {

	@Override
	public String toString(ManagedObject indexMo, ReadOnlyMoSet moSet) {
		
		// With no object, only the heading is returned, without the " : " separator.
		if (indexMo == null){
			return ATRResource.getString("index.class"); //$NON-NLS-1$
		}
		
		Integer classId = indexMo.get(CompositeIndexType.INDEX_CLASS_ID);

		//use visitor to get tooltip 
		StringifierIndexClassVisitor visitor = new StringifierIndexClassVisitor();
		TIndexClassType.visit(visitor,classId);

		return ATRResource.getString("index.class") + " : "+visitor.getTooltip(); //$NON-NLS-1$
	}
}
