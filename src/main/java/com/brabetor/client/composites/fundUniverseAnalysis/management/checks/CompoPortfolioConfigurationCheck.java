/*
 * Checks each fund universe analysis composition against the portfolio configurations it may use.
 * It finds the composition's management and skips outsourced or dynamic managements and reference
 * types other than 30 and 84. It then resolves the share and its portfolio, collects the
 * configuration ids linked to that portfolio, and adds an error when the composition's reference
 * id is not among them. Every lookup goes through the MoSet given at construction, and no state is
 * kept between calls.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TFUAModeType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Check that a computation entity is used with valid portfolio configuration.
 */
public class CompoPortfolioConfigurationCheck implements MoCheck {

    /**
     * Set used for every link and lookup in process; the mos argument of process is not read.
     */
    private final MoSet moSet;

    /**
     * Constructor.
     */
    public CompoPortfolioConfigurationCheck(MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public ObjectType getTargetType() {
        return FUAManagementCompoType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        // No types are requested beyond the target type.
        return new ObjectType[0];
    }

    /**
     * Reports a composition whose referenced configuration is not among the configurations linked
     * to its share's portfolio.
     */
    @Override
    public void process(ManagedObject compoMo, Date beginDate, Date endDate, ReadOnlyMoSet mos, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // The management is resolved first because the skip test below depends on its mode and
        // universe type.
        ManagedObject managementMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.FUA_MANAGEMENT_ID, this.moSet);

        // Only checked for reference types 30 and 84
        if (TFUAModeType.isOutsourcedFuaManagement(managementMo) || TStaticDynamicTypeType.isDynamicFuaManagement(managementMo)
                || !(IntegerUtils.equals(compoMo.get(FUAManagementCompoType.REFERENCE_TYPE_ID), Integer.valueOf(30))
                || IntegerUtils.equals(compoMo.get(FUAManagementCompoType.REFERENCE_TYPE_ID), Integer.valueOf(84)))) {
            return;
        }

        // Get share, portfolio and configuration found in composition
        ManagedObject shareMo = MoLinkUtils.findTargetMo(compoMo, FUAManagementCompoType.ENTITY_ID, PortfolioShareClassType.INSTANCE, this.moSet);
        // The portfolio is reached through the share, so the configurations compared are those of
        // the share's portfolio.
        ManagedObject portfMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, this.moSet);
        
        // Retrieve list of all configurations linked to found portfolio
        Set<Integer> configIds = this.moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.get(PortfolioType.ID)))
                .getUniqueValues(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);

        // The reference id is read as a configuration id, for the reference types that pass the
        // skip test.
        Integer compoConfigId = compoMo.get(FUAManagementCompoType.REFERENCE_ID);
        // Example: with linked configuration ids {4, 7}, a reference id of 9 gets one error and 7
        // passes. A portfolio with no links gives an empty set, so its composition is always
        // reported.
        if (!configIds.contains(compoConfigId)) {
            // The configuration object is looked up only to name it in the error message.
            ManagedObject configMo = this.moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, compoConfigId));
            // The error goes on the composition's key with no specific field, and names both the
            // configuration and the portfolio.
            report.addMessage(compoMo.getKey(),
                    null,
                    Message.error("msg.fua.portfConfig.compo")
                            .set("CONFIG_NAME", (Serializable) configMo.get(TPortfConfigType.EXT_NAME))
                            .set("CONFIG_ID", (Serializable) configMo.get(TPortfConfigType.ID))
                            .set("PORTF_NAME", (Serializable) portfMo.get(PortfolioType.NAME))
                            .set("PORTF_ID", (Serializable) portfMo.get(PortfolioType.ID)));
        }
    }

    @Override
    public void reset() {
        // Nothing to do
    }
}
