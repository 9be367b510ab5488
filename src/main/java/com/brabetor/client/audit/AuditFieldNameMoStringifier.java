/*
 * Turns the field name stored in an audit record into a display label. For portfolio and portfolio
 * share class audits, a name starting with "FREE" resolves to the free-field label through a
 * DrimHandler. A name starting with "SHARED" resolves to the label of its shared category's
 * typogen type. Every other case, including names that are not known columns, falls back to the
 * field's registered stringifier or the raw string.
 */
package com.brabetor.client.audit;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.utils.UdClassifMoStringifier;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

public class AuditFieldNameMoStringifier implements MoStringifier {

    /**
     * Stringifier registered for the field-name field. When it is null, the raw stored string is
     * shown instead.
     */
    private final MoStringifier fieldStringifier;
    private final StringField fieldName;
    private final ObjectType objectType;

    private final DrimHandler drimHandler;
    private final MoStringifier typogenStringifier;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * The MoSet given at construction, used to look up typogen type objects. It is separate from
     * the ReadOnlyMoSet passed to toString.
     */
    private final MoSet moSet;

    public AuditFieldNameMoStringifier(MoSet moSet, MoAccess moAccess, ObjectType objectType, StringField fieldName) {
        this.moSet = moSet;
        this.fieldName = fieldName;
        this.objectType = objectType;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.drimHandler = new DrimHandler(moSet, descriptionHandler, objectType);
        this.fieldStringifier = FieldStringifiers.getStringifier(fieldName);
        this.typogenStringifier = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE);
    }

    @Override
    public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
        String auditedFieldName = auditMo.get(this.fieldName);
        // Only these two object types get column-based labels. All other types go straight to the
        // default rendering at the end.
        if (objectType.equals(PortfolioShareClassType.INSTANCE) || objectType.equals(PortfolioType.INSTANCE)) {
            if (StringUtils.isEmptyString(auditedFieldName)) {
                return "";
            }
            Field field;
            try {
                // Maps the stored column name to a metamodel Field. An unknown column raises
                // InvalidCodeException and gets the default rendering.
                field = objectType.getFieldForColumn(auditedFieldName);
            } catch (InvalidCodeException e) {
                if (fieldStringifier == null) {
                    return auditMo.get(this.fieldName);
                } else {
                    return fieldStringifier.toString(auditMo, moSet);
                }
            }
            // A known column that matches neither prefix falls through to the default rendering
            // below.
            if (auditedFieldName.startsWith("FREE")) {
                return drimHandler.getFreeLabel(field);
            } else if (auditedFieldName.startsWith("SHARED")) {
                // SHARED columns are expected to have a UdClassifMoStringifier registered and to
                // be IntegerFields. That stringifier supplies the typogen type id.
                UdClassifMoStringifier sharedCategoryStringifier = (UdClassifMoStringifier) FieldStringifiers.getStringifier(field);
                return getSharedCategoryLabel(sharedCategoryStringifier.getTypogenTypeId(), (IntegerField) field);
            }
        }
        if (fieldStringifier == null) {
            return auditMo.get(this.fieldName);
        } else {
            return fieldStringifier.toString(auditMo, moSet);
        }

    }

    /**
     * Labels the typogen type found by id using the typogen stringifier. An empty label falls back
     * to the description handler's name for the given field.
     */
    private String getSharedCategoryLabel(Integer typogenTypeId, IntegerField freeTypoValoId) {
        ManagedObject typeMo = moSet.findMo(KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId));
        String label = typogenStringifier.toString(typeMo, moSet);
        if (StringUtils.isEmptyString(label)) {
            return descriptionHandler.getName(freeTypoValoId);
        } else {
            return label;
        }
    }

}
