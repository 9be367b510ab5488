/*
 * Opens the reporting-currencies frame for the composite that was last selected in a shared
 * selection handler. The constructor sets the label and icon and gates the action on the GIPS
 * settings right. When the action runs, it finds the last selected object of the composite field's
 * object type. It reads the firm id and the composite id from that object through the two stored
 * fields, and FrameManager opens the frame object built from them. If nothing is selected, both
 * ids are null and the frame is still opened with them.
 */
package com.brabetor.client.composites.gips.results.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ReportingCompositeCurrenciesFrameType;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

/**
 * Opens the frame of Reporting currencies of the Composite.
 * 
 */
public class GipsCompositeReportingCurrenciesOpenFrameAction extends MoOpenFrameAction {
    /**
     * Owned by the caller and only read when the action runs, so the selection at click time is
     * the one that counts.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * Both fields are read from the same selected object, so that object must carry the firm field
     * as well as the composite field.
     */
    private final Field firmField;
    private final Field compositeField;

    /**
     * @param moAccess
     *            MoAccess
     * @param selectionHandler
     *            MoSelectionHandler
     * @param firmField
     *            firm field
     * @param compositeField
     *            composite field
     */
    public GipsCompositeReportingCurrenciesOpenFrameAction(MoAccess moAccess, MoSelectionHandler selectionHandler,
            Field firmField, Field compositeField) {
        super(ActionInfoBuilder.init()
                .withLabel(ATRResource.getStringWithEllipse("gips.composite.reporting.currencies"))
                .withIcon(IconsResource.getImageIcon("gipsSetting")).get());

        this.selectionHandler = selectionHandler;
        this.firmField = firmField;
        this.compositeField = compositeField;

        // Access depends only on the GIPS settings right, not on whether anything is selected.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_SETTINGS));
    }

    @Override
    public void actionPerformed() {
        // The object type comes from compositeField, so only a selection of the type that declares
        // that field is found here.
        ManagedObject mo = selectionHandler.getLastSelectedMo(compositeField.getObjectType());
        ManagedObject frameMo = ReportingCompositeCurrenciesFrameType.frameMo(getFirmId(mo), getCompositeId(mo));
        FrameManager.open(frameMo);
    }

    private Integer getFirmId(ManagedObject mo) {
        if (mo == null) {
            return null;
        }

        // The cast needs the field's value to be an Integer or null, otherwise it throws
        // ClassCastException.
        return (Integer) mo.get(firmField);
    }

    private Integer getCompositeId(ManagedObject mo) {
        if (mo == null) {
            return null;
        }

        return (Integer) mo.get(compositeField);
    }
}
