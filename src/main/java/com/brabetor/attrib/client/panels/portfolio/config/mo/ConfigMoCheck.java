/*
 * MoCheck run on each classification entry that points to a portfolio. Using the links cached in a
 * CheckDataManager, it reports when the portfolio has no configuration, has no coherent default
 * configuration, or has defaults on more than one configuration. Each message is attached to the
 * portfolio's key. It is an error when the portfolio's links have pending changes, and a warning
 * otherwise. setDataManager must be called before process, since process and isError read the
 * manager.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.client.components.classifications.EntityClassificationType;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ConfigMoCheck implements MoCheck {
    private final ObjectType targetObjectType = EntityClassificationType.INSTANCE;
    /**
     * The entity id of a classification entry is read as a portfolio id.
     */
    private final IntegerField targetPtfIdField = EntityClassificationType.ENTITY_ID;
    private CheckDataManager dataManager;

    @Override
    public ObjectType getTargetType() {
        return targetObjectType;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        return new ObjectType[0];
    }

    @Override
    public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {
        Integer ptfId = mo.get(targetPtfIdField);
        // Entries with no entity, such as buckets, and the all-portfolios entry have no
        // configuration of their own to check.
        if (ptfId == null || PortfolioType.ALL_PORTFOLIOS_ID.equals(ptfId)) {
            return;
        }

        List<ManagedObject> configMos = dataManager.getConfigMos(ptfId);
        if (configMos.isEmpty()) {
            ManagedObject ptfMo = moSet.findMo(
                KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
            report.addMessage(ptfMo.getKey(), null,
                Message.errorOrWarning("msg.noConfigForPtf", isError(mo))
                    .set("PTF_NAME", (Serializable) ptfMo.get(PortfolioType.NAME)));
            return;
        }

        checkDefaultConfig(configMos, mo, report, moSet);

    }

    @Override
    public void reset() {
        //nothing to do here!
    }

    private void checkDefaultConfig(List<ManagedObject> configMos, ManagedObject mo,
            MoReport report, ReadOnlyMoSet moSet) {

        // The two checks are independent, so one portfolio can receive both messages.
        if (hasNotCoherentDefaultConfig(configMos)) {
            Integer ptfId = mo.get(targetPtfIdField);
            ManagedObject ptfMo = moSet.findMo(
                KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
            report.addMessage(ptfMo.getKey(), null,
                Message.errorOrWarning("msg.noDefaultConfigForPtf", isError(mo))
                    .set("PTF_NAME", (Serializable) ptfMo.get(PortfolioType.NAME)));

        }

        if (hasMoreThanOneDefaultConfig(configMos)) {
            Integer ptfId = mo.get(targetPtfIdField);
            ManagedObject ptfMo = moSet.findMo(
                KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
            report.addMessage(ptfMo.getKey(), null,
                Message.errorOrWarning("msg.tooMuchDefaultConfigForPtf", isError(mo))
                    .set("PTF_NAME", (Serializable) ptfMo.get(PortfolioType.NAME)));

        }
    }

    /**
     * Takes the configuration of the first default link found. It returns true when there is no
     * default link at all, or when another link to that same configuration is explicitly marked
     * not default. A null IS_DEFAULT does not count as not default, because only Boolean.FALSE
     * matches.
     */
    private boolean hasNotCoherentDefaultConfig(List<ManagedObject> configMos) {

        Integer defaultConfigId = getDefaultConfigId(configMos);

        if (defaultConfigId == null) {
            return true;
        }

        for (ManagedObject configMo : configMos) {
            if (defaultConfigId.equals(
                    configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)) &&
                    Boolean.FALSE.equals(configMo.get(ATTRLinkAttrPtfBenchType.IS_DEFAULT))) {
                return true;
            }
        }

        return false;
    }


    private Integer getDefaultConfigId(List<ManagedObject> configMos) {
        for (ManagedObject configMo : configMos) {
            if (Boolean.TRUE.equals(configMo.get(ATTRLinkAttrPtfBenchType.IS_DEFAULT))) {
                return configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
            }
        }
        return null;
    }

    /**
     * Counts distinct configuration ids, so two default links to configuration 5 count once and
     * pass, while defaults on configurations 5 and 6 fail.
     */
    private boolean hasMoreThanOneDefaultConfig(List<ManagedObject> configMos) {
        Set<Integer> configIds = new HashSet<Integer>();
        for (ManagedObject configMo : configMos) {
            if (Boolean.TRUE.equals(configMo.get(ATTRLinkAttrPtfBenchType.IS_DEFAULT))) {
                configIds.add(
                    configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
            }
        }

        return configIds.size() > 1;
    }

    public void setDataManager(CheckDataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * A portfolio whose links appear in the pending changes gets errors; an unchanged one gets
     * warnings only.
     */
    private boolean isError(ManagedObject mo) {
        return dataManager.isModifiedPtf(mo.get(targetPtfIdField));
    }
}
