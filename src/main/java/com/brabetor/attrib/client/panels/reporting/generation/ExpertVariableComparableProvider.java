/*
 * Orders expert variables by a given prompt list. Each variable's name is mapped to a column
 * label, and that label's position in promptNames decides the order.
 */
package com.brabetor.attrib.client.panels.reporting.generation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.reporting.input.RepExpertVariableType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

class ExpertVariableComparableProvider
	implements MoComparableProvider {
	
	private final HashMap<String, String> columnLableByPromptName;
	private final List<String> promptNames;
	
	 /**
	  * Both collections are kept by reference, so later changes to them change the ordering.
	  */
	 ExpertVariableComparableProvider(HashMap<String, String> columnLableByPromptName, List<String> promptNames) {
		this.columnLableByPromptName = columnLableByPromptName;
		this.promptNames = promptNames;
	}

	public Comparable get(ManagedObject expertVariableMo, ReadOnlyMoSet localMoSet, MoDescriptionHandler handler) {
		Comparator<ManagedObject> moComparator = createComparator();
		return new MoComparable(expertVariableMo, moComparator);
	}

	Comparator<ManagedObject> createComparator() {
		return new Comparator<ManagedObject>() {
			
			public int compare(ManagedObject expertVariableMo1, ManagedObject expertVariableMo2) {
				String promptName1 = expertVariableMo1.get(RepExpertVariableType.VARIABLE_NAME);
				String promptName2 = expertVariableMo2.get(RepExpertVariableType.VARIABLE_NAME);
				
				// A name missing from the map, or a label missing from promptNames, gives index -1
				// and sorts first. For example, promptNames [A, B] with x→B and y→A puts y (0)
				// before x (1).
				Integer index1 = promptNames.indexOf(columnLableByPromptName.get(promptName1));
				Integer index2 = promptNames.indexOf(columnLableByPromptName.get(promptName2));

				return index1.compareTo(index2);
			}
		};
	}
}
