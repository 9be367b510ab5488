/*
 * Defines a synthetic "dates" object type whose lines form a tree. The tree carries an id key, an
 * optional link to an entity and its entity type, a name, a parent link and three boolean flags.
 * It also has one extra column for each entity field passed in. Subclasses fill lines of this type
 * through createLines. The accessors expose the fields so callers can read lines, and
 * getEntityProvider maps a selected line back to a portfolio object.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.client.actions.EntityProvider;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLinesBuilder {
    protected final ObjectType objectType;
    protected final IntegerField idField;
    protected final IntegerField entityIdField;
    protected final LinkField entityTypeIdField;
    protected final LinkField parentField;
    protected final StringField nameField;
    protected final BooleanField aggregationField;
    protected final BooleanField editableField;
    protected final BooleanField selectableField;
    protected final List<String> entityDateFieldNames = new ArrayList<>();
	protected final MoDescriptionHandler descriptionHandler;

    /**
     * Each given entity field is copied by name and column name into the line type, keeping its
     * date or link kind. Its names are recorded in entityDateFieldNames.
     */
    protected AbstractLinesBuilder(MoDescriptionHandler descriptionHandler, Field... entityFields) {
		this.descriptionHandler = descriptionHandler;
		ObjectTypeBuilder builder = ObjectTypeBuilder.init("dates");

        idField = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false)
            .asInteger();
        entityIdField = FieldFactory.init(builder, "entityId", "ENTITY_ID")
            .setNullAllowed(true)
            .asInteger();
        entityTypeIdField = FieldFactory.init(builder, "entityTypeIdField", "ENTITY_TYPE_ID")
		        .setNullAllowed(true)
		        .asLink(TEntityTypeType.INSTANCE);
        nameField = FieldFactory.init(builder, "name", "NAME").asString();
        // The parent link targets the type still being built, which lets a line point at another
        // line.
        parentField = FieldFactory.init(builder, "parentId", "PARENT_ID").setNullAllowed(true).asLink(builder.getObjectType());
        aggregationField = FieldFactory.init(builder, "isAggregated", "IS_AGGREGATED").asBoolean();
        editableField = FieldFactory.init(builder, "editable", "EDITABLE").asBoolean();
        selectableField = FieldFactory.init(builder, "selectable", "SELECTABLE").asBoolean();

        for (Field entityField : entityFields) {
            entityDateFieldNames.add(entityField.getName());
            FieldFactory fieldFactory = FieldFactory
                .init(builder, entityField.getName(), entityField.getColumnName())
                .setNullAllowed(true);
            specifyDateField(entityField, fieldFactory);
        }

        // id is the only key field, so line ids must be unique within a MoSet. The name field
        // becomes the naming field used when a line is shown as text.
        builder.addKey(idField);
	    TypeStringifiers.setNamingField(builder, nameField);

        objectType = builder.getObjectType();
    }

    /**
     * Copies the kind of the entity field. A month date stays a month date, and a soft link stays
     * soft with the same target type. Fields that are neither date nor link get no type call here.
     */
    private void specifyDateField(Field entityField, FieldFactory fieldFactory) {
        if (entityField instanceof DateField) {
            if (((DateField)entityField).isMonthDate()) {
                fieldFactory.asMonthDate();
            } else {
                fieldFactory.asDate();
            }
        }
        if (entityField instanceof LinkField) {
            if (((LinkField) entityField).isSoftLink()) {
                fieldFactory.asSoftLink(((LinkField) entityField).getTargetType());
            } else {
                fieldFactory.asLink(((LinkField) entityField).getTargetType());
            }
        }

    }

    public ObjectType getLineObjectType() {
        return objectType;
    }

    public abstract MoList createLines(MoSet moSet, RootLine rootLine);

    public LinkField getParentField() {
        return parentField;
    }

    public IntegerField getEntityField() {
        return entityIdField;
    }

    public LinkField getEntityTypeIdField() {
        return entityTypeIdField;
    }

    public StringField getNameField() {
        return nameField;
    }

    public IntegerField getIdField() {
        return idField;
    }

    /**
     * The flag getters treat null as false, so a line that leaves a flag unset is not aggregated,
     * selectable or editable.
     */
    boolean isAggregation(ManagedObject mo) {
        return Boolean.TRUE.equals(mo.get(aggregationField));
    }

    boolean isSelectable(ManagedObject mo) {
        return Boolean.TRUE.equals(mo.get(selectableField));
    }

    public boolean isEditable(ManagedObject mo) {
        return Boolean.TRUE.equals(mo.get(editableField));
    }

    /**
     * Returns null when the name is absent or names a non-date column, such as a link or a base
     * field.
     */
    public DateField getDateField(final String fieldName) {
        final Field field = objectType.getField(fieldName);
        if(field instanceof DateField){
            return (DateField) field;
        }
        return null;
    }

    public Field getField(final String fieldName) {
        return objectType.getField(fieldName);
    }

    public EntityProvider getEntityProvider(final MoSelectionHandler selectionHandler, final MoSet localMoSet, final Integer entityTypeFromObjectType) {
        return new EntityProvider() {
            @Override
            public ManagedObject getEntityMo() {
                final ManagedObject datesMo = selectionHandler.getLastSelectedMo(objectType);
                // The last selected line is resolved only when its entity type equals the
                // caller's. The line's entityId is then used as the single key of a PortfolioType
                // object in localMoSet. Otherwise, or with no selection, the result is null.
                if (datesMo != null && IntegerUtils.equals(entityTypeFromObjectType, datesMo.get(entityTypeIdField))) {
                    return localMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, datesMo.get(entityIdField)));
                }
                return null;
            }

            @Override
            public ObjectType getObjectType() {
                return PortfolioType.INSTANCE;
            }
        };
    }
}
