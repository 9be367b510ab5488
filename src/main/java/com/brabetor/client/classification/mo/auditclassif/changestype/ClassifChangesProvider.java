/*
 * Maps a metamodel object type to its change-type object through a chain of equals tests against
 * singletons, returning a new instance on each call. Unmatched types, null included, yield
 * UnknownClassifChangeType, whose visit ends in the visitor's empty default.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.segmentation.UdGroupCurrencyType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

public class ClassifChangesProvider {

	public static ClassifChangeType getChangeType(ObjectType objectType) {
		if (UdGroupType.INSTANCE.equals(objectType)) {
			return new GroupClassifChangeType();
		} else if (UdGroupLgType.INSTANCE.equals(objectType)) {
			return new GroupLgClassifChangeType();
		} else if (UdHierarchyType.INSTANCE.equals(objectType)) {
			return new HierarchyClassifChangeType();
		} else if (TypologyGroupType.INSTANCE.equals(objectType)) {
			return new TypologyGroupClassifChangeType();
		} else if(TypologyGroupTimeLineType.INSTANCE.equals(objectType)) {
			return new TimeLineClassifChangeType();
		} else if (UdSegmentType.INSTANCE.equals(objectType)) {
			return new UdSegmentClassifChangeType();
		} else if (UdSegmentLgType.INSTANCE.equals(objectType)) {
			return new UdSegmentLgClassifChangeType();
		} else if (UdGroupCurrencyType.INSTANCE.equals(objectType)) {
			return new UdGroupClassifChangeType();
		}
		// The result is never null, so visit can always be called on it.
		return new UnknownClassifChangeType();
	}
}
