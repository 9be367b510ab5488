/*
 * Assembles the SQL constraint for reading DataControlResult rows. Portfolio, configuration and
 * generic rule are fixed at construction, and the optional filters are set through chained with*
 * calls that return this. build() turns each optional filter into an equality, like or join
 * clause, or into Constraint.NULL_CONSTRAINT when it is unset. It then ANDs everything together.
 * The builder stays mutable, so build() reflects whatever was set before that call.
 */
package com.brabetor.metamodel.results.datacontrol;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TDataControlStatusType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResultConstraintBuilder {

    /**
     * These three are set only by the constructor and are always passed to equality filters in
     * build().
     */
    private final Integer portfolioId;

    private final Integer genericRuleId;
    private final Integer portfolioConfigId;
    /**
     * Stays null unless one of the two date setters is called. Both setters write this field, so
     * the last call wins.
     */
    private Constraint dateConstraint;
    private Integer templateId;
    private boolean seeOnlyErrors;
    private Integer instrTypeId;
    private String instrName;

    private Integer dataProviderId;
    private Integer controlDataTypeId;

    private Integer instrumentId;

    public ResultConstraintBuilder(final Integer portfolioId, final Integer portfolioConfigId, final Integer genericRuleId) {
        this.portfolioId = portfolioId;
        this.portfolioConfigId = portfolioConfigId;
        this.genericRuleId = genericRuleId;
    }

    public Integer getPortfolioId() {
        return portfolioId;
    }

    public Integer getPortfolioConfigId() {
        return portfolioConfigId;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public Integer getGenericRuleId() {
        return genericRuleId;
    }

    public boolean isSeeOnlyErrors() {
        return seeOnlyErrors;
    }

    public ResultConstraintBuilder withTemplateId(final Integer templatedId) {
        this.templateId = templatedId;
        return this;
    }

    public ResultConstraintBuilder withOnlyErrors(final boolean onlyErrors) {
        this.seeOnlyErrors = onlyErrors;
        return this;
    }

    public ResultConstraintBuilder withInstrumentTypeId(final Integer instrTypeId) {
        this.instrTypeId = instrTypeId;
        return this;
    }

    public ResultConstraintBuilder withInstrumentName(final String instrumentName) {
        this.instrName = instrumentName;
        return this;
    }

    public ResultConstraintBuilder withDataProviderId(Integer dataProviderId) {
        this.dataProviderId = dataProviderId;
        return this;
    }

    public ResultConstraintBuilder withControlDataTypeId(Integer controlDataTypeId) {
        this.controlDataTypeId = controlDataTypeId;
        return this;
    }

    public ResultConstraintBuilder withDateConstraint(final Constraint dateConstraint) {
        this.dateConstraint = dateConstraint;
        return this;
    }

    /**
     * Covers the whole month that contains controlDate. For example, day 17 of a 30-day month
     * gives a range from day 1 to day 30, and this replaces any earlier withDateConstraint.
     */
    public ResultConstraintBuilder withControlDateOnCurrentMonth(Date controlDate) {
        this.dateConstraint = Constraints.between(DataControlResultType.CONTROL_DATE, DateUtils.getFirstDayOfMonth(controlDate), DateUtils.getLastDayOfMonth(controlDate));
        return this;
    }

    public ResultConstraintBuilder withInstrumentId(Integer instrumentId) {
        this.instrumentId = instrumentId;
        return this;
    }


    /**
     * Reads the current field values each time, so calling it again after further with* calls
     * gives a different constraint.
     */
    public Constraint build() {
        final Constraint seeOnlyErrorConstraints;
        if (seeOnlyErrors) {
            // KO is what ControlStatus.toStatus reads as FAILED, so this keeps rows whose
            // global status failed.
            seeOnlyErrorConstraints = Constraints.and(Constraints.equal(DataControlResultType.STATUS_GLOBAL_DATA_ID, TDataControlStatusType.KO));
        } else {
            seeOnlyErrorConstraints = Constraint.NULL_CONSTRAINT;
        }
        final Constraint templateOrRuleConstraint;
        // With a template, rows must match both the rule and the template. Without one, only rule
        // rows whose TEMPLATE_ID is null match, so template results never mix into rule-only
        // results.
        if (templateId != null) {
            templateOrRuleConstraint = Constraints.and(Constraints.equal(DataControlResultType.GENERIC_RULE_ID, genericRuleId), Constraints.equal(DataControlResultType.TEMPLATE_ID, templateId));
        } else {
            templateOrRuleConstraint = Constraints.and(Constraints.equal(DataControlResultType.GENERIC_RULE_ID, genericRuleId), Constraints.isNull(DataControlResultType.TEMPLATE_ID));
        }
        Constraint instrConstraint = Constraint.NULL_CONSTRAINT;
        // A type or name filter restricts rows to main entities of type INSTRUMENT and joins
        // MAIN_ENTITY_ID to the instrument ID, so instrument columns can be filtered.
        if (instrTypeId != null || instrName != null) {
            final List<Constraint> instrConstraints = new ArrayList<>();
            instrConstraints.add(Constraints.equal(DataControlResultType.MAIN_ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT));
            instrConstraints.add(Constraints.equal(DataControlResultType.MAIN_ENTITY_ID, InstrumentType.ID));

            if (instrTypeId != null) {
                instrConstraints.add(Constraints.equal(InstrumentType.INSTR_TYPE_ID, instrTypeId));
            }
            // An empty name still adds the join above but no name filter.
            if (StringUtils.isNotEmpty(instrName)) {
                // Wrapping the name in % on both sides makes a contains match, so "bond" matches
                // any instrument name with "bond" inside it.
                instrConstraints.add(Constraints.like(InstrumentType.NAME, "%" + instrName + "%"));
            }
            instrConstraint = Constraints.and(instrConstraints);
        }

        // The instrument id is ANDed onto instrConstraint, which may still be NULL_CONSTRAINT if
        // no type or name was given.
        if (IntegerUtils.notEquals(null, instrumentId)) {
            instrConstraint = Constraints.and(instrConstraint, Constraints.equal(DataControlResultType.MAIN_ENTITY_ID, instrumentId));
        }

        Constraint dataProviderConstraint = Constraint.NULL_CONSTRAINT;
        if (dataProviderId != null) {
            // The data provider is matched against SECOND_ENTITY_ID.
            dataProviderConstraint = Constraints.equal(DataControlResultType.SECOND_ENTITY_ID, dataProviderId);
        }

        Constraint controlDataTypeIdConstraint = Constraint.NULL_CONSTRAINT;
        if (controlDataTypeId != null) {
            controlDataTypeIdConstraint = Constraints.equal(DataControlResultType.CONTROL_DATA_TYPE_ID, controlDataTypeId);
        }

        // Unset optional parts arrive here as NULL_CONSTRAINT, while dateConstraint may be null if
        // no date setter was called.
        return Constraints.and(
                Constraints.equal(DataControlResultType.PORTF_ID, portfolioId),
                Constraints.equal(DataControlResultType.PORTF_CONFIG_ID, portfolioConfigId),
                dateConstraint,
                templateOrRuleConstraint,
                seeOnlyErrorConstraints,
                instrConstraint,
                dataProviderConstraint,
                controlDataTypeIdConstraint
        );
    }

}
