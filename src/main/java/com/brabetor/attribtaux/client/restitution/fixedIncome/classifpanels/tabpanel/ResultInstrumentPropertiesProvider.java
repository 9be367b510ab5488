/*
 * Reads the instrument field of the result object last selected for the result type, asking the
 * selection handler on every call rather than caching it, so the id tracks the current selection.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel;

import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.results.AttrResult;

/**
 * Supplies the instrument id of the selected result object to OpenInstrumentAction.
 */
class ResultInstrumentPropertiesProvider implements OpenInstrumentAction.InstrumentPropertiesProvider {

	private final AttrResult result;
	private final MoSelectionHandler treeTablesSelectionHandler;
	private final ObjectType resultObjectType;

	ResultInstrumentPropertiesProvider(AttrResult result, MoSelectionHandler treeTablesSelectionHandler, ObjectType resultObjectType) {
		this.result = result;
		this.treeTablesSelectionHandler = treeTablesSelectionHandler;
		this.resultObjectType = resultObjectType;
	}

	@Override
	public Integer getInstrId() {
		ManagedObject effect = getSelectedResultMo();
		// With nothing selected, null is returned instead of failing, unlike the key-rates date
		// and id getters, which dereference the selection directly.
		if (effect != null) {
			return effect.get(result.getInstrumentField());
		}
		return null;
	}

	private ManagedObject getSelectedResultMo() {
		return treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);
	}
}
