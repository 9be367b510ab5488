/*
 * Turns the rows of a check-result table into fix buttons: each row names an object type, an
 * entity id and a book flag, and the converter looks up the handler registered for that type and
 * runs it. The constructor fills a fixed map from object type to handler. Most handlers are simple
 * frame openers built from a provider that pairs a frame with the right guarding it; others route
 * on the book flag or replay a fix carried inside the row. A row's serialized fix is decoded once
 * and cached per row, and that cached object decides the icon, whether the button is enabled, and
 * what the template handler runs.
 */
package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.client.framemanager.types.DeliveryListFrameType;
import com.brabetor.client.framemanager.types.FormatFrameType;
import com.brabetor.client.framemanager.types.MailTemplateFrameType;
import com.brabetor.client.framemanager.types.MailingListFrameType;
import com.brabetor.client.framemanager.types.QueryFrameType;
import com.brabetor.client.framemanager.types.RepBookFrameType;
import com.brabetor.client.framemanager.types.ReportGeneratorMainFrameType;
import com.brabetor.client.framemanager.types.TypologyFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.base64.Base64Helper;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.interfaces.reporting.types.checks.RepCheckResultType;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryBPortalType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailTemplateType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailingListType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryPrinterType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.generation.RepGenerationOutputLinkType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentPageType;
import com.brabetor.metamodel.reporting.generation.book.RepExternalDocumentType;
import com.brabetor.metamodel.reporting.generation.book.TBookCategoryType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepTemplatePageType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class FixActionConverter implements ActionConverter {

    private final MoSelectionHandler selectionHandler;
    /**
     * Built once in the constructor; a type with no entry yields null here, so every type a row
     * can carry has to be registered.
     */
    private final Map<ObjectType, FixAction> fixActionByObjectType = new HashMap<ObjectType, FixAction>();
    /**
     * Per-row cache of the decoded fix, so the Base64 payload is read once per row rather than on
     * each call to toIcon, isEnabled or the template fix.
     */
    private final Map<ManagedObject, com.brabetor.interfaces.reporting.types.checks.FixAction> fixActionByCheckResult = new HashMap<ManagedObject, com.brabetor.interfaces.reporting.types.checks.FixAction>();

    /**
     * Several types share one provider instance: the four delivery kinds and output links all open
     * the delivery list frame under the deliveries right. Template and template-variable rows get
     * separate FixTemplateAction instances.
     */
    public FixActionConverter(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        fixActionByObjectType.put(RepFormatType.INSTANCE, new SimpleAction(new FormatFrameMoProvider(),
                moAccess));
        FrameMoProvider deliveryListFrameMoProvider = new DeliveryListFrameMoProvider();
        fixActionByObjectType.put(RepDeliveryMailType.INSTANCE, new SimpleAction(deliveryListFrameMoProvider, moAccess));
        fixActionByObjectType.put(RepDeliveryPrinterType.INSTANCE, new SimpleAction(deliveryListFrameMoProvider, moAccess));
        fixActionByObjectType.put(RepDeliveryFileSystemType.INSTANCE, new SimpleAction(deliveryListFrameMoProvider, moAccess));
        fixActionByObjectType.put(RepDeliveryBPortalType.INSTANCE, new SimpleAction(deliveryListFrameMoProvider, moAccess));
        fixActionByObjectType.put(RepGenerationOutputLinkType.INSTANCE, new SimpleAction(deliveryListFrameMoProvider, moAccess));
        fixActionByObjectType.put(RepDeliveryMailingListType.INSTANCE, new SimpleAction(new MailingListFrameMoProvider(), moAccess));
        fixActionByObjectType.put(RepDeliveryMailTemplateType.INSTANCE, new SimpleAction(new MailTemplateFrameMoProvider(), moAccess));
        fixActionByObjectType.put(ActorsType.INSTANCE, new DynamicAction(moAccess));
        FrameMoProvider repBookFrameMoProvider = new RepBookFrameMoProvider();
        fixActionByObjectType.put(RepExternalDocumentType.INSTANCE, new SimpleAction(repBookFrameMoProvider, moAccess));
        fixActionByObjectType.put(RepTemplatePageType.INSTANCE, new SimpleAction(repBookFrameMoProvider, moAccess));
        fixActionByObjectType.put(RepExternalDocumentPageType.INSTANCE, new SimpleAction(repBookFrameMoProvider, moAccess));
        // A generation can belong to a book, so DualAction picks the book frame or the generator
        // frame from the row's flag.
        fixActionByObjectType.put(RepGenerationType.INSTANCE, new DualAction(moAccess));
        fixActionByObjectType.put(RepTemplateType.INSTANCE, new FixTemplateAction(moAccess));
        fixActionByObjectType.put(RepTemplateVariableType.INSTANCE, new FixTemplateAction(moAccess));
        fixActionByObjectType.put(RepQueryType.INSTANCE, new SimpleAction(new QueryFrameMoFrameProvider(), moAccess));
        FrameMoProvider typologyFrameMoProvider = new TypologyFrameMoProvider();
        fixActionByObjectType.put(TTemplateCategoryType.INSTANCE, new SimpleAction(typologyFrameMoProvider, moAccess));
        fixActionByObjectType.put(TBookCategoryType.INSTANCE, new SimpleAction(typologyFrameMoProvider, moAccess));

    }

    @Override
    public void process(ManagedObject mo) {
        // Reads the row's type name and resolves it to the registered ObjectType through the types
        // repository. It then hands the id and book flag to that type's handler; for template rows
        // the handler may ignore them and use the selected row's decoded fix instead.
        String type = mo.get(RepCheckResultType.TYPE);
        Integer id = mo.get(RepCheckResultType.ENTITY_ID);
        Boolean isBook = mo.get(RepCheckResultType.IS_BOOK);
        ObjectType objectType = BrabetorTypesRepository.get().getObjectType(type);
        FixAction action = fixActionByObjectType.get(objectType);
        action.fix(objectType, id, isBook);
    }

    @Override
    public boolean hasAction(ManagedObject mo) {
        // Every row gets a button slot; whether it is shown and clickable is left to isVisible and
        // isEnabled.
        return true;
    }

    @Override
    public boolean isEnabled(ManagedObject mo) {
        // Enabled only when the handler grants access for the row's book flag and the decoded fix,
        // if any, has not run yet. A row with no decoded fix counts as not executed, so it stays
        // enabled on access alone.
        String type = mo.get(RepCheckResultType.TYPE);
        Boolean isBook = mo.get(RepCheckResultType.IS_BOOK);
        ObjectType objectType = BrabetorTypesRepository.get().getObjectType(type);
        FixAction action = fixActionByObjectType.get(objectType);
        com.brabetor.interfaces.reporting.types.checks.FixAction fixAction = getFixAction(mo);
        boolean actionNotExecuted = true;
        if (fixAction != null) {
            actionNotExecuted = !fixAction.wasExecuted();
        }
        return action.isAccessible(isBook) && actionNotExecuted;
    }

    @Override
    public boolean isVisible(final ManagedObject mo) {
        // The button is shown only for rows that carry a non-empty message.
        String msg = mo.get(RepCheckResultType.MSG);
        return !StringUtils.isEmptyString(msg);
    }

    @Override
    public String getToolTip(ManagedObject mo) {
        return null;
    }

    /**
     * Opens an entity directly, outside a check-result row, always with the book flag false. A
     * generation is therefore routed to the generator frame, never the book frame.
     */
    public void processOpenAction(ObjectType objectType, Integer id) {
        FixAction action = fixActionByObjectType.get(objectType);
        action.fix(objectType, id, false);
    }

    @Override
    public ImageIcon toIcon(ManagedObject mo) {
        // The visitor keeps the icon for whichever error type it is called back with; rows without
        // a decoded fix fall back to error type 1.
        IconErrorTypeVisitor visitor = new IconErrorTypeVisitor();
        int errorType = 1;
        com.brabetor.interfaces.reporting.types.checks.FixAction fixAction = getFixAction(mo);
        if (fixAction != null) {
            errorType = fixAction.getErrorType();
        }
        RepCheckResultType.visitErrorType(errorType, visitor);
        return visitor.getIcon();
    }

    /**
     * On first use, decodes the row's SERIALIZED_FIX_ACTION column from Base64 into a FixAction
     * and remembers it for that row. Callers treat a null result as no fix, which leaves the row
     * enabled on access alone and gives it the icon for error type 1.
     */
    private com.brabetor.interfaces.reporting.types.checks.FixAction getFixAction(ManagedObject mo) {
        com.brabetor.interfaces.reporting.types.checks.FixAction fixAction = fixActionByCheckResult.get(mo);
        if (fixAction == null) {
            fixAction = (com.brabetor.interfaces.reporting.types.checks.FixAction) Base64Helper.readBASE64(mo
                    .get(RepCheckResultType.SERIALIZED_FIX_ACTION));
            fixActionByCheckResult.put(mo, fixAction);
        }
        return fixAction;
    }

    /**
     * Maps error types to icons: both template-variable errors share the fix icon, and the default
     * error gets the preview icon.
     */
    private static class IconErrorTypeVisitor implements RepCheckResultType.ErrorTypeVisitor {

        private ImageIcon icon;

        public ImageIcon getIcon() {
            return icon;
        }

        @Override
        public void visitDefaultError() {
            icon = IconsResource.getImageIcon("preview.icon");
        }

        @Override
        public void visitMissingTemplateVariable() {
            icon = IconsResource.getImageIcon("button-fix");
        }

        @Override
        public void visitUnusedTemplateVariable() {
            icon = IconsResource.getImageIcon("button-fix");
        }

    }

    @Override
    public MoStringifier getStringifier() {
        return MoStringifier.NULL;
    }

    /**
     * Each provider ties one frame type, built from the entity id and object type, to the unit
     * right returned alongside it; SimpleAction receives one of these at construction.
     */
    private static class FormatFrameMoProvider implements FrameMoProvider {
        @Override
        public ManagedObject get(ObjectType type, Integer id) {
            return FormatFrameType.frameMo(id, type);
        }

        @Override
        public ManagedObject getUnitRightMo() {
            return TechUnitRightType.REPORTING_OUTPUT_FORMAT;
        }
    }

    private static class DeliveryListFrameMoProvider implements FrameMoProvider {
        @Override
        public ManagedObject get(ObjectType type, Integer id) {
            return DeliveryListFrameType.frameMo(id, type);
        }

        @Override
        public ManagedObject getUnitRightMo() {
            return TechUnitRightType.REPORTING_DELIVERIES;
        }
    }

    private static class MailingListFrameMoProvider implements FrameMoProvider {
        @Override
        public ManagedObject get(ObjectType type, Integer id) {
            return MailingListFrameType.frameMo(id, type);
        }

        @Override
        public ManagedObject getUnitRightMo() {
            return TechUnitRightType.REPORTING_MAILING_LIST;
        }
    }

    private static class MailTemplateFrameMoProvider implements FrameMoProvider {
        @Override
        public ManagedObject get(ObjectType type, Integer id) {
            return MailTemplateFrameType.frameMo(id, type);
        }

        @Override
        public ManagedObject getUnitRightMo() {
            return TechUnitRightType.REPORTING_MAIL_TEMPLATE;
        }
    }

    private static class RepBookFrameMoProvider implements FrameMoProvider {
        @Override
        public ManagedObject get(ObjectType type, Integer id) {
            return RepBookFrameType.frameMo(id, type);
        }

        @Override
        public ManagedObject getUnitRightMo() {
            return TechUnitRightType.REPORTING_EXPERT_MERGING;
        }
    }

    private static class TypologyFrameMoProvider implements FrameMoProvider {
        @Override
        public ManagedObject get(ObjectType type, Integer id) {
            return TypologyFrameType.frameMo(id, type);
        }

        @Override
        public ManagedObject getUnitRightMo() {
            return TechUnitRightType.TYPOLOGIES;
        }
    }

    private static class QueryFrameMoFrameProvider implements FrameMoProvider {
        @Override
        public ManagedObject get(ObjectType type, Integer id) {
            return QueryFrameType.frameMo(id, type);
        }

        @Override
        public ManagedObject getUnitRightMo() {
            return TechUnitRightType.REPORTING_QUERIES;
        }
    }

    /**
     * Used by the template handlers and by the non-book branch of DualAction, under the report
     * management right.
     */
    private static class ReportGeneratorMainFrameMoProvider implements FrameMoProvider {
        @Override
        public ManagedObject get(ObjectType type, Integer id) {
            return ReportGeneratorMainFrameType.frameMo(id, type);
        }

        @Override
        public ManagedObject getUnitRightMo() {
            return TechUnitRightType.REPORT_MANAGEMENT;
        }
    }

    /**
     * Inner rather than static because it reads the outer selection handler and fix cache. When
     * the last selected check-result row carries a decoded fix, it runs that fix at most once and
     * ignores the given id. Only rows without a decoded fix fall back to the report generator
     * frame.
     */
    private class FixTemplateAction extends SimpleAction {

        private FixTemplateAction(MoAccess moAccess) {
            super(new ReportGeneratorMainFrameMoProvider(), moAccess);

        }

        @Override
        public void fix(ObjectType objectType, Integer id, boolean book) {
            // The row itself is not passed in, so this relies on the clicked row also being the
            // last one selected in the selection handler.
            ManagedObject mo = selectionHandler.getLastSelectedMo(RepCheckResultType.INSTANCE);
            com.brabetor.interfaces.reporting.types.checks.FixAction fixAction = getFixAction(mo);
            if (fixAction != null) {
                // The executed check also guards here, so a second click after the fix has run
                // does nothing.
                if (!fixAction.wasExecuted()) {
                    fixAction.run(moAccess);
                }
            } else {
                super.fix(objectType, id, book);
            }
        }

        @Override
        public void fix(ObjectType type, Integer id) {
            // nothing to do
        }

    }

    /**
     * Holds two simple actions and forwards both fix and the access check to one of them by the
     * book flag. For example, book=true goes to the book frame provider under the expert merging
     * right.
     */
    private static class DualAction implements FixAction {

        private final SimpleAction generationAction;
        private final SimpleAction bookAction;

        private DualAction(MoAccess moAccess) {
            this.generationAction = new SimpleAction(new ReportGeneratorMainFrameMoProvider(), moAccess);
            this.bookAction = new SimpleAction(new RepBookFrameMoProvider(), moAccess);
        }

        @Override
        public void fix(ObjectType type, Integer id, boolean book) {
            if (book) {
                bookAction.fix(type, id, book);
            } else {
                generationAction.fix(type, id, book);
            }
        }

        @Override
        public void fix(ObjectType type, Integer id) {
            // nothing to do
        }

        @Override
        public boolean isAccessible(boolean book) {
            if (book) {
                return bookAction.isAccessible(book);
            } else {
                return generationAction.isAccessible(book);
            }
        }

    }
}
