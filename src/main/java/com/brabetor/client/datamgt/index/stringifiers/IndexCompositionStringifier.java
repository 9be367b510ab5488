/*
 * Maps an index's composition flag to a localized label: multi-line composed and mono composed
 * each get their own resource text, and any other flag value gives an empty string.
 */
package com.brabetor.client.datamgt.index.stringifiers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.index.CompositeIndexType;

public class IndexCompositionStringifier implements MoStringifier {

	@Override
	public String toString(ManagedObject indexMo, ReadOnlyMoSet moSet) {
		
		if (indexMo == null){
			return ""; // $NON-NLS-1$
		}
		
		Integer indexFlagCompo = indexMo.get(CompositeIndexType.INDEX_FLAG_COMPO);
		
		// Calling equals on the constant means a null flag reaches the empty-string branch instead
		// of throwing.
		if(CompositeIndexType.MULTI_LINE_COMPOSED.equals(indexFlagCompo)){
			return ATRResource.getString("security.level");
		} else if(CompositeIndexType.MONO_COMPOSED.equals(indexFlagCompo)){
			return ATRResource.getString("total.index.level");
		} else {
			return ""; //$NON-NLS-1$
		}
		
		
	}

}
