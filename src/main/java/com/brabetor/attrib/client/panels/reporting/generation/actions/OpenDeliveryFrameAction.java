/*
 * Opens the delivery frame behind a generation output link. The action is built for output-link
 * rows and the REPORTING_DELIVERIES right. When run, it reads the delivery id and delivery type id
 * from the last selected output link and picks the matching delivery object type. It then looks
 * that delivery up in the shared MoSet and, if found, hands its type and id to the inherited
 * fixActionConverter to open it.
 */
package com.brabetor.attrib.client.panels.reporting.generation.actions;

import com.brabetor.attrib.client.panels.reporting.action.ReportingOpenFrameAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.generation.RepGenerationOutputLinkType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

public class OpenDeliveryFrameAction extends ReportingOpenFrameAction {

    /**
     * Loaded objects that are searched for the delivery; the delivery must already be in this set
     * or nothing opens.
     */
    private final MoSet moSet;

    public OpenDeliveryFrameAction(final MoAccess moAccess, final MoSelectionHandler selectionHandler, final MoSet moSet) {

        super(RepGenerationOutputLinkType.INSTANCE, RepGenerationOutputLinkType.ID, selectionHandler, IconsResource
                .getImageIcon("delivery"), moAccess, TechUnitRightType.REPORTING_DELIVERIES);

        this.moSet = moSet;

        // The button shows only the icon, so the resource text is set as both the tooltip and the
        // long description.
        removeLabel();

        putValue(SHORT_DESCRIPTION, ATRResource.getString("view.delivery"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("view.delivery"));

    }

    @Override
    public void actionPerformed() {

        // Assumes an output link is selected, since its fields are read below without a null
        // check.
        final ManagedObject outputLinkMO = selectionHandler.getLastSelectedMo(RepGenerationOutputLinkType.INSTANCE);

        Integer deliveryId = outputLinkMO.get(RepGenerationOutputLinkType.DELIVERY_ID);
        Integer deliveryTypeId = outputLinkMO.get(RepGenerationOutputLinkType.DELIVERY_TYPE_ID);

        ManagedObject deliveryMo;

        IntegerField idField;

        // Any type id other than file system, mail or printer, including null, is looked up as a
        // BPortal delivery. idField is kept in step with the chosen type so that the id is read
        // with the matching field.
        if (TDeliveryTypeType.DELIVERY_FILE_SYSTEM_ID.equals(deliveryTypeId)) {
            deliveryMo = moSet.findMo(KeyBuilder.createSingle(RepDeliveryFileSystemType.INSTANCE, deliveryId));

            idField = RepDeliveryFileSystemType.ID;
        } else if (TDeliveryTypeType.DELIVERY_MAIL_ID.equals(deliveryTypeId)) {
            deliveryMo = moSet.findMo(KeyBuilder.createSingle(RepDeliveryMailType.INSTANCE, deliveryId));

            idField = RepDeliveryMailType.ID;
        } else if (TDeliveryTypeType.DELIVERY_PRINTER_ID.equals(deliveryTypeId)) {
            deliveryMo = moSet.findMo(KeyBuilder.createSingle(RepDeliveryPrinterType.INSTANCE, deliveryId));

            idField = RepDeliveryPrinterType.ID;
        } else {
            deliveryMo = moSet.findMo(KeyBuilder.createSingle(RepDeliveryBPortalType.INSTANCE, deliveryId));

            idField = RepDeliveryBPortalType.ID;
        }

        // If the key is not found in moSet, the click does nothing.
        if (deliveryMo != null) {
            fixActionConverter.processOpenAction(deliveryMo.getObjectType(), deliveryMo.get(idField));
        }

    }

}
