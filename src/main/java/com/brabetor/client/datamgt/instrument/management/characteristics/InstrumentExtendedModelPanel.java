/*
 * Edits the extended-model attributes of the selected instrument inside the parent's shared MoSet
 * and turns changed attributes into instrument events on commit. setSelectedInstrument reloads the
 * extended objects only when the instrument id changes, then forces the selection for the embedded
 * ExtendedModelPanel. commit validates the extended type, stops on errors, and otherwise writes
 * one event per changed field that has an extended column id.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics;

import com.brabetor.client.extended.ExtendedModelPanel;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.AttrParamUtils;
import com.brabetor.metamodel.source.InstrumentEventType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TInstrumentFieldTypeType;

import java.awt.BorderLayout;
import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

/**
 * UI for ext_attr_inst_type
 * 
 */
class InstrumentExtendedModelPanel extends AbstractJMoPanel {

	private final ObjectType extendedAttrInstrumentType;
	/**
	 * This panel's own selection handler, separate from the parent's, handed to the embedded
	 * ExtendedModelPanel.
	 */
	private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
	private final MoAccess moAccess;
	private final MoSet moSet;
	private final MoPanelContext moPanelContext;
	/**
	 * Id of the instrument whose extended objects are loaded in the set; null until the first
	 * non-null selection.
	 */
	private Integer currentInstrId = null;
	private final MoSetStatusHandler moSetStatusHandler;

	InstrumentExtendedModelPanel(MoPanelContext moPanelContext) {
		setLayout(new BorderLayout());
		this.moPanelContext = moPanelContext;
		moAccess = this.moPanelContext.getMoAccess();
		moSet = moPanelContext.getMoSet();
		extendedAttrInstrumentType = ExtendedModel.getExtendedType(ATTRInstrumentType.INSTANCE);
		MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
		createLayout();
		// Validation covers only the extended type within the shared set.
		moSetStatusHandler = new MoSetStatusHandler(moSet, new ObjectType[] {extendedAttrInstrumentType}, false, descriptionHandler);

	}

	@Override
	protected void loadData() {
		// nothing
	}

	protected void createLayout() {
		ExtendedModelPanel extendedModelPanel = new ExtendedModelPanel(ATTRInstrumentType.INSTANCE, extendedAttrInstrumentType, moAccess, moSet,
				moPanelContext.isReadOnly(), selectionHandler, moAccess.getDescriptionHandler());
		add(extendedModelPanel, BorderLayout.CENTER);

	}

	public void setSelectedInstrument(ManagedObject selectedInstr) {
		// A null selection clears the selection but keeps currentInstrId and the loaded extended
		// objects.
		if (selectedInstr == null) {
			selectionHandler.clearSelection(ATTRInstrumentType.INSTANCE);
			return;
		}
		Integer instrId = selectedInstr.get(ATTRInstrumentType.ID);
		// Reloading only on a new id keeps unsaved edits: selecting instrument 5, editing, then
		// selecting 5 again leaves the set untouched.
		if ((currentInstrId == null) || (!currentInstrId.equals(instrId))) {
			currentInstrId = instrId;
			MoList extAttrInstrumentMos = moAccess.startQuery(extendedAttrInstrumentType, Constraints.equal(extendedAttrInstrumentType.getField(ATTRInstrumentType.ID.getName()), currentInstrId))
					.selectAll()
					.execute();
			// Replaces only the extended-type objects in the shared set with those just queried.
			moSet.reset(new ObjectType[] {extendedAttrInstrumentType}, extAttrInstrumentMos);
		}
		selectionHandler.forceSelect(selectedInstr);
	}

	// ------------------------------------------------------------------------
	// form : store the specific variables
	// ------------------------------------------------------------------------

	@Override
	public boolean commit() {
		// The status is refreshed before it is read. Warnings alone show the dialog and the commit
		// continues; errors also show it but return false, so no events are written.
		moSetStatusHandler.refresh();
		if (moSetStatusHandler.hasMessages()) {
			JMoStatusTableDialog.init(moSet, moSetStatusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this).get()
					.showDialog();
			if (moSetStatusHandler.hasErrors()) {
				return false;
			}
		}
		// if both have same value for the field, no modification occurs
		updateInstrumentEventMos(moSet);
		return true;
	}

	/**
	 * On modification of ext_attr_inst_type fields,<br/>
	 * update corresponding instrument_event_type objects
	 */
	private void updateInstrumentEventMos(MoSet moSet) {
		// One date, derived from the integration-date parameter held in the set, is used as the
		// event date for every event in this commit.
		Date firstIntegrationDate = ATTRParamType.getDefaultFirstIntegrationDate(AttrParamUtils.getValue(ATTRParamType.MO_INSTR_INTEG_DATE.getParamName(), moSet));
		// Only the first extended object in the set is compared.
		ManagedObject extendedAttrInstrumentMo = moSet.getAll(extendedAttrInstrumentType).getFirstOrNull();
		if (extendedAttrInstrumentMo == null) {
			return;
		}
		for (Field extAttrInstrField : extendedAttrInstrumentType.getFieldsWithoutKeyFields()) {
			Integer extColId = ExtendedDescription.EXT_COL_ID.getAdditionalData(extAttrInstrField);
			// Fields without an extended column id never produce an event.
			if (extColId == null) {
				continue;
			}
			// Compares the value loaded into the set with the current one; ObjectUtils.equals
			// treats two nulls as equal, so a field that stays null is skipped.
			Object oldValue = moSet.getInitialValue(extendedAttrInstrumentMo.getKey(), extAttrInstrField);
			Object newValue = extendedAttrInstrumentMo.get(extAttrInstrField);
			if (!ObjectUtils.equals(oldValue, newValue)) {
				// The key fixes source -1, the MO_EXTENDED field type, this column's id and the
				// undefined typogen type, so each changed column maps to one event per instrument
				// and date.
				Key eventKey = KeyBuilder.init(InstrumentEventType.INSTANCE)
						.set(InstrumentEventType.INSTR_ID, currentInstrId)
						.set(InstrumentEventType.SOURCE_ID, -1)
						.set(InstrumentEventType.EVENT_DATE, firstIntegrationDate)
						.set(InstrumentEventType.FIELD_ID, TInstrumentFieldTypeType.MO_EXTENDED.getId())
						.set(InstrumentEventType.EXTENDED_COL_ID, extColId)
						.set(InstrumentEventType.TYPOGEN_TYPE_ID, TTypogenTypeType.UNDEFINED.getId())
						.getKey();
				InstrumentMoSetUtils.updateEvent(extAttrInstrField, newValue, moSet, eventKey);
			}
		}
	}

	@Override
	public boolean isModified() {
		return moSet.containsChanges(new ObjectType[0]);
	}
}
