/*
 * Maps changes to ATTRLinkAttrPtfBenchType rows onto PortfolioConfigurationAuditType rows. The
 * constructor hands the audit table's columns to AbstractAuditInfo. The other methods translate
 * the audited row's three-part key (portfolio, configuration, begin date) into the matching audit
 * columns, a readable label and a join constraint. Every one of these methods pairs the fields in
 * the same order, so a change to the key must be repeated in each.
 */
package com.brabetor.metamodel.portfolio.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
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
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PortfolioConfigurationAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

    public PortfolioConfigurationAuditInfo() {
        // The audit columns are passed in a fixed order; PORTF_ID, passed last, is also the column
        // returned by getOldEntityIdField.
        super(22, PortfolioConfigurationAuditType.FIELD_NAME, PortfolioConfigurationAuditType.ID, PortfolioConfigurationAuditType.MODIF_DATE,
                PortfolioConfigurationAuditType.TECH_USER_ID, PortfolioConfigurationAuditType.NEW_VALUE, PortfolioConfigurationAuditType.OLD_VALUE,
                PortfolioConfigurationAuditType.DI_SESSION_ID, PortfolioConfigurationAuditType.PORTF_ID);
    }

    /**
     * These are the same three columns, in the same order, as the IDX_PORTFOLIO_CONFIG_AUDIT index
     * and the branches of getValue.
     */
    public List<Field> getKeyMapping() {
        return Arrays.asList((Field) PortfolioConfigurationAuditType.PORTF_ID, PortfolioConfigurationAuditType.PORTF_CONFIG_ID,
                PortfolioConfigurationAuditType.BEGIN_DATE);
    }

    /**
     * Copies one part of the audited key into the named audit column; any column outside the key
     * mapping, such as OLD_VALUE, yields null.
     */
    public Object getValue(final Key key, final Field field) {
        if (PortfolioConfigurationAuditType.PORTF_ID.equals(field)) {
            return key.getValue((Field) ATTRLinkAttrPtfBenchType.ATPTF_ID);
        }

        if (PortfolioConfigurationAuditType.PORTF_CONFIG_ID.equals(field)) {
            return key.getValue((Field) ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
        }

        if (PortfolioConfigurationAuditType.BEGIN_DATE.equals(field)) {
            return key.getValue((Field) ATTRLinkAttrPtfBenchType.BEGIN_DATE);
        }

        return null;
    }

    /**
     * Builds a label such as "<type name> [<portfolio>,<config>,<begin date>]" from the key alone.
     * The type name comes from the JVM default locale, and modifiedMo is not read.
     */
    @Override
    public String stringifyKey(final Db db, final Key key, final ManagedObject modifiedMo) {

        final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());

        return descriptionHandler.getName(key.getObjectType()) + " [" + AuditUtils.format((Field) ATTRLinkAttrPtfBenchType.ATPTF_ID, key) + ","
                + AuditUtils.format((Field) ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, key) + ","
                + AuditUtils.format(ATTRLinkAttrPtfBenchType.BEGIN_DATE, key) + "]";
    }

    /**
     * Joins audit rows to audited rows on all three key columns combined with AND; objectType and
     * streamType are not read, so every call builds an equal constraint.
     */
    public Constraint getAuditedEntityConstraints(final ObjectType objectType, final String streamType) {
        final List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(Constraints.equal((Field) PortfolioConfigurationAuditType.PORTF_ID, (Field) ATTRLinkAttrPtfBenchType.ATPTF_ID));
        constraints.add(Constraints.equal((Field) PortfolioConfigurationAuditType.PORTF_CONFIG_ID, (Field) ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
        constraints.add(Constraints.equal((Field) PortfolioConfigurationAuditType.BEGIN_DATE, (Field) ATTRLinkAttrPtfBenchType.BEGIN_DATE));
        return Constraints.and(constraints);
    }

    public Field getOldEntityIdField() {
        return (Field) PortfolioConfigurationAuditType.PORTF_ID;
    }

    public Integer getOldEntityTypeId() {
        return 1;
    }
}
