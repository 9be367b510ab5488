/*
 * Produces the composition tooltip. For a multi-line or mono composed flag it is the localized
 * "Composition" heading, then ": ", then a longer description of that composition. For any other
 * flag value it is the heading alone.
 */
package com.brabetor.client.datamgt.index.stringifiers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.index.CompositeIndexType;

public class IndexCompositionTooltipStringifier implements MoStringifier{

	@Override
	public String toString(ManagedObject indexMo, ReadOnlyMoSet moSet) {
		
		// A missing object gets the bare heading, which is the same text an unrecognized or null
		// flag produces.
		if (indexMo == null){
			return ATRResource.getString("Composition");
		}
		
		Integer indexFlagCompo = indexMo.get(CompositeIndexType.INDEX_FLAG_COMPO);
		
		if(CompositeIndexType.MULTI_LINE_COMPOSED.equals(indexFlagCompo)){
			return ATRResource.getString("Composition")+ ": "+ATRResource.getString("label.text.index.compo.security.level");
		} else if(CompositeIndexType.MONO_COMPOSED.equals(indexFlagCompo)){
			return ATRResource.getString("Composition")+ ": "+ATRResource.getString("label.text.index.compo.total.index.level");
		} else {
			return ATRResource.getString("Composition");
		}
	}

}
