/*
 * Opens the instrument check template frame for the template chosen in a selection handler.
 * Listeners on both template and template XML selections enable the action whenever either reports
 * a non-null object. Opening it requires the instrument data checks setting right.
 */
package com.brabetor.client.checks.instrument.settings.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.InstrumentCheckTemplateFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

public class InstrumentCheckTemplateOpenAction extends MoOpenFrameAction {
		
		private final MoSelectionHandler selectionHandler;
	
		public static InstrumentCheckTemplateOpenAction create(MoSelectionHandler selectionHandler, MoAccess moAccess) {
			return new InstrumentCheckTemplateOpenAction(selectionHandler, moAccess);
		}
	
	
		private InstrumentCheckTemplateOpenAction(MoSelectionHandler selectionHandler, MoAccess moAccess) {
			super(ActionInfoBuilder.init().withLabel(ATRResource.getStringWithEllipse("checks.data.view.templates")).withIcon(IconsResource.getImageIcon("instrument.check.template")).get());
				
			this.selectionHandler = selectionHandler;
			changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.INSTRUMENT_DATA_CHECKS_SETTING));
	
			selectionHandler.addListener(InstrumentCheckTemplateType.INSTANCE, new MoSingleSelectionListener() {
	
				@Override
				public void moSelected(ManagedObject mo) {
					// Unlike the rule action, only null disables it; an object whose key is
					// Key.NULL still enables the action.
					InstrumentCheckTemplateOpenAction.this.setEnabled(mo != null);
				}
			});
			
			selectionHandler.addListener(InstrumentCheckTemplateXmlType.INSTANCE, new MoSingleSelectionListener() {
				
				@Override
				public void moSelected(ManagedObject mo) {
					InstrumentCheckTemplateOpenAction.this.setEnabled(mo != null);
				}
			});
	
			// Starts disabled until one of the listeners reports a selection.
			setEnabled(false);
		}
	
		@Override
		public void actionPerformed() {
			// The template type selection is preferred, and the XML type is consulted only when it
			// has no last selection, so with both selected the template's id is used.
			ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(InstrumentCheckTemplateType.INSTANCE);
			Integer templateId = null;
			if(lastSelectedMo != null) {
				templateId = lastSelectedMo.get(InstrumentCheckTemplateType.ID);
			} else {
				lastSelectedMo = selectionHandler.getLastSelectedMo(InstrumentCheckTemplateXmlType.INSTANCE);
				if(lastSelectedMo != null) {
					templateId = lastSelectedMo.get(InstrumentCheckTemplateXmlType.ID);
				}
			}
			// If neither type has a last selection, templateId stays null and the frame is opened
			// with a null id.
			ManagedObject frameMo = InstrumentCheckTemplateFrameType.frameMo(templateId);
			FrameManager.open(frameMo);
		}
}
