/*
 * Describes how audit rows of attribution holdings are tied back to the holding they record. The
 * holding key has four parts: portfolio, instrument, valuation date and holding type.
 * getKeyMapping, getValue and getAuditedEntityConstraints each pair those parts with the matching
 * audit fields. stringifyKey renders the same four parts for display, and the old-entity methods
 * point the audit at the portfolio.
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
import com.brabetor.metamodel.functions.audit.ATTRAuditHoldingType;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AttrHoldingAuditInfo extends AbstractAuditInfo implements OldAuditInfo
{
    public AttrHoldingAuditInfo()
    {
        // Passes the audit table's field-name, id, date, guid, new value, old value, session and
        // portfolio fields to the shared audit base.
        super(0, ATTRAuditHoldingType.FIELD_NAME, ATTRAuditHoldingType.ID, ATTRAuditHoldingType.ATAH_DATE, ATTRAuditHoldingType.TECH_GUID,
            ATTRAuditHoldingType.ATAH_NEWVALUE, ATTRAuditHoldingType.ATAH_OLDVALUE, ATTRAuditHoldingType.DI_SESSION_ID,
            ATTRAuditHoldingType.ATPTF_ID);
    }

    public List<Field> getKeyMapping()
    {
        return Arrays.asList(ATTRAuditHoldingType.ATHOL_VALUATION_DATE, ATTRAuditHoldingType.ATINS_ID, ATTRAuditHoldingType.ATPTF_ID,
            ATTRAuditHoldingType.HOLD_TYPE_ID);
    }

    /**
     * Resolves one audit key field from a holding key; any field outside the four listed in
     * getKeyMapping gives null.
     */
    public Object getValue(Key key, Field field)
    {
        if (ATTRAuditHoldingType.ATHOL_VALUATION_DATE.equals(field))
        {
            return key.getValue(ATTRHoldingType.DATE);
        }
        else if (ATTRAuditHoldingType.ATINS_ID.equals(field))
        {
            return key.getValue(ATTRHoldingType.INSTR_ID);
        }
        else if (ATTRAuditHoldingType.ATPTF_ID.equals(field))
        {
            return key.getValue(ATTRHoldingType.PORTFOLIO_ID);
        }
        else if (ATTRAuditHoldingType.HOLD_TYPE_ID.equals(field))
        {
            return key.getValue(ATTRHoldingType.HOLD_TYPE_ID);
        }
        return null;
    }

    public String stringifyKey(Db db, Key key, ManagedObject modifiedMo)
    {
        // Uses the JVM default locale for the type name. The parts are listed as portfolio, date,
        // instrument, holding type, for example "name [p,d,i,h]", an order that differs from
        // getKeyMapping.
        MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
        return descriptionHandler.getName(key.getObjectType()) + " [" + AuditUtils.format(ATTRHoldingType.PORTFOLIO_ID, key) + ","
            + AuditUtils.format(ATTRHoldingType.DATE, key) + "," + AuditUtils.format(ATTRHoldingType.INSTR_ID, key) + ","
            + AuditUtils.format(ATTRHoldingType.HOLD_TYPE_ID, key) + "]";
    }

    public Constraint getAuditedEntityConstraints(ObjectType objectType, String streamType)
    {
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.add(Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, ATTRAuditHoldingType.ATPTF_ID));
        constraints.add(Constraints.equal(ATTRHoldingType.INSTR_ID, ATTRAuditHoldingType.ATINS_ID));
        constraints.add(Constraints.equal(ATTRHoldingType.DATE, ATTRAuditHoldingType.ATHOL_VALUATION_DATE));
        constraints.add(Constraints.equal(ATTRHoldingType.HOLD_TYPE_ID, ATTRAuditHoldingType.HOLD_TYPE_ID));
        // All four equalities must hold, so an audit row matches only the holding with the same
        // portfolio, instrument, valuation date and holding type.
        return Constraints.and(constraints);
    }

    public Field getOldEntityIdField()
    {
        // The portfolio part of the key also serves as the old entity id, in line with the
        // portfolio type id returned below.
        return ATTRAuditHoldingType.ATPTF_ID;
    }

    public Integer getOldEntityTypeId()
    {
        // portfolio entity type
        return 1;
    }
}
