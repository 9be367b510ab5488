/*
 * Maps the CHANGE text of a data-integration audit row to the change types it implies. A static
 * table is filled once at class load. It keys each change type by the table name of an object type
 * or by the column name of a field, so both kinds of name share one key space and one key can
 * carry several change types. getChangeTypes splits the CHANGE value on semicolons and resolves
 * each piece through getChange, and any piece with no registration makes it throw
 * IllegalArgumentException.
 */
package com.brabetor.interfaces.impact.types.di;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.metamodel.di.audit.DIEntityAuditType;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.instrument.TaxDecompositionType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;

import java.util.ArrayList;
import java.util.List;

import static com.brabetor.interfaces.impact.types.ChangeType.*;

public class DIEntityAuditChangeTranslator {

    /**
     * Registrations under the same key accumulate, as with the four change types under the GIPS
     * portfolio returns table. One change type may also sit under several keys, as
     * CORP_ACTION_CHANGE and FEE_CHARAC_CHANGE do.
     */
    private static final MultiValuesHashMap<String, ChangeType> CHANGE_TYPE_BY_TABLE_OR_COLUMN_NAME = new MultiValuesHashMap<>();

    static {
        registerTable(ATTRTransactionType.INSTANCE, TRANSACTION_CHANGE);
        registerTable(ATTRHoldingType.INSTANCE, PTF_HOLDING_CHANGE);

        registerTable(ShareNetValueType.INSTANCE, SHARE_NET_VALUE_CHANGE);

        registerTable(ATTRCorpActionType.INSTANCE, CORP_ACTION_CHANGE);

        registerTable(FeeAssocType.INSTANCE, FEE_ASSOC_CHANGE);
        registerTable(FeeVersionType.INSTANCE, FEE_CHARAC_CHANGE);
        registerTable(FeeScaleType.INSTANCE, FEE_CHARAC_CHANGE);

        registerTable(GipsPortfolioReturnsType.INSTANCE, GIPS_PORTFOLIO_BEGIN_MV_CHANGE);
        registerTable(GipsPortfolioReturnsType.INSTANCE, GIPS_PORTFOLIO_BMK_RETURN_CHANGE);
        registerTable(GipsPortfolioReturnsType.INSTANCE, GIPS_PORTFOLIO_GROSS_RETURN_COMPO_RETURN_CHANGE);
        registerTable(GipsPortfolioReturnsType.INSTANCE, GIPS_PORTFOLIO_NET_RETURN_COMPO_RETURN_CHANGE);

        registerTable(PortfolioCompositionType.INSTANCE, GIPS_COMPOSITE_MEMBERSHIP_CHANGE);
        registerTable(PortfolioHierarchyCompositionType.INSTANCE, GIPS_COMPOSITE_MEMBERSHIP_CHANGE);

        registerTable(GipsCrossHoldingType.INSTANCE, GIPS_CROSS_HOLDING_CHANGE);

        registerTable(TaxDecompositionType.INSTANCE, CORP_ACTION_CHANGE);
        // Registered by column name, so a CHANGE piece naming this column resolves to
        // GIPS_PORTFOLIO_END_MV_CHANGE only, independently of the types registered under its
        // table.
        registerField(GipsPortfolioReturnsType.END_MARKET_VALUE,GIPS_PORTFOLIO_END_MV_CHANGE);
    }

    /**
     * Pieces are resolved in order and their lists are appended to a fresh list. A value such as
     * "A;B" gives A's change types followed by B's, and a type reachable from both appears twice.
     * String.split drops trailing empty pieces, so "A;" resolves only A.
     */
    static List<ChangeType> getChangeTypes(final ManagedObject auditMo) throws IllegalArgumentException {
        
        List<ChangeType> changeTypes = new ArrayList<ChangeType>();

        String auditChangeValue = auditMo.get(DIEntityAuditType.CHANGE);
        if(auditChangeValue.contains(";")){
            String[] auditChangeValues = auditChangeValue.split(";");
            for (String changeValue : auditChangeValues) {
                changeTypes.addAll(getChange(changeValue));
            }
            return changeTypes;
        } else {
            changeTypes.addAll(getChange(auditChangeValue));
            return changeTypes;
        }
        
    }
    
    private static List<ChangeType> getChange(String change) throws IllegalArgumentException {
        // A null result means nothing was registered under that exact text. The exception carries
        // no message and is not caught here, so it reaches the caller of getChangeTypes.
        List<ChangeType> changeTypes = CHANGE_TYPE_BY_TABLE_OR_COLUMN_NAME.get(change);
        if (changeTypes == null) {
            throw new IllegalArgumentException();
        }
        return changeTypes;
    }
    
    private static void registerTable(final ObjectType objectType, final ChangeType changeType) {
        CHANGE_TYPE_BY_TABLE_OR_COLUMN_NAME.add(objectType.getTableName(), changeType);
    }

    private static void registerField(final Field field, final ChangeType changeType) {
        CHANGE_TYPE_BY_TABLE_OR_COLUMN_NAME.add(field.getColumnName(), changeType);
    }
}
