/*
 * Supplies the instrument, key-rates and audit actions shared by the composition panel's toolbar
 * and menu. Each action acts on the result row last selected in the tree tables. The instrument
 * and key-rates actions are created once and start disabled. A selection listener then enables
 * them only while the selected row carries a positive instrument id. The audit action is built
 * anew on each call from the root result object and the portfolio configuration id.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.attribtaux.client.restitution.fixedIncome.action.AuditMoAction;
import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.instrument.OpenKeyRatesAction;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.results.AttrResult;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class OpenFrameAction {

	private OpenInstrumentAction openInstrumentAction;
	private OpenKeyRatesAction openKeyRatesAction;
	private final AttrResult result;
	private final ObjectType resultObjectType;
	private final MoSelectionHandler treeTablesSelectionHandler;
	private final MoAccess moAccess;
	private final ManagedObject rootResultMo;
	private final Integer portfConfigId;

	public OpenFrameAction(AttrResult result, ObjectType resultObjectType, MoSelectionHandler treeTablesSelectionHandler, MoAccess moAccess, ManagedObject rootResultMo, Integer portfConfigId) {

		this.result = result;
		this.resultObjectType = resultObjectType;
		this.treeTablesSelectionHandler = treeTablesSelectionHandler;
		this.moAccess = moAccess;
		this.rootResultMo = rootResultMo;
		this.portfConfigId = portfConfigId;
	}

	OpenInstrumentAction getOrCreateOpenInstrumentAction() {
		if (openInstrumentAction == null) {
			// The properties provider is given the result, the selection handler and the object
			// type, so it can resolve the selected row itself.
			openInstrumentAction = new OpenInstrumentAction(moAccess, new ResultInstrumentPropertiesProvider(result, treeTablesSelectionHandler, resultObjectType));
			openInstrumentAction.setEnabled(false);
			// Registered inside the null check, so repeated calls add no extra listeners.
			treeTablesSelectionHandler.addListener(resultObjectType, openInstrumentListener(openInstrumentAction));
		}
		return openInstrumentAction;
	}

	OpenKeyRatesAction getOrCreateOpenInstrumentIndicatorAction() {
		if (openKeyRatesAction != null) {
			return openKeyRatesAction;
		}
		// Each getter reads the last selected row at call time, so the dates and instrument always
		// follow the current selection. No data provider id is supplied.
		openKeyRatesAction = new OpenKeyRatesAction(moAccess, new InstrDataProvider() {
			public Date getFromDate() {
				ManagedObject effect = treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);
				return effect.get(result.getBeginDateField());
			}

			public Date getToDate() {
				ManagedObject effect = treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);
				return effect.get(result.getEndDateField());
			}

			public Integer getInstrumentId() {
				ManagedObject effect = treeTablesSelectionHandler.getLastSelectedMo(resultObjectType);
				return effect.get(result.getInstrumentField());
			}

			public Integer getDataProviderId() {
				return null;
			}
		});
		openKeyRatesAction.setEnabled(false);

		treeTablesSelectionHandler.addListener(resultObjectType, openInstrumentListener(openKeyRatesAction));
		return openKeyRatesAction;
	}

	@NotNull
	private MoSingleSelectionListener openInstrumentListener(final MoOpenFrameAction openInstrumentAction) {
		return new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject effectMo) {
				// A cleared selection arrives as null and disables the action.
				if (effectMo == null) {
					openInstrumentAction.setEnabled(false);
					return;
				}
				// Only positive ids enable the action: an instrument id of 42 enables it, while 0
				// leaves it disabled.
				int instrId = IntegerUtils.getInt(effectMo.get(result.getInstrumentField()));
				openInstrumentAction.setEnabled(instrId > 0);
			}
		};
	}

	/**
	 * Not cached, unlike the two actions above; each caller gets its own instance.
	 */
	AuditMoAction createAuditMenuItem() {
		return new AuditMoAction(
				resultObjectType,
				treeTablesSelectionHandler,
				ATRResource.getString("RestitutionTauxFrame.audit"),//$NON-NLS-1$
				rootResultMo,
				moAccess,
				portfConfigId);
	}

}
