/*
 * Defines the portfolio configuration typology on table T_PORTF_CONFIG and seeds four rows, three
 * of them with English and French labels. A comparator is registered so sorting puts the id -1 row
 * first and orders the rest by display string, ignoring case. PortfolioConfigComparator builds one
 * ConfigComparable per object, using a stringifier fetched on first use. PortfolioConfigMoFilter
 * keeps (portfolio id, config id) pairs read from the ATTRLinkAttrPtfBenchType objects of a MoSet.
 * It accepts a config only when its pair with the currently selected portfolio id is present.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.listeners.MoResetListener;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Portfolio configuration: Client, Management, Reporting...
 */
// CHECKSTYLE:OFF
public class TPortfConfigType {

    /**
     * Code and name lengths are both 255, and the translation instance below uses the same 255 for
     * its name.
     */
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TPortfConfig",
            "T_PORTF_CONFIG", "PORTF_CONFIG_ID", false, true, TypologyTypeBuilder.initCodeNameLength(255, 255));

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = builder.getIdField();

    public static final StringField EXT_CODE = builder.getExtCodeField();

    public static final StringField EXT_NAME = builder.getExtNameField();

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(255);
    // CHECKSTYLE:ON

    public static final Integer DEFAULT_PORTFOLIO_CONFIG = null;

    /**
     * Id of the seed row that the comparator always sorts ahead of the others.
     */
    public static final int ALL_CONFIG_ID = -1;

    public static final int CLIENT_CONFIG_ID = 1;
    public static final int MANAGEMENT_CONFIG_ID = 2;
    public static final int REPORTING_CONFIG_ID = 3;

    public static final MoTTypoType ALL_CONFIG_MO;
    public static final MoTTypoType CLIENT_CONFIG_MO;

    static {
        Comparators.registerComparator(INSTANCE, new PortfolioConfigComparator());

        // Only this row is given a fourth label argument, and it gets no addLgMo rows below.
        ALL_CONFIG_MO = builder.addInitialMo(ALL_CONFIG_ID, "-", "-", "-");

        CLIENT_CONFIG_MO = builder.addInitialMo(CLIENT_CONFIG_ID, "Client Config.", "Client Configuration");

        builder.addInitialMo(MANAGEMENT_CONFIG_ID, "Management Config.", "Management Configuration");
        builder.addInitialMo(REPORTING_CONFIG_ID, "Reporting Config.", "Reporting Configuration");

        builder.addLgMo(CLIENT_CONFIG_ID, "en", "Client Configuration");
        builder.addLgMo(MANAGEMENT_CONFIG_ID, "en", "Management Configuration");
        builder.addLgMo(REPORTING_CONFIG_ID, "en", "Reporting Configuration");

        builder.addLgMo(CLIENT_CONFIG_ID, "fr", "Configuration cliente");
        builder.addLgMo(MANAGEMENT_CONFIG_ID, "fr", "Configuration de gestion");
        builder.addLgMo(REPORTING_CONFIG_ID, "fr", "Configuration de reporting");
    }

    /**
     * Hands out ConfigComparable instances for the sorting registered above.
     */
    private static class PortfolioConfigComparator implements MoComparableProvider {

        private MoStringifier stringifier;

        @Override
        @SuppressWarnings("unchecked")
        public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
            return new ConfigComparable(mo, moSet, getStringifier(handler));
        }

        /**
         * The stringifier is fixed by the first call: the handler's stringifier, or the type
         * default when that handler is null. Later calls reuse it even if they pass a different
         * handler.
         */
        private MoStringifier getStringifier(MoDescriptionHandler handler) {
            if (this.stringifier == null) {
                this.stringifier = handler == null ? TypeStringifiers.getStringifier(INSTANCE)
                        : handler.getStringifier(INSTANCE);
            }
            return this.stringifier;
        }
    }

    @SuppressWarnings("rawtypes")
    private static class ConfigComparable implements Comparable {

        private final String value;
        private final Integer configId;

        /**
         * The stringifier is called even when mo is null, and receives that null; configId is then
         * null as well.
         */
        ConfigComparable(ManagedObject mo, ReadOnlyMoSet moSet, MoStringifier stringifier) {
            this.value = stringifier.toString(mo, moSet);
            if (mo != null) {
                this.configId = mo.get(ID);
            } else {
                this.configId = null;
            }
        }

        @Override
        public int compareTo(Object o2) {
            // A null argument ties with a comparable whose id is null, and ranks below any
            // comparable that has an id.
            if (o2 == null) {
                return this.configId == null ? 0 : 1;
            }

            ConfigComparable c2 = (ConfigComparable) o2;

            // Equal ids return 0 before the -1 check, so two -1 rows tie rather than each claiming
            // first place.
            if (IntegerUtils.equals(this.configId, c2.configId)) {
                return 0;
            }

            // The -1 row wins on either side: ids -1 and 2 give -1, ids 2 and -1 give 1.
            if (IntegerUtils.equals(Integer.valueOf(ALL_CONFIG_ID), this.configId)) { // Always the first
                return -1;
            } else if (IntegerUtils.equals(Integer.valueOf(ALL_CONFIG_ID), c2.configId)) { // Always the first
                return 1;
            } else {
                // All other rows are ordered by their stringified text without regard to case, so
                // two distinct ids whose texts differ only in case compare as 0.
                return StringUtils.compareIgnoreCase(this.value, c2.value);
            }
        }
    }

    /**
     * filter to get portfolioConfig depending on portfolio
     *
     */
    public static class PortfolioConfigMoFilter implements MoFilter {

        /**
         * Read on every accept call, so a change of selected portfolio takes effect without
         * rebuilding the pair cache.
         */
        private final UpdatableGenericAccessor<Integer> portfIdAccessor;

        private final MoSet moSet;

        /**
         * Holds pairs of ATPTF_ID and PORTF_CONFIG_ID, one per link object in the set.
         */
        private final Set<KeyPair<Integer, Integer>> configs = new HashSet<KeyPair<Integer, Integer>>();

        public PortfolioConfigMoFilter(UpdatableGenericAccessor<Integer> portfIdAccessor, MoSet moSet) {
            this.portfIdAccessor = portfIdAccessor;
            this.moSet = moSet;
            // Filled before the listener is added, so the filter is usable as soon as it is
            // constructed.
            this.fillCache();
            // Rebuilds after the link type is reset in the set; fillCache clears the pairs from
            // before the reset first.
            this.moSet.addResetChangeListener(ATTRLinkAttrPtfBenchType.INSTANCE, new MoResetListener() {
                @Override
                public void moSetReset(Collection<ObjectType> modfiedType) {
                    fillCache();
                }
            });
        }

        /**
         * Rebuilds the whole set from the link objects currently in moSet; it does not update
         * individual pairs.
         */
        private void fillCache() {
            this.configs.clear();
            MoList configMos = this.moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
            for (ManagedObject configMo : configMos) {
                this.configs.add(new KeyPair<Integer, Integer>(configMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID),
                        configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)));
            }
        }

        @Override
        public boolean accept(ManagedObject mo) {
            // A null portfolio id or ALL_PORTFOLIOS_ID accepts every config. Otherwise, with
            // portfolio 7 and config 2, the object passes only if some link object holds ATPTF_ID
            // 7 and PORTF_CONFIG_ID 2.
            if (this.portfIdAccessor.get() == null
                    || IntegerUtils.equals(PortfolioType.ALL_PORTFOLIOS_ID, this.portfIdAccessor.get())) {
                return true;
            }
            Integer configId = mo.get(ID);
            return this.configs.contains(new KeyPair<Integer, Integer>(this.portfIdAccessor.get(), configId));
        }
    }
}
