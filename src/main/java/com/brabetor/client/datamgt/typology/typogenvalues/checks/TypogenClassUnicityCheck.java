/*
 * Reports an error when another typogen class of the same entity type uses the same code as the
 * class being checked. process fetches the classes that share the entity type, drops the checked
 * class by its ID and compares codes one by one. The description handler supplies the type and
 * field names shown in the message. One error is added for each clashing class.
 */
package com.brabetor.client.datamgt.typology.typogenvalues.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;

import java.util.Date;

/**
 * Checks the unicity of typogen class codes within an entity type.
 *
 */
public class TypogenClassUnicityCheck extends AbstractMoCheck {

    private final MoDescriptionHandler descriptionHandler;

    /**
     * The target type goes to the base check; the handler is used only to name things in the error
     * message.
     */
    public TypogenClassUnicityCheck(ObjectType targetType, MoDescriptionHandler descriptionHandler) {
        super(targetType);
        this.descriptionHandler = descriptionHandler;
    }

    @Override
    public void process(ManagedObject managedObject, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {

        StringField codeField = TTypogenClassType.CODE;
        Integer entityTypeId = managedObject.get(TTypogenClassType.ENTITY_TYPE_ID);
        // Excluding the checked class's own ID keeps it from matching itself.
        final MoList typogenClassMos = moSet.getAll(TTypogenClassType.INSTANCE, new AndFilter(
                new MoFieldFilter(TTypogenClassType.ENTITY_TYPE_ID, entityTypeId), 
                new MoFieldExcludedFilter(TTypogenClassType.ID, managedObject.get(TTypogenClassType.ID))));
        for (ManagedObject typogenClassMo : typogenClassMos) {
            // Example: classes 1 and 2 of entity type 5, both with code X; checking class 1 finds
            // class 2 and reports on class 1, and checking class 2 reports on class 2, so each
            // holder of the code gets its own error.
            if (typogenClassMo.get(codeField).equals(managedObject.get(codeField))) {
                // The error is tied to the code field of the checked class, and VALUE_IN_DOUBLE
                // carries the repeated code as text.
                report.addMessage(managedObject.getKey(), codeField, 
                        Message.error("msg.constraint.unique").set("TYPE", 
                                descriptionHandler.getName(TTypogenClassType.INSTANCE))
                                .set("FIELD_NAME", descriptionHandler.getName(codeField))
                                .set("VALUE_IN_DOUBLE", String.valueOf(managedObject.get(codeField))));
            }
        }

    }

}
