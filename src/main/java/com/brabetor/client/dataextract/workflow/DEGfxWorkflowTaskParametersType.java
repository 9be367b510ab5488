/*
 * Describes a persisted object type, stored in table DE_GFX_WORKFLOW_TASK_PARAMETERS, as static
 * metamodel fields that all register on one shared builder. Java runs static initializers in
 * textual order, so the builder exists before the type and every field, and the key is set only
 * once ID is built. The link fields point at the template, delivery type, mail delivery and
 * file-system delivery types.
 */
package com.brabetor.client.dataextract.workflow;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.interfaces.dataextract.model.run.ColumnSeparatorType;
import com.brabetor.interfaces.dataextract.model.run.ExtractFileType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryFileSystemType;
import com.brabetor.metamodel.reporting.delivery.RepDeliveryMailType;
import com.brabetor.metamodel.reporting.delivery.TDeliveryTypeType;

public class DEGfxWorkflowTaskParametersType {

    /**
     * Every field initializer below uses this builder, so it must stay declared first; static
     * fields initialize top to bottom, and a later declaration would still be null when init reads
     * it.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DEGfxWorkflowTaskParameters")
            .setTableName("DE_GFX_WORKFLOW_TASK_PARAMETERS");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = init(builder, "id", "ID").asInteger();
    public static final LinkField FORMAT_ID = init(builder,"formatId","FORMAT_ID").asLink(DETemplateType.INSTANCE);
    public static final LinkField DELIVERY_TYPE_ID = init(builder,"deliveryTypeId","DELIVERY_TYPE_ID").asLink(TDeliveryTypeType.INSTANCE);
    public static final LinkField MAIL_DELIVERY_ID = init(builder,"mailDeliveryId","MAIL_DELIVERY_ID").asLink(RepDeliveryMailType.INSTANCE);
    public static final LinkField FILE_DELIVERY_ID = init(builder,"fileDeliveryId","FILE_DELIVERY_ID").asLink(RepDeliveryFileSystemType.INSTANCE);

    public static final IntegerField MAX_ROW = init(builder,"maxRow","MAX_ROW").asInteger();

    /**
     * This field and the three after it reject null; the two blob fields hold values of the class
     * passed to asBlob.
     */
    public static final BlobField<ExtractFileType> FILE_TYPE = init(builder,"fileType","FILE_TYPE").setNullAllowed(false).asBlob(ExtractFileType.class);
    public static final BlobField<ColumnSeparatorType> COLUMN_SEPARATOR_TYPE = init(builder,"columnSeparatorType","COLUMN_SEPARATOR_TYPE").setNullAllowed(false).asBlob(ColumnSeparatorType.class);
    public static final StringField NAMING_CONVENTION = init(builder,"namingConvention","NAMING_CONVENTION").setNullAllowed(false).asString(20000);
    public static final StringField LANGUAGE = init(builder,"language","LANGUAGE").setNullAllowed(false).asString();

    static{
        // Runs after all the field initializers above, so ID is already built when it becomes the
        // key.
        builder.addKey(ID);
    }
}
