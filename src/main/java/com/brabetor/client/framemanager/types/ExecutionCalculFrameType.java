/*
 * Defines a @Screen object type, built with setNotInDatabase, for launching a calculation run. It
 * holds a portfolio segment link, a frequency link, a portfolio-configuration link, a launch date
 * and a CalculType stored as a blob. The two factory methods fill every field in one call and
 * differ only in the CalculType they store, FIA or EQA. For each calculation kind, CalculType
 * bundles the resource keys for the frame title and icon with the managed objects for the launch
 * right, the purge right, the screen code and the configuration flag.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TConfigurationFlagType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.ImageIcon;

@Screen
public class ExecutionCalculFrameType {

    /**
     * Declared before every other static field because Java runs static initializers in textual
     * order. INSTANCE and each field below read builder, which would still be null if it were
     * declared later.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ExecutionCalculFrame").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * All three links accept null, unlike LAUNCH_DATE, which is declared without setNullAllowed.
     */
    public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(
            UdSegmentType.INSTANCE);

    public static final LinkField PERIOD_ID = FieldFactory.init(builder, "periodId", "PERIOD_ID").setNullAllowed(true).asLink(
            TFrequencyType.INSTANCE);

    public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(true).asLink(
            TPortfConfigType.INSTANCE);

    public static final DateField LAUNCH_DATE = FieldFactory.init(builder, "launchDate", "LAUNCH_DATE").asDate();

    public static final BlobField<CalculType> TYPE = FieldFactory.init(builder, "type", "TYPE").asBlob(CalculType.class);

    /**
     * Sets the four given values and TYPE = CalculType.FIA. A null id leaves its link empty, which
     * these link fields allow.
     */
    public static ManagedObject frameMoForFia(Integer portfId, Date launchDate, Integer periodId, Integer configId) {
        return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, portfId).set(LAUNCH_DATE, launchDate).set(PERIOD_ID, periodId).set(CONFIG_ID,
                configId).set(TYPE, CalculType.FIA).getMo();
    }

    /**
     * Identical to frameMoForFia except that TYPE = CalculType.EQA.
     */
    public static ManagedObject frameMoForEqa(Integer portfId, Date launchDate, Integer periodId, Integer configId) {
        return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, portfId).set(LAUNCH_DATE, launchDate).set(PERIOD_ID, periodId).set(CONFIG_ID,
                configId).set(TYPE, CalculType.EQA).getMo();
    }

    /**
     * Each constant's first argument goes into the private field name, so getName returns that
     * string, e.g. "action" for EQA. The inherited name() still returns the constant name "EQA".
     */
    public enum CalculType {
        EQA("action", "CalculExecutionAction", "action.running.brinson", TechUnitRightType.LAUNCH_EQUITY_ATTRIBUTION,
                TechUnitRightType.PURGE_EQUITY_RESULTS, ScreenCodesType.CALCULATIONS_BRINSON_ATTRIBUTION_RUN,
                TConfigurationFlagType.MO_EQUITY),
        FIA("taux", "CalculExecutionTaux", "action.running.fia", TechUnitRightType.LAUNCH_FIA,
                TechUnitRightType.PURGE_FIA_RESULTS, ScreenCodesType.CALCULATIONS_FIA_RUN,
                TConfigurationFlagType.MO_FIXED_INCOME),
        /**
         * Neither factory method above stores IRR or ASSET_ALLOCATION.
         */
        IRR("irr", "frame.Calcul.Irr", "irr.run",
                TechUnitRightType.LAUNCH_IRR, TechUnitRightType.PURGE_IRR_RESULTS, ScreenCodesType.CALCULATIONS_IRR_RUN,
                TConfigurationFlagType.MO_IRR),
        ASSET_ALLOCATION("assetAllocation", "frame.Calcul.AssetAllocation", "assetAllocation.run",
                TechUnitRightType.LAUNCH_ASSET_ALLOCATION, TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT,
                ScreenCodesType.REPORTING_ASSET_ALLOCATION_RUN, TConfigurationFlagType.MO_ASSET_ALLOCATION);

        private final String name;
        private final String titleKey;
        private final String iconKey;
        private final ManagedObject unitRight;
        private final ManagedObject purgeUnitRight;
        private final ManagedObject codeMo;
        private final ManagedObject configFlagMo;

        private CalculType(String name, String titleKey, String iconKey, ManagedObject unitRight, ManagedObject purgeUnitRight,
                ManagedObject codeMo, ManagedObject configFlagMo) {
            this.name = name;
            this.titleKey = titleKey;
            this.iconKey = iconKey;
            this.unitRight = unitRight;
            this.purgeUnitRight = purgeUnitRight;
            this.codeMo = codeMo;
            this.configFlagMo = configFlagMo;
        }

        /**
         * Resolves the title from titleKey through ATRResource on every call, e.g.
         * "CalculExecutionTaux" for FIA; the enum keeps no resolved text.
         */
        public String getTitle() {
            return ATRResource.getString(titleKey);
        }

        /**
         * Loads the icon through IconsResource from iconKey on every call, e.g. "irr.run" for IRR.
         */
        public ImageIcon getIcon() {
            return IconsResource.getImageIcon(iconKey);
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the purge right passed at construction, e.g. TechUnitRightType.PURGE_FIA_RESULTS
         * for FIA, as distinct from the launch right returned by getUnitRight.
         */
        public ManagedObject getPurgeUnitRight() {
            return purgeUnitRight;
        }

        public ManagedObject getUnitRight() {
            return unitRight;
        }

        public ManagedObject getCodeMo() {
            return codeMo;
        }

        public ManagedObject getConfigFlagMo() {
            return configFlagMo;
        }
    }

}
