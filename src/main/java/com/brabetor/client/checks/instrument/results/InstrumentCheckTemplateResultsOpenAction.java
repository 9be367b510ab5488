/*
 * Action that opens the check-results frame for the current selection, enabled according to
 * selection events for InstrumentCheckTemplate and its XML type and gated by the results right.
 * When run, it reads the last selected template and rule ids, either of which may be null, and
 * gets a date from the supplied Supplier. It then builds a frame MO from these values and hands it
 * to FrameManager.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.InstrumentCheckResultsFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckRuleXmlType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateXmlType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;
import java.util.function.Supplier;

public class InstrumentCheckTemplateResultsOpenAction extends MoOpenFrameAction {
    private final MoSelectionHandler selectionHandler;
    /**
     * This is a raw Supplier whose value actionPerformed casts to Date, so it must return a Date
     * or null.
     */
    private final Supplier supplier;

    public static InstrumentCheckTemplateResultsOpenAction create(MoSelectionHandler selectionHandler,
                                                                  MoAccess moAccess, Supplier supplier) {
        return new InstrumentCheckTemplateResultsOpenAction(selectionHandler, moAccess, supplier);
    }

    private InstrumentCheckTemplateResultsOpenAction(MoSelectionHandler selectionHandler, MoAccess moAccess,
                                                     Supplier supplier) {
        super(
                ActionInfoBuilder.init()
                        .withLabel(ATRResource.getStringWithEllipse("checks.data.results.view"))
                        .withIcon(IconsResource.getImageIcon("results.check"))
                        .get());

        this.selectionHandler = selectionHandler;
        this.supplier = supplier;
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS));

        // Both template types drive the same enabled flag, so the most recent selection event of
        // either kind decides it, and a null selection disables the action.
        selectionHandler.addListener(InstrumentCheckTemplateType.INSTANCE,
                (MoSingleSelectionListener) mo -> this.setEnabled(mo != null));

        selectionHandler.addListener(InstrumentCheckTemplateXmlType.INSTANCE,
                (MoSingleSelectionListener) mo -> this.setEnabled(mo != null));

        // The action starts disabled until a selection event enables it.
        setEnabled(false);

    }

    @Override
    public void actionPerformed() {
        // Only the InstrumentCheckTemplateType selection supplies the template id; if none was
        // recorded, templateId stays null.
        ManagedObject templateSelectedMo = selectionHandler.getLastSelectedMo(InstrumentCheckTemplateType.INSTANCE);
        Integer templateId = null;
        if (templateSelectedMo != null) {
            templateId = templateSelectedMo.get(InstrumentCheckTemplateType.ID);
        }
        ManagedObject ruleSelectedMo = selectionHandler.getLastSelectedMo(InstrumentCheckRuleXmlType.INSTANCE);
        Integer ruleId = null;
        if (ruleSelectedMo != null) {
            ruleId = ruleSelectedMo.get(InstrumentCheckRuleXmlType.ID);
        }
        // The supplier is read at click time, so the date is its value when the action runs, not
        // when the action was created.
        final ManagedObject frameMo = InstrumentCheckResultsFrameType.frameMo(templateId, ruleId, (Date) supplier.get());
        FrameManager.open(frameMo);
    }
}
