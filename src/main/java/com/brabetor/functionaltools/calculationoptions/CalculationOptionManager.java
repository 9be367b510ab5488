/*
 * Resolves typed calculation option values for an entity id and an optional configuration id
 * through two cached lookups: the id pair is mapped to a calculation setting id, and that setting
 * id is mapped to a map of option field names to option value objects loaded from the database.
 * Subclasses decide how the setting id is found and which map getOptionValueMos returns. The typed
 * getCalcOption overloads all funnel through getCalculationOption into getOptionValueMos. Both
 * caches are plain HashMaps kept for the life of the manager and are not cleared in the shown
 * code, so later database changes are not seen by the same instance.
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CalculationOptionManager {
    /**
     * Fallback setting id used when no setting can be found for an entity; it is cached and passed
     * to the option loader like any real id.
     */
    protected static final Integer DEFAULT_SETTING_ID = -1;
    protected final Db db;
    /**
     * Keyed by (entity id, configuration id). A hit is decided by containsKey, not by a null
     * check, so a cached null value is returned as is.
     */
    protected final Map<KeyPair<Integer, Integer>, Integer> settingByKey = new HashMap<>();
    /**
     * Option value maps per setting id, shared by every entity pair that resolves to the same
     * setting, so each setting is loaded at most once per manager.
     */
    protected final Map<Integer, Map<String, ManagedObject>> optionValueMosBySettingId = new HashMap<>();

    protected CalculationOptionManager(Db db) {
        this.db = db;
    }

    /**
     * Each typed overload casts the untyped value to the field's Java type; a null field yields
     * null without any database access.
     */
    public Integer getCalcOption(final Integer portfId, final Integer portfConfId, final IntegerField optionField) {
        return (Integer) getCalculationOption(portfId, portfConfId, optionField);
    }

    public Integer getCalcOption(final Integer portfId, final Integer portfConfId, final LinkField optionField) {
        return (Integer) getCalculationOption(portfId, portfConfId, optionField);
    }

    public Double getCalcOption(final Integer portfId, final Integer portfConfId, final DoubleField optionField) {
        return (Double) getCalculationOption(portfId, portfConfId, optionField);
    }

    public Boolean getCalcOption(final Integer portfId, final Integer portfConfId, final BooleanField optionField) {
        return (Boolean) getCalculationOption(portfId, portfConfId, optionField);
    }

    public Date getCalcOption(final Integer portfId, final Integer portfConfId, final DateField optionField) {
        return (Date) getCalculationOption(portfId, portfConfId, optionField);
    }

    /** Returns a Map which maps option field names to option value MO's. */
    public abstract Map<String, ManagedObject> getOptionValueMos(Integer entityId, Integer configId);

    /** Resolve the id of the calculation settings which is used for the given entity and configuration. */
    public abstract Integer getOrLoadSettingId(Integer entityId, Integer configId);

    /** Calculations which rely on the portfolio combination 'portfId/portfConfId' (the latter can be set to null
     * if not relevant). */
    protected Integer getOrLoadSettingIdWithConfig(Integer portfId, Integer portfConfId) {
        // The configuration id may be null; (7, null) is a different cache key from (7, 3), so
        // each pair is queried and cached separately.
        final KeyPair<Integer, Integer> keyPair = new KeyPair<>(portfId, portfConfId);

        if (settingByKey.containsKey(keyPair)) {
            return settingByKey.get(keyPair);
        }

        final List<ManagedObject> configMos = db.getQueryBuilder(ATTRLinkAttrPtfBenchType.INSTANCE,
                        ATTRLinkAttrPtfBenchType.getPortfolioConfigConstraint(portfId,
                                portfConfId))
                .selectAll()
                .getQuery()
                .executeAsMoList();

        // Stays at the default when the query returns no rows, for example for a portfolio with no
        // link row.
        Integer calcSettingId = DEFAULT_SETTING_ID;

        // Only the first returned row is used when several rows match.
        if (!configMos.isEmpty()) {
            final ManagedObject configMo = configMos.get(0);

            if (configMo != null) {
                // A row whose setting value is null makes the result null here, with no fallback
                // to the default.
                calcSettingId = configMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
            }
        }

        settingByKey.put(keyPair, calcSettingId);
        return calcSettingId;
    }

    protected Map<String, ManagedObject> getDefaultOptionValueMos(final Integer entityId, final Integer configId) {
        // Resolution goes through the subclass's getOrLoadSettingId, so its key rules, such as
        // dropping the configuration id, decide which setting map is used.
        final Integer calcSettingId = getOrLoadSettingId(entityId, configId);

        if (optionValueMosBySettingId.containsKey(calcSettingId)) {
            return optionValueMosBySettingId.get(calcSettingId);
        }

        // no instance is currently loaded -> read from db
        final Map<String, ManagedObject> calcOptionValueMos =
                CalcOptionType.loadCalcOptionValueMos(db, calcSettingId);
        // Whatever the loader returns is cached under the setting id, so later calls for any
        // entity with that setting skip the database.
        optionValueMosBySettingId.put(calcSettingId, calcOptionValueMos);
        return calcOptionValueMos;
    }

    private Object getCalculationOption(
                    final Integer portfId,
                    final Integer portfConfId,
                    final Field optionField) {
        if (optionField == null) {
            return null;
        }
        // getOptionValueMos is the subclass override, so the index and bench managers ignore
        // portfConfId at this point.
        return CalcOptionType.getOptionValue(optionField, getOptionValueMos(portfId, portfConfId));
    }
}
