package com.brabetor.interfaces.common.types;

/**
 * How the periods of a calculation are chosen. A mode crosses the services as its ordinal (see
 * {@link CalculationPeriods#getPeriodMode()}), so the order of the constants must not change.
 */
public enum PeriodMode {

    /**
     * The period ids are chosen one by one.
     */
    CUSTOM_PERIODS,
    /**
     * The period ids hold the id of the chosen periods setting.
     */
    SELECTED_PERIODS_SETTING,
    /**
     * The periods of the default periods setting are used.
     */
    DEFAULT_PERIODS_SETTING,
    /**
     * The period ids hold the id of the chosen period group.
     */
    SELECTED_PERIOD_GROUP,
    /**
     * One period between the begin date and the calculation date.
     */
    AD_HOC,
    /**
     * The periods come from the setting group of the entity.
     */
    FROM_SETTING_GROUP,
    /**
     * The life periods of the entity.
     */
    LIFE_PERIOD_WIZARD
}
