/*
 * Fluent builder for TotalReturnArguments. init creates the single instance the builder owns, and
 * every for or with method writes into that instance and returns the builder for chaining. get
 * returns that same instance rather than a copy, so builder calls made after get still change the
 * returned object. Fields whose method is never called stay null.
 */
package com.brabetor.interfaces.totalreturn.operations.arguments;

import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.types.TROption;
import com.brabetor.interfaces.totalreturn.types.TRSimulatioOption;

/**
 * BUILDER DE LA CLASSE TotalReturnArguments PERMETTANT SA CONSTRUCTION LISIBLE
 */
public class TotalReturnArgumentsBuilder {

    private final TotalReturnArguments arguments;

    private TotalReturnArgumentsBuilder() {
        arguments = new TotalReturnArguments();
    }

    public static TotalReturnArgumentsBuilder init() {
        return new TotalReturnArgumentsBuilder();
    }

    public TotalReturnArguments get() {
        return arguments;
    }

    /**
     * The type id comes first here, the reverse of the field order in TotalReturnArguments.
     */
    public TotalReturnArgumentsBuilder forEntity(Integer entityTypeId, Integer entityId) {
        arguments.entityTypeId = entityTypeId;
        arguments.entityId = entityId;

        return this;
    }

    public TotalReturnArgumentsBuilder forDates(SingleDate singleDate, MultiDates multiDates) {
        arguments.singleDate = singleDate;
        arguments.multiDates = multiDates;

        return this;
    }

    public TotalReturnArgumentsBuilder withOption(TROption option) {
        arguments.option = option;

        return this;
    }

    public TotalReturnArgumentsBuilder withSimulationOption(TRSimulatioOption simulatioOption) {
        arguments.simulatioOption = simulatioOption;

        return this;
    }

    public TotalReturnArgumentsBuilder forPeriods(CalculationPeriods calculationPeriods) {
        arguments.calculationPeriods = calculationPeriods;

        return this;
    }

    /**
     * These read back values already set, so they return null before forEntity is called.
     */
    public Integer getEntityTypeId() {
        return arguments.getEntityTypeId();
    }

    public Integer getEntityId() {
        return arguments.getEntityId();
    }

}
