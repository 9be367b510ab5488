/*
 * Declares the persistence metamodel for REP_AUDIT_DETAILS rows, each describing one document
 * handled within a reporting audit. A row records its format and page, temporary file, virtual
 * printer, delivery and mail settings, status, messages, template and hot-folder paths. One static
 * ObjectTypeBuilder collects every field as the static initializers run in source order. The
 * closing static block then declares the key, the indexes and the naming field. Each row points to
 * its parent audit through a non-null link to RepAuditType, and RepAuditFileHistoryType rows link
 * here in turn.
 */
package com.brabetor.metamodel.reporting.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;
import com.brabetor.metamodel.reporting.format.TFormatTypeType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;

public class RepAuditDetailsType {

    /**
     * Each FieldFactory.init call below registers a column on this builder, so this line must come
     * before every field constant, which source order guarantees.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepAuditDetails").setTableName("REP_AUDIT_DETAILS");
    public static final ObjectType INSTANCE = builder.getObjectType();
    /**
     * Non-null integer column that the static block declares as the key and indexes as the primary
     * key.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "REP_AUDIT_DETAILS_ID").setNullAllowed(false).asInteger();

    /**
     * Identifiant de l’audit parent
     */
    public static final LinkField AUDIT_ID = FieldFactory.init(builder, "auditId", "REP_AUDIT_ID").setNullAllowed(false).asLink(RepAuditType.INSTANCE);

    /**
     * Id de la variable (portfolio ou benchmark)
     */
    public static final IntegerField VARIABLE_ID = FieldFactory.init(builder, "variableId", "VARIABLE_TECH_ID").setNullAllowed(false).setDefaultValue(-1).asInteger();
    /**
     * Document size of generated document for the format.
     */
    public static final IntegerField DOCUMENT_SIZE = FieldFactory.init(builder, "documentSize", "DOCUMENT_SIZE").setNullAllowed(true).asInteger();
    /**
     * Document name of temporary generated file of the format.
     */
    public static final StringField DOCUMENT_TMP_NAME = FieldFactory.init(builder, "documentTmpName", "DOCUMENT_TMP_NAME").setNullAllowed(true).asText();
    /**
     * Location path of temporary generated file.
     */
    public static final StringField DOCUMENT_TMP_PATH = FieldFactory.init(builder, "documentTmpPath", "DOCUMENT_TMP_PATH").setNullAllowed(true).asText();

    /**
     * Type du format de rendu (HTML, EXCEL, PDF, etc...)
     */
    public static final LinkField FORMAT_TYPE_ID = FieldFactory.init(builder, "formatTypeId", "FORMAT_TYPE_ID")
            .setNullAllowed(false)
            .asLink(TFormatTypeType.INSTANCE);

    /**
     * Référence au format de base (celui paramétré dans la génération)
     */
    public static final IntegerField FORMAT_ID = FieldFactory.init(builder, "formatId", "FORMAT_TECH_ID").setNullAllowed(true).asInteger();

    /**
     * Page name of the format.
     */
    public static final StringField PAGE_NAME = FieldFactory.init(builder, "pageName", "PAGE_NAME").setNullAllowed(true).asString(255);

    /**
     * Virtual printer name
     */
    public static final StringField VIRTUAL_PRINTER_NAME = FieldFactory.init(builder, "virtualprinterName", "FORMAT_VIRTUAL_PRINTER_NAME").asString(255);
    /**
     * Virtual printer path
     */
    public static final StringField VIRTUAL_PRINTER_PATH = FieldFactory.init(builder, "virtualprinterPath", "FORMAT_VIRTUAL_PRINTER_PATH").setNullAllowed(true).asText();

    /**
     * Type de livraison (FTP, filesystem, Mail, printer, ...)
     */
    public static final LinkField DELIVERY_TYPE_ID = FieldFactory.init(builder, "deliveryTypeId", "DELIVERY_TYPE_ID")
            .setNullAllowed(false)
            .asLink(TDeliveryTypeType.INSTANCE);
    /**
     * Delivery naming convention.
     */
    public static final StringField DELIVERY_NAMING_CONVENTION = FieldFactory.init(builder, "deliveryNamingConvention", "DELIVERY_NAMING_CONVENTION").setNullAllowed(true).asString(255);
    /**
     * Delivery filesystem path.
     */
    public static final StringField DELIVERY_FILESYSTEM_PATH = FieldFactory.init(builder, "deliveryFileSystemPath", "DELIVERY_FILESYSTEM_PATH").setNullAllowed(true).asString(255);
    /**
     * Delivery printer name.
     */
    public static final StringField DELIVERY_PRINTER = FieldFactory.init(builder, "deliveryPrinter", "DELIVERY_PRINTER").setNullAllowed(true).asString(255);

    /**
     * Delivery mail subject.
     */
    public static final StringField DELIVERY_MAIL_SUBJECT = FieldFactory.init(builder, "deliveryMailSubject", "DELIVERY_MAIL_SUBJECT").setNullAllowed(true).asString(255);
    /**
     * Delivery mail content :
     * if DELIVERY_MAIL_IS_HTML is true, this field will be stored in HTML in DELIVERY_MAIL_CONTENT_HTML
     * if DELIVERY_MAIL_IS_HTML is false, the content will be stored in this field
     */
    public static final StringField DELIVERY_MAIL_CONTENT = FieldFactory.init(builder, "deliveryMailContent", "DELIVERY_MAIL_CONTENT").setNullAllowed(true).asText();
    /**
     * Delivery mail HTML content
     */
    public static final StringField DELIVERY_MAIL_CONTENT_HTML = FieldFactory.init(builder, "deliveryMailContentHtml", "DELIVERY_MAIL_CONTENT_HTML").asText();
    /**
     * Delivery mail is HTML
     */
    public static final BooleanField DELIVERY_MAIL_IS_HTML = FieldFactory.init(builder, "deliveryMailIsHtml", "DELIVERY_MAIL_IS_HTML").setNullAllowed(false).setDefaultValue(false).asBoolean();
    /**
     * Delivery mail adress.
     */
    public static final StringField DELIVERY_MAIL_ADRESS = FieldFactory.init(builder, "deliveryMailAdress", "DELIVERY_MAIL_ADRESS").setNullAllowed(true).asString(255);


    /**
     * Statut de la ligne d’audit detail
     */
    public static final LinkField STATUS_ID = FieldFactory.init(builder, "statusId", "AUDIT_DETAILS_STATUS_ID").asLink(TAuditDetailsStatusType.INSTANCE);

    /**
     * Message informatif.
     */
    public static final StringField MESSAGE_VALUE = FieldFactory.init(builder, "messageValue", "MESSAGE_VALUE").setNullAllowed(true).asString(255);
    /**
     * Exception value.
     */
    public static final StringField EXCEPTION_VALUE = FieldFactory.init(builder, "exceptionValue", "EXCEPTION_VALUE").setNullAllowed(true).asText();
    /**
     * Serialized message.
     */
    public static final StringField SERIALIZED_MESSAGE = FieldFactory.init(builder, "serializedMessage", "SERIALIZED_MESSAGE").setNullAllowed(true).asText();


    /**
     * Non-null link to the details-type typology; a row that never sets it gets the default value
     * 1.
     */
    public static final LinkField TYPE = FieldFactory.init(builder, "type", "REP_AUDIT_DETAILS_TYPE_ID").setNullAllowed(false).setDefaultValue(1).asLink(TAuditDetailsTypeType.INSTANCE);

    /**
     * Optional link to the report template, unlike the format and delivery type links above, which
     * are mandatory.
     */
    public static final LinkField TEMPLATE_ID =  FieldFactory.init(builder, "templateId", "TEMPLATE_ID").setNullAllowed(true).asLink(RepTemplateType.INSTANCE);


    /**
     * Like the next flag, non-null with FALSE as default, so a row that never sets it stores false
     * rather than null.
     */
    public static final BooleanField IS_EXTERNAL_DOCUMENT = FieldFactory.init(builder, "isExternalDocument", "IS_EXTERNAL_DOCUMENT").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();
    public static final BooleanField IS_VERSIONNING_FILE = FieldFactory.init(builder, "isVersionningFile", "IS_VERSIONNING_FILE").setNullAllowed(false).setDefaultValue(Boolean.FALSE).asBoolean();

    /**
     * Optional date-time column; null when no production time is recorded.
     */
    public static final DateField DOCUMENT_PRODUCTION_DATE = FieldFactory.init(builder, "documentProductionDate", "DOCUMENT_PRODUCTION_DATE").setNullAllowed(true).asDateTime();

    /**
     * Unbounded text column that may stay null.
     */
    public static final StringField EXTERNAL_DOC_PATH = FieldFactory.init(builder, "externalDocPath", "EXTERNAL_DOC_PATH")
            .setNullAllowed(true).asText();

    /**
     * Input path of the reporting hot folder
     */
    public static final StringField HF_INPUT_PATH = FieldFactory.init(builder, "inputPath", "HF_INPUT_PATH").asText();
    /**
     * Counterpart of HF_INPUT_PATH, stored as text; no nullability is set here, so it keeps the
     * builder's default.
     */
    public static final StringField HF_OUTPUT_PATH = FieldFactory.init(builder, "outputPath", "HF_OUTPUT_PATH").asText();

    static {
        // This block runs after every field initializer above because static initializers execute
        // in source order. Placed earlier, it would see ID and the indexed fields still null.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // Composite index led by AUDIT_ID, so a lookup of all details for one audit, or of one
        // audit's details in a given status, can use it.
        builder.createIndex("IDX_REP_AUDIT_DETAILS")
                .add(AUDIT_ID).add(STATUS_ID);
        // Makes DOCUMENT_TMP_NAME the naming field of this type, so rows are named by their
        // temporary document name wherever this type's stringifier is used.
        TypeStringifiers.setNamingField(builder, DOCUMENT_TMP_NAME);
    }
}
