/*
 * Builds a query constraint over one AttrResult's fields for multi-portfolio fixed-income results.
 * The constructor picks instrument rows or segment rows and adds a frequency filter. The fluent
 * with* methods then AND in date, configuration and portfolio filters. The date methods also
 * record beginDate and endDate, and the GROUP_PORTFOLIO_SELECTION branch later uses them, so they
 * must be called before withPortfolioSelection. build adds an approval-date restriction for users
 * without ACCESS_TO_ALL_RESULTS.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.multiptf;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiPtfConstraintsBuilder {
    /**
     * Keys that withPortfolioSelection compares with equals; any other group value adds no
     * portfolio filter.
     */
    public static final String GROUP_PORTFOLIO_SELECTION = "GROUP_PORTFOLIO_SELECTION";
    public static final String ONE_PORTFOLIO_SELECTION = "ONE_PORTFOLIO_SELECTION";
    public static final String INSTRUMENT_SELECTION = "INSTRUMENT_SELECTION";
    public static final String ALL_PORTFOLIO_SELECTION = "ALL_PORTFOLIO_SELECTION";
    private final MoAccess moAccess;
	private final MethodParameters currentMethod;
	private final AttrResult result;
	private Constraint constraint;
	private Date beginDate;
    private Date endDate;

    public MultiPtfConstraintsBuilder(MoAccess moAccess, MethodParameters currentMethod, Integer frequencyId, boolean selectInstrument) {
		this.moAccess = moAccess;
		this.currentMethod = currentMethod;
		this.result = currentMethod.getAttrResult();
		// Instrument mode keeps rows that have an instrument. Otherwise it keeps segment rows
		// whose segment equals the user-defined group and that have no instrument.
		if (selectInstrument) {
		    constraint = Constraints.isNotNull(result.getInstrumentField());
        } else {
		    constraint = Constraints.and(Constraints.equal(result.getUdSegmentField(), result.getUserDefinedGroupField()),
                                         Constraints.isNull(result.getInstrumentField()));
        }
        constraint = Constraints.and(constraint, Constraints.equal(result.getFrequencyField(), frequencyId));
	}

    public MultiPtfConstraintsBuilder withBeginDateEquals(Date beginDate) {
        this.beginDate = beginDate;
        // A null date adds no filter but still overwrites the recorded beginDate with null.
        if (beginDate != null)
            constraint = Constraints.and(constraint, Constraints.equal(result.getBeginDateField(), beginDate));
        return this;
    }

	/**
	 * The end-date filter is stored in the endDate field, so it sets the end of the period used
	 * later by group portfolio resolution.
	 */
	public MultiPtfConstraintsBuilder withEndDateEquals(Date beginDate) {
		// The recorded endDate is replaced even when the argument is null.
		this.endDate = beginDate;
		if (beginDate != null)
			constraint = Constraints.and(constraint, Constraints.equal(result.getEndDateField(), beginDate));
		return this;
	}

    public MultiPtfConstraintsBuilder withBeginDateBeforeEndDate(Date beginDate) {
        this.beginDate = beginDate;
        if (beginDate != null)
            constraint = Constraints.and(constraint, Constraints.greaterThan(result.getEndDateField(), beginDate));
        return this;
    }

	public MultiPtfConstraintsBuilder withBeginDate(Date beginDate) {
		this.beginDate = beginDate;
		if (beginDate != null)
			constraint = Constraints.and(constraint, Constraints.greaterThan(result.getBeginDateField(), beginDate));
		return this;
	}

	public MultiPtfConstraintsBuilder withEndDate(Date endDate) {
		this.endDate = endDate;
		if (endDate != null)
			constraint = Constraints.and(constraint, Constraints.lesserThan(result.getEndDateField(), endDate));
		return this;
	}

	public MultiPtfConstraintsBuilder withNotAllConfig(Object selectedItem) {
		if (selectedItem != null) {
			// The item must be a ManagedObject with a TPortfConfigType id; any other type throws
			// ClassCastException. Null adds nothing.
			final ManagedObject configMo = (ManagedObject) selectedItem;
			final Integer configId = configMo.get(TPortfConfigType.ID);
			this.withNotAllConfig(configId);
		}
		return this;
	}

    public MultiPtfConstraintsBuilder withNotAllConfig(Integer configId) {
		// A null id or -1 adds nothing. Otherwise the result is joined to its
		// portfolio/configuration link and, through the link's calc setting, to the FIA
		// factor-based option value. That value must be one of the method ids.
		if ((configId != null) && (-1 != configId)) {
			constraint = Constraints.and(constraint, Constraints.equal(result.getConfigurationField(), configId),
					Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId),
					Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, result.getPortfolioField()),
					Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
					Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.FIA_FACTOR_BASED_OPTION.getColumnName()),
					getMethodIdConstraint());
		}
		return this;
	}

	public MultiPtfConstraintsBuilder withPortfolioSelection(String group, MoSelectionHandler selectionHandler) {
		if (GROUP_PORTFOLIO_SELECTION.equals(group)) {
			// A portfolio lot must be selected, since lotMo is dereferenced without a null check.
			ManagedObject lotMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext.resolveForPeriod(lotMo.get(PortfolioLotType.ID),
					beginDate, endDate);
			// runOperation fills the context, which supplies the portfolio ids for the IN filter.
			moAccess.runOperation(context);
			List<Integer> portfolioIds = context.getPortfolioIds();
			constraint = Constraints.and(constraint, Constraints.in(result.getPortfolioField(), portfolioIds));
		} else if (ONE_PORTFOLIO_SELECTION.equals(group)) {
			ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			constraint = Constraints.and(constraint, Constraints.equal(result.getPortfolioField(), portfMo.get(PortfolioType.ID)));
		} else if (INSTRUMENT_SELECTION.equals(group)) {
            // The portfolio is taken from the selected result row, so only rows of that row's
            // portfolio remain.
            ManagedObject portfMo = selectionHandler.getLastSelectedMo(currentMethod.getResultType());
            constraint = Constraints.and(constraint, Constraints.equal(result.getPortfolioField(), portfMo.get(currentMethod.getAttrResult().getPortfolioField())));
		}
		return this;
	}

	private Constraint addApprovalToDateConstraint(Constraint constraint, AttrResult result) {
		// Joins the result to its portfolio. A row is kept if it ends before the portfolio's
		// approval-to-date or if that portfolio has no approval-to-date.
		return Constraints.and(constraint, Constraints.equal(result.getPortfolioField(), PortfolioType.ID), Constraints.or(Constraints.lesserThan(result.getEndDateField(), PortfolioType.APPROVAL_TO_DATE),
						Constraints.isNull(PortfolioType.APPROVAL_TO_DATE)));
	}

	public Constraint build() {
		if (!moAccess.isAccessible(TechUnitRightType.ACCESS_TO_ALL_RESULTS)) {
			// The stored constraint is changed in place, so each further build call ANDs the
			// approval restriction again.
			constraint = addApprovalToDateConstraint(constraint, result);
		}
		return constraint;
	}

	private Constraint getMethodIdConstraint() {
		List<Constraint> methodIdConstraints = new ArrayList<>();
        for (String methodId : currentMethod.getStringMethodIds()) {
            methodIdConstraints.add(Constraints.equal(CalcOptionValueType.VALUE, methodId));
        }
        // Example: KRD_DAM_ANALYSIS gives two equality terms joined by OR, while
        // SUCCESSIVE_PRICING gives one.
        return Constraints.or(methodIdConstraints);
    }
}
