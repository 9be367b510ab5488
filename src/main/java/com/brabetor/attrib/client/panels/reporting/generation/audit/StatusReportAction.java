/*
 * Drives the clickable status cell of an audit-details table. Every entry point reads the row's
 * status id and hands it to TAuditDetailsStatusType.visit with a visitor, so the behaviour for
 * each status lives in the three nested visitors rather than in conditionals. HasActionVisitor
 * decides whether the cell is actionable, IconVisitor picks the icon and tooltip, and
 * ActionVisitor runs the click. A click either opens the error dialog built by viewError or passes
 * a format-validated row to the shared DeliveryProcessor. Each query builds a fresh visitor, so no
 * per-row state survives between calls; parent rows and fusion links are looked up in the MoSet
 * given at construction.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.LocaleManager;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageSerializer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsStatusType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsStatusType.TAuditDetailsStatusVisitor;
import com.brabetor.metamodel.reporting.generation.RepFusionAuditAssocType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * Status column action to :
 * <UL>
 * <LI>deliver validated files</LI>
 * <LI>view error message and stack trace</LI>
 * </UL>
 */
class StatusReportAction implements ActionConverter {

    /**
     * Always the audit-details status field, set in the constructor; every visitor dispatch reads
     * the row's value of this field.
     */
    private final LinkField statusField;
    private final GenerationAuditDetailsPanel parentPanel;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoDescriptionHandler descriptionHandler;
    private final DeliveryProcessor deliveryProcessor;


    /**
     * Status column action building
     *
     * @param parentPanel
     *            parent panel of the dialogs and of the delivery
     * @param moAccess
     *            access to MO
     * @param moSet
     *            MO set
     * @param descriptionHandler
     *            handler for MO description
     * @param deliveryProcessor
     *            processor of the deliveries
     */
    public StatusReportAction(GenerationAuditDetailsPanel parentPanel,
            MoAccess moAccess,
            MoSet moSet,
            MoDescriptionHandler descriptionHandler,
            DeliveryProcessor deliveryProcessor) {

        this.parentPanel = parentPanel;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.deliveryProcessor = deliveryProcessor;

        statusField = RepAuditDetailsType.STATUS_ID;
    }

    @Override
    public void process(ManagedObject mo) {
        // The click dispatches on the row's current status. The five error statuses open
        // viewError, format validated starts a delivery, and the other statuses do nothing.
        TAuditDetailsStatusType.visit(mo.<Integer> get(statusField), new ActionVisitor(mo));
    }


    @Override
    public boolean hasAction(ManagedObject mo) {
        // A new visitor per call starts with hasAction false. Undefined and delivery-done rows
        // leave it false, so only the statuses whose visit method sets true make the cell
        // actionable.
        HasActionVisitor visitor = new HasActionVisitor(moSet, mo);
        TAuditDetailsStatusType.visit(mo.<Integer> get(statusField), visitor);
        return visitor.hasAction;
    }


    /*********************/
    /* ActionConverter
     * interface */
    /*********************/

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(ManagedObject mo) {
        // Every row is reported as enabled; the per-status decisions live in hasAction, isVisible
        // and the visitors.
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVisible(ManagedObject auditDetailMo) {
        // A row without a parent audit detail is always visible. A child row is visible only once
        // its parent is format validated or delivered: a delivery-done parent gives true, a parent
        // that is only produced gives false.
        ManagedObject parentAuditDetailsMo = GenerationAuditUtils.getParentAuditDetailsMo(auditDetailMo, moSet);

        if (parentAuditDetailsMo == null) {
            return true;
        }

        // The parent's status is unboxed to int, so the parent must carry a status value here.
        int parentStatusId = parentAuditDetailsMo.<Integer> get(RepAuditDetailsType.STATUS_ID);

        return ((parentStatusId == TAuditDetailsStatusType.FORMAT_VALIDATED_STATUS_ID) || (parentStatusId == TAuditDetailsStatusType.DELIVERY_DONE_STATUS_ID));
    }


    @Override
    public String getToolTip(ManagedObject mo) {
        // The tooltip and the icon each run their own IconVisitor, so both are recomputed from the
        // status on every call.
        IconVisitor iconVisitor = new IconVisitor(mo);
        TAuditDetailsStatusType.visit(mo.<Integer> get(statusField), iconVisitor);

        // Only the error statuses and format validated set a tooltip; for the other statuses it
        // stays null.
        return iconVisitor.getToolTip();
    }


    @Override
    public ImageIcon toIcon(ManagedObject mo) {
        IconVisitor iconVisitor = new IconVisitor(mo);
        TAuditDetailsStatusType.visit(mo.<Integer> get(statusField), iconVisitor);

        // May be null, for example for a format-produced row, or for an intermediate document
        // whose parent is neither validated nor delivered.
        return iconVisitor.getIcon();
    }


    @Override
    public MoStringifier getStringifier() {
        // Every row stringifies to the same constant text, whatever its status.
        return new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                return "TRUE";
            }
        };
    }


    /**
     * Displays the error message and stack trace of the audit detail in error
     *
     *
     * @param auditDetailsMo
     *            audit detail selected
     */
    private void viewError(ManagedObject auditDetailsMo) {
        ImageIcon icon = IconsResource.getImageIcon("stop");
        String stringifiedMessage = "";
        // The row's status, rendered through the description handler, is the dialog title. It is
        // also used as the message text when no serialized message is found.
        String title = descriptionHandler.getStringifier(RepAuditDetailsType.STATUS_ID).toString(auditDetailsMo, moSet);
        String serializedMsg = null;

        // Any failure inside this block, such as a missing intermediate row or a message that
        // cannot be decoded, jumps to the fallback below.
        try {
            // for a fusion document, the message is read from its intermediate documents
            if (auditDetailsMo.<Integer> get(RepAuditDetailsType.STATUS_ID) == TAuditDetailsStatusType.FUSION_ONE_INTERMEDIATE_DOCUMENT_IS_ON_ERROR_STATUS_ID) {
                Integer auditDetailsMoId = auditDetailsMo.<Integer> get(RepAuditDetailsType.ID);

                // A fusion document is linked to its intermediate documents through association
                // rows keyed by the fusion document id; each link gives one intermediate
                // audit-detail id.
                MoList fusionAuditAssocMos = moSet.find(RepFusionAuditAssocType.INSTANCE, RepFusionAuditAssocType.FUSION_DOCUMENT_ID, auditDetailsMoId);

                for (ManagedObject fusionAuditAssocMo : fusionAuditAssocMos) {
                    Integer auditDetailsIntermediateId = fusionAuditAssocMo.<Integer> get(RepFusionAuditAssocType.INTERMEDIATE_DOCUMENT_ID);

                    ManagedObject auditDetailsForIntermediateDocMo = moSet.<ManagedObject> findMo(KeyBuilder
                            .createSingle(RepAuditDetailsType.INSTANCE, auditDetailsIntermediateId));

                    // Only intermediates in format error contribute, and the first non-empty
                    // message ends the search. An empty message is kept while the search goes on,
                    // so if no later format-error intermediate has a message, the value from the
                    // last one read remains.
                    if (auditDetailsForIntermediateDocMo.<Integer> get(RepAuditDetailsType.STATUS_ID) == TAuditDetailsStatusType.FORMAT_ERROR_STATUS_ID) {
                        serializedMsg = auditDetailsForIntermediateDocMo.<String> get(RepAuditDetailsType.SERIALIZED_MESSAGE);

                        if (!StringUtils.isEmptyString(serializedMsg)) {
                            break;
                        }
                    }
                }
            } else {
                serializedMsg = auditDetailsMo.<String> get(RepAuditDetailsType.SERIALIZED_MESSAGE);
            }

            // A null message skips decoding and leaves the text empty; the dialog then shows the
            // title as its message.
            if (serializedMsg != null) {
                // The stored message is BASE64-serialized; formatting resolves its parameters
                // against this MoSet and the current locale.
                Message message = MessageSerializer.readBASE64(serializedMsg);
                stringifiedMessage = message.format(ClientSideMessageParamStringifier.get(moSet,
                        moAccess.getDescriptionHandler(),
                        BrabetorObjectTypeProvider.get(),
                        LocaleManager.getInstance().getCurrentLocal()));
            }

        } catch (Exception e) {
            // This fallback text is shown only if serializedMsg had been assigned before the
            // failure; otherwise the dialog still shows the title.
            stringifiedMessage = auditDetailsMo.<String> get(RepAuditDetailsType.MESSAGE_VALUE);
        }

        // Whichever branch produced the message, the row's exception text is passed as the
        // dialog's detail.
        GUIDialog.showMessageDetailDialog(parentPanel,
                serializedMsg == null ? title :
                        stringifiedMessage,
                        auditDetailsMo.<String> get(RepAuditDetailsType.EXCEPTION_VALUE),
                        title,
                        icon);
    }

    /**
     * Static because it needs only the set and the row it is given; the enclosing class reads
     * hasAction directly after the visit.
     */
    private static class HasActionVisitor implements TAuditDetailsStatusVisitor {
        private boolean hasAction = false;
        private final MoSet moSet;
        private final ManagedObject selectedAuditDetailsMo;


        public HasActionVisitor(MoSet moSet, ManagedObject selectedAuditDetailsMo) {
            this.moSet = moSet;
            this.selectedAuditDetailsMo = selectedAuditDetailsMo;
        }

        public void visitUndefined() {
        }

        public void visitFormatError() {
            this.hasAction = true;

        }

        public void visitFormatProduced() {
            this.hasAction = false;
        }

        public void visitFormatValidated() {
            this.hasAction = true;

        }

        public void visitDeliveryError() {
            this.hasAction = true;
        }

        public void visitDeliveryDone() {
        }

        public void visitFusionError() {
            this.hasAction = true;
        }

        public void visitFusionIntermediateDocument() {
            // An intermediate document is actionable only when isPreviewVisible holds. When a
            // parent exists, that test is the opposite of the parent check in isVisible; with no
            // parent, both give true.
            this.hasAction = isPreviewVisible(this.selectedAuditDetailsMo);
        }

        public void visitFusionOneIntermediateDocumentIsOnError() {
            this.hasAction = true;
        }

        public void visitFusionIntermediateDocumentOnError() {
            this.hasAction = true;
        }

        private boolean isPreviewVisible(ManagedObject auditDetailsMo) {
            ManagedObject parentAuditDetailsMo = GenerationAuditUtils.getParentAuditDetailsMo(auditDetailsMo, moSet);

            if (parentAuditDetailsMo == null) {
                return true;
            }

            int parentStatusId = parentAuditDetailsMo.<Integer> get(RepAuditDetailsType.STATUS_ID);

            return ((parentStatusId != TAuditDetailsStatusType.FORMAT_VALIDATED_STATUS_ID) && (parentStatusId != TAuditDetailsStatusType.DELIVERY_DONE_STATUS_ID));
        }

    }

    /**
     * Action visitor depending on the status of the currently viewed audit
     * detail
     *
     */
    private class ActionVisitor implements TAuditDetailsStatusVisitor {
        private final ManagedObject selectedAuditDetailsMo;


        public ActionVisitor(ManagedObject mo) {
            this.selectedAuditDetailsMo = mo;
        }

        public void visitUndefined() {
        }

        public void visitFormatError() {
            viewError(selectedAuditDetailsMo);
        }

        public void visitFormatProduced() {
        }

        public void visitFormatValidated() {
            // Format-validated rows are handed to the delivery processor together with the parent
            // panel.
            deliverSelectedAuditDetail(selectedAuditDetailsMo);
        }

        public void visitDeliveryError() {
            viewError(selectedAuditDetailsMo);
        }

        public void visitDeliveryDone() {

        }

        public void visitFusionError() {
            viewError(selectedAuditDetailsMo);
        }

        public void visitFusionIntermediateDocument() {
        }

        public void visitFusionOneIntermediateDocumentIsOnError() {
            viewError(selectedAuditDetailsMo);
        }

        public void visitFusionIntermediateDocumentOnError() {
            viewError(selectedAuditDetailsMo);
        }

        /**
         * Deliver the selected audit detail
         *
         * @param auditDetailMo
         */
        private void deliverSelectedAuditDetail(ManagedObject auditDetailMo) {
            deliveryProcessor.proceed(parentPanel, auditDetailMo);
        }
    }

    /**
     * Icon visitor to set the icon depending of the status of the currently
     * viewed audit detail
     *
     */
    private class IconVisitor implements TAuditDetailsStatusVisitor {
        /**
         * Both results start null and are set by the single visit method that runs. Undefined,
         * delivery done and intermediate documents set only the icon.
         */
        ImageIcon icon;
        private final ManagedObject selectedAuditDetailsMo;
        String toolTip = null;


        public IconVisitor(ManagedObject selectedAuditDetailsMo) {
            this.selectedAuditDetailsMo = selectedAuditDetailsMo;
        }

        public void visitUndefined() {
            this.icon = IconsResource.getImageIcon("warning.icon");
        }

        public void visitFormatError() {
            setErrorItems();
        }

        public void visitFormatProduced() {
            this.icon = null;
            this.toolTip = null;
        }

        public void visitFormatValidated() {
            this.icon = IconsResource.getImageIcon("delivery");
            this.toolTip = ATRResource.getString("ReportGenerator.deliver");
        }

        public void visitDeliveryError() {
            setErrorItems();
        }

        public void visitDeliveryDone() {
            this.icon = IconsResource.getImageIcon("button.ok.icon");
        }

        public void visitFusionError() {
            setErrorItems();
        }

        public void visitFusionIntermediateDocument() {
            // As in the visibility and preview checks, the parent may be missing here.
            ManagedObject parentAuditDetailsMo = GenerationAuditUtils.getParentAuditDetailsMo(selectedAuditDetailsMo, moSet);
            // A missing parent, or a parent with no status, leaves parentStatusId null, which
            // leads to the branch with no icon.
            Integer parentStatusId = (parentAuditDetailsMo == null) ? null
                    : parentAuditDetailsMo.<Integer> get(RepAuditDetailsType.STATUS_ID);

            if ((parentStatusId != null) && ((TAuditDetailsStatusType.FORMAT_VALIDATED_STATUS_ID == parentStatusId) || (TAuditDetailsStatusType.DELIVERY_DONE_STATUS_ID == parentStatusId))) {
                // The external-document flag is unboxed, so it must be set on an intermediate row
                // whose parent is validated or delivered.
                if (selectedAuditDetailsMo.<Boolean> get(RepAuditDetailsType.IS_EXTERNAL_DOCUMENT)) {
                    this.icon = IconsResource.getImageIcon("externalDocument");

                } else {
                    this.icon = IconsResource.getImageIcon("addPageDocument");
                }
            } else {
                this.icon = null;
            }
        }

        public void visitFusionOneIntermediateDocumentIsOnError() {
            setErrorItems();
        }

        public void visitFusionIntermediateDocumentOnError() {
            setErrorItems();
        }

        /**
         * Shared by all five error statuses, so they show the same icon and a view-error tooltip
         * that matches the click opening viewError.
         */
        private void setErrorItems() {
            this.icon = IconsResource.getImageIcon("error.icon16");
            this.toolTip = ATRResource.getString("ReportGenerator.viewError");
        }

        public ImageIcon getIcon() {
            return icon;
        }

        public String getToolTip() {
            return toolTip;
        }
    }
}
