/*
 * Maps a change on a portfolio composition row onto PortfolioCompositionAuditType rows. The
 * audited type's parent, child and begin-date fields are passed in by the caller rather than
 * fixed, so one class can serve each type keyed on those three values. getKeyMapping, getValue,
 * stringifyKey and getAuditedEntityConstraints all pair the audit columns with these three fields
 * in the same order. The constructor hands the audit table's columns to AbstractAuditInfo.
 */
package com.brabetor.metamodel.portfolio.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.OldAuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.functions.audit.AuditUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PortfolioHierarchyCompositionAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

    private final LinkField parentPtfIdField;

    private final LinkField childPtfIdField;

    private final DateField beginDateField;

    /**
     * The three fields must be fields of the audited type's key, since getValue reads them from
     * the key and getAuditedEntityConstraints compares them with the audit columns.
     */
    public PortfolioHierarchyCompositionAuditInfo(final LinkField parentPtfIdField, final LinkField childPtfIdField,
            final DateField beginDateField) {
        super(19, PortfolioCompositionAuditType.FIELD_NAME, PortfolioCompositionAuditType.ID, PortfolioCompositionAuditType.MODIF_DATE,
                PortfolioCompositionAuditType.TECH_USER_ID, PortfolioCompositionAuditType.NEW_VALUE, PortfolioCompositionAuditType.OLD_VALUE,
                PortfolioCompositionAuditType.DI_SESSION_ID, PortfolioCompositionAuditType.PARENT_PTF_ID);
        this.parentPtfIdField = parentPtfIdField;
        this.childPtfIdField = childPtfIdField;
        this.beginDateField = beginDateField;
    }

    /**
     * These are the same three columns, in the same order, as the branches of getValue and the
     * IDX_ATTR_PORTFOLIO_COMPO_AUDIT index.
     */
    public List<Field> getKeyMapping() {
        return Arrays.asList((Field) PortfolioCompositionAuditType.PARENT_PTF_ID, PortfolioCompositionAuditType.CHILD_PTF_ID,
                PortfolioCompositionAuditType.BEGIN_DATE);
    }

    /**
     * Reads from the audited key the field paired with the requested audit column; any column
     * outside the key mapping returns null.
     */
    public Object getValue(final Key key, final Field field) {
        if (PortfolioCompositionAuditType.PARENT_PTF_ID.equals(field)) {
            return key.getValue(parentPtfIdField);
        }

        if (PortfolioCompositionAuditType.CHILD_PTF_ID.equals(field)) {
            return key.getValue(childPtfIdField);
        }

        if (PortfolioCompositionAuditType.BEGIN_DATE.equals(field)) {
            return key.getValue(beginDateField);
        }

        return null;
    }

    /**
     * The label has the form "<type name> [<parent>,<child>,<begin date>]", built from the key
     * through the fields given at construction. The type name uses the JVM default locale, and
     * modifiedMo is not read.
     */
    @Override
    public String stringifyKey(final Db db, final Key key, final ManagedObject modifiedMo) {

        final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());

        return descriptionHandler.getName(key.getObjectType()) + " [" + AuditUtils.format(parentPtfIdField, key) + ","
                + AuditUtils.format(childPtfIdField, key) + "," + AuditUtils.format(beginDateField, key) + "]";
    }

    /**
     * Builds an AND of three equalities between audit columns and the injected fields; objectType
     * and streamType are not used.
     */
    public Constraint getAuditedEntityConstraints(final ObjectType objectType, final String streamType) {
        final List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(Constraints.equal((Field) PortfolioCompositionAuditType.PARENT_PTF_ID, parentPtfIdField));
        constraints.add(Constraints.equal((Field) PortfolioCompositionAuditType.CHILD_PTF_ID, childPtfIdField));
        constraints.add(Constraints.equal((Field) PortfolioCompositionAuditType.BEGIN_DATE, beginDateField));
        return Constraints.and(constraints);
    }

    /**
     * PARENT_PTF_ID is also the last column handed to AbstractAuditInfo in the constructor.
     */
    public Field getOldEntityIdField() {
        return PortfolioCompositionAuditType.PARENT_PTF_ID;
    }

    public Integer getOldEntityTypeId() {
        return 1;
    }
}
