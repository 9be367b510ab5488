/*
 * Supplies the portfolio object type and its field lists to an entity filtering dialog; the class
 * is abstract, so subclasses complete it. The constructor fills one list with a fixed set of
 * portfolio fields offered as filter criteria, then appends any fields a subclass passes in.
 * getAvailableFilteringFields hands back that list itself. getFieldsToLoad returns a separate
 * fixed list of five fields.
 */
package com.brabetor.client.dialogs;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PortfFilteringFunctor implements EntityFilteringDialog.Functor {

    /**
     * Filled once in the constructor and returned by reference. A caller that modifies the
     * returned list changes it for this instance.
     */
    private final List<Field> filteringFields = new ArrayList<Field>();

    /**
     * Extra fields go after the built-in ones, in the order given. Duplicates are not filtered, so
     * a field that is already in the base list would appear twice.
     */
    protected PortfFilteringFunctor(Field... additionalFilteringFields) {
        filteringFields.addAll(Arrays.asList(PortfolioType.FREQUENCY_ID, PortfolioType.VALUATION_DAY_ID,
                PortfolioType.AGREEMENT_DATE, PortfolioType.LOCKING_DATE, PortfolioType.INSTR_DATA_PROVIDER_ID,
                PortfolioType.CUR_DATA_PROVIDER_ID, PortfolioType.JURIDICAL_FORM_TYPE_ID,
                PortfolioType.SHARE_NAV_VALUATION_TYPE_ID, PortfolioType.MAIN_MANAGER_ID, PortfolioType.CODE,
                PortfolioType.COB_CATEGORY_TYPE_ID, PortfolioType.CURRENCY_ID, PortfolioType.MODIF_DATE,
                PortfolioType.NAME, PortfolioType.PORTF_GUARANTEE_END_DATE, PortfolioType.GUARANTEE_TYPE_ID,
                PortfolioType.VALORISATOR_T_ID, PortfolioType.CUSTODIAN_ID, PortfolioType.AUDITOR_ID,
                PortfolioType.MANAGE_T_ID, PortfolioType.FREE_DATE_1, PortfolioType.FREE_DATE_2,
                PortfolioType.FREE_DATE_3, PortfolioType.FREE_DATE_4, PortfolioType.FREE_DATE_5,
                PortfolioType.FREE_CARAC_1, PortfolioType.FREE_CARAC_2, PortfolioType.FREE_CARAC_3,
                PortfolioType.FREE_CARAC_4, PortfolioType.FREE_CARAC_5, PortfolioType.COUNTRY_ID,
                PortfolioType.PORTF_CLOSING_DATE,
                PortfolioType.JURIDICAL_RIGHT_ID, PortfolioType.PORTF_END_INVEST_DATE,
                PortfolioType.MANAGE_FORM_ID, PortfolioType.MANAGEMENT_PROCESS_ID,
                PortfolioType.MANAG_STYLE_ID, PortfolioType.MANAGEMENT_TYPE_ID, PortfolioType.PORTF_DEPOSIT_DATE,
                PortfolioType.FUND_TYPE_ID, PortfolioType.PORTF_CREATION_DATE, PortfolioType.CHIEF_MANAGER_ID,
                PortfolioType.CLIENT_TYPE_ID, PortfolioType.JURIDICAL_TYPE_ID,
                PortfolioType.CLI_T_ID,
                PortfolioType.PRESIDENT_ID, PortfolioType.MASTER_PORTF_ID,
                PortfolioType.FUND_MANAGER_ID2, PortfolioType.FUND_MANAGER_ID3,
                PortfolioType.REPORT_ANALYST_ID));

        // Covers both an explicit null array and an empty varargs call. In either case only the
        // base list is used.
        if (additionalFilteringFields != null && additionalFilteringFields.length > 0) {
            filteringFields.addAll(Arrays.<Field>asList(additionalFilteringFields));
        }
    }

    @Override
    public ObjectType getEntityObjectType() {
        return PortfolioType.INSTANCE;
    }

    @Override
    public List<Field> getAvailableFilteringFields() {
        return filteringFields;
    }

    @Override
    public List<Field> getFieldsToLoad() {
        // Arrays.asList builds a new fixed-size list on every call, so add or remove on it throws
        // UnsupportedOperationException.
        return Arrays.<Field>asList(
                PortfolioType.NAME,
                PortfolioType.CODE,
                PortfolioType.PORTFOLIO_TYPE,
                PortfolioType.CURRENCY_ID,
                PortfolioType.TECH_ENTITY_ID
        );
    }
}
