/*
 * Builds one ObjectType that describes a report template and its prompt variables. The template
 * and its sorted prompts are wrapped as MO streams and declared to a DbObjectTypeReader, as an
 * object type and as its fields. The reader then reads them through a container that gives every
 * new type an integer ID key and looks up linked types by table name in the type repository.
 * Exactly one type must come out; otherwise an InvalidDataException that names the template is
 * thrown.
 */
package com.brabetor.interfaces.reporting.types;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.utils.DbObjectTypeReader;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.stream.MoStreamFromMos;
import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReporterObjectTypeExtractor {

    /**
     * Key the DbObjectTypeReader is built with, shared by every call to extract.
     */
    public static final KeyInfo<ManagedObject> ASSOCIATED_MO = TypeKeyInfoGenerator.createKey();

    /**
     * Sorts promptsMos in place, so the caller's list is reordered as a side effect.
     */
    public static ObjectType extract(ManagedObject templateMo, List<ManagedObject> promptsMos) {
        // stream templateMo
        MoStreamFromMos reportStream = new MoStreamFromMos(Collections
                .singletonList(templateMo));

        // stream promptsMos
        sortPromptMos(promptsMos);
        // Sorting before the stream is built fixes the order in which prompts are declared as
        // fields.
        MoStreamFromMos promptStream = new MoStreamFromMos(promptsMos);

        // init DbObjectTypeReader
        DbObjectTypeReader objectTypeReader = new DbObjectTypeReader(ASSOCIATED_MO);

        // declare objectTypeReader
        objectTypeReader.declareForObjectType(reportStream, reportStream
                .get(RepTemplateType.NAME), reportStream.get(RepTemplateType.NAME), reportStream.get(RepTemplateType.ID));
        // Both boolean flags given to declareForField come from this accessor, which answers false
        // for every prompt.
        Accessor<Boolean> booleanAccessor = new Accessor<Boolean>() {
            @Override
            public Boolean get() {
                return Boolean.FALSE;
            }
        };
        // Each prompt is declared with its name, its owning template id, its field type id, its
        // link table, its own MO and its default value.
        objectTypeReader.declareForField(promptStream, promptStream
                .get(RepTemplateVariableType.NAME), promptStream.get(RepTemplateVariableType.NAME), promptStream.get(RepTemplateVariableType.TEMPLATE_ID),
                promptStream.get(RepTemplateVariableType.FIELD_TYPE_ID), promptStream
                        .get(RepTemplateVariableType.LINK_TABLE_NAME), booleanAccessor, booleanAccessor, promptStream
                        .getMoAccessor(), promptStream.get(RepTemplateVariableType.DEFAULT_VALUE));

        // read Types
        boolean isGipsResultsTemplate = IntegerUtils.equals(templateMo
                .get(RepTemplateType.CATEGORY_ID), TTemplateCategoryType.MO_COMPOSITE_RESULTS
                .getId());
        // Filled by the container below whenever the reader creates a type; it is final so that
        // the anonymous class can add to it.
        final List<ObjectType> result = new ArrayList<ObjectType>();
        DbObjectTypeReader.ObjectTypesContainer objectTypesContainer = new DbObjectTypeReader.ObjectTypesContainer() {
            // Every type the reader creates is recorded in result and gets an integer key field
            // named id on column ID.
            public ObjectTypeBuilder createObjectTypeBuilder(String typeName) {
                ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder(typeName);
                result.add(objectTypeBuilder.getObjectType());
                IntegerField integerField = FieldFactory.init(objectTypeBuilder, "id", "ID")
                        .asInteger();
                objectTypeBuilder.addKey(integerField);
                return objectTypeBuilder;
            }

            // Resolves a table name to a type that already exists in BrabetorTypesRepository; this
            // lookup adds nothing to result.
            public ObjectType getObjectType(String tableName) {
                return BrabetorTypesRepository.get().getObjectTypeFromTable(tableName);
            }
        };
        // The reader mode flag is true only when the template's category id equals
        // MO_COMPOSITE_RESULTS.
        objectTypeReader.readAll(isGipsResultsTemplate, objectTypesContainer);
        // Both zero types and more than one fail, and the template name is put into the message
        // under TEMPLATE.
        if(result.size() != 1)
            throw new InvalidDataException(Message.error("msg.reporting.unableToGenerateType")
                    .set("TEMPLATE", (Serializable) templateMo.get(RepTemplateType.NAME)));

        return result.get(0);
    }

    /**
     * Orders prompts by label and breaks ties by name, so two prompts that are both labelled Date
     * are ordered by their names.
     */
    private static void sortPromptMos(List<ManagedObject> promptsMos) {
        Collections.sort(promptsMos, new AbstractComparator<ManagedObject>() {
            protected int safeCompare(ManagedObject o1, ManagedObject o2) {
                String label1 = o1.get(RepTemplateVariableType.LABEL);
                String label2 = o2.get(RepTemplateVariableType.LABEL);
                if (StringUtils.equals(label1, label2)) {
                    String name1 = o1.get(RepTemplateVariableType.NAME);
                    String name2 = o2.get(RepTemplateVariableType.NAME);
                    return StringUtils.compare(name1, name2);
                }
                return StringUtils.compare(label1, label2);
            }
        });
    }
}
