/*
 * Refresh action tied to portfolio selection. It limits a configuration combo to the
 * configurations linked to the last selected portfolio and then selects that portfolio's default
 * configuration. When a flag MO is given, only configurations whose flag field is true are kept.
 * Each portfolio's configuration ids and default id are cached in two maps for the life of the
 * action: the first call for a portfolio queries the database, and later calls reuse the cache.
 */
package com.brabetor.client.datamgt.portfolio.holding;

import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TConfigurationFlagType;
import com.brabetor.resources.IconsResource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterConfigMoAction extends MoAction {

    private final ManagedObject flagMo;

    private final MoAccess moAccess;
    private final FlagConfigComboMoFilter filter;
    private final JMoComboBox configCombo;
    private final boolean isSpecificallyEnabled;

    private final MoSet moSet;

    // Per-portfolio caches filled from the database on first selection
    private final Map<Integer, Set<Integer>> configIdsByPortfId = new HashMap<>();
    /**
     * Filled only while the database is read: a portfolio with no row flagged IS_DEFAULT gets no
     * entry here, and if several rows are flagged, the last one read wins.
     */
    private final Map<Integer, Integer> defaultConfigIdByPortfId = new HashMap<>();

    public FilterConfigMoAction(ManagedObject flagMo, MoSelectionHandler selectionHandler, FlagConfigComboMoFilter filter, JMoComboBox configCombo,
            MoSet moSet, MoAccess moAccess, boolean isSpecificallyEnabled) {
        // The action is bound to the portfolio type with full access rights.
        super(PortfolioType.INSTANCE, selectionHandler, Access.FULL);
        this.flagMo = flagMo;
        this.moAccess = moAccess;
        this.filter = filter;
        this.configCombo = configCombo;
        this.isSpecificallyEnabled = isSpecificallyEnabled;
        this.moSet = moSet;
        putValue(SMALL_ICON, IconsResource.getImageIcon("refresh.icon"));
    }

    protected boolean specificallyEnabled() {
        return isSpecificallyEnabled;
    }

    @Override
    public void actionPerformed() {
        ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        // With no portfolio selected, the filter is reset with null and the combo is refreshed,
        // but no item is selected.
        if (portfMo == null) {
            filter.reset(null);
            refreshCombo();
            return;
        }
        Integer portfId = portfMo.get(PortfolioType.ID);
        Set<Integer> configIds = configIdsByPortfId.get(portfId);
        // An empty set is cached as well, so a portfolio with no linked configurations is not
        // queried again, because the map then returns an empty set rather than null.
        if (configIds == null) {
            configIds = getConfigIdsFromDatabase(portfId);
        }
        filter.reset(configIds);
        // The model is updated after the filter reset so that its refresh already sees the new set
        // of ids; only then is the default selected.
        refreshCombo();
        configCombo.setSelectedItem(getDefaultConfig(portfId));
    }

    private Object getDefaultConfig(Integer portfId) {
        Integer portfConfigId = defaultConfigIdByPortfId.get(portfId);
        // The default is looked up in the MoSet given at construction, so the configuration must
        // be present there to be selected.
        return moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, portfConfigId));
    }

    private void refreshCombo() {
        MoSelectionComboModel configComboModel = (MoSelectionComboModel) configCombo.getModel();
        configComboModel.update();
    }

    private Set<Integer> getConfigIdsFromDatabase(Integer portfId) {
        List<ManagedObject> configMos = moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, getConfigConstraint(portfId))
                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).select(ATTRLinkAttrPtfBenchType.IS_DEFAULT).execute();

        Set<Integer> configIds = new HashSet<>();
        for (ManagedObject configMo : configMos) {
            Integer configId = configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
            configIds.add(configId);

            // Boolean.TRUE.equals treats a null IS_DEFAULT as not default.
            if (Boolean.TRUE.equals(configMo.get(ATTRLinkAttrPtfBenchType.IS_DEFAULT))) {
                defaultConfigIdByPortfId.put(portfId, configId);
            }
        }
        configIdsByPortfId.put(portfId, configIds);
        return configIds;
    }

    private Constraint getConfigConstraint(Integer portfId) {
        // Without a flag, every configuration linked to the portfolio qualifies; with a flag, the
        // flag's boolean config field must also be true.
        if (flagMo == null) {
            return Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId);
        } else {
            BooleanField configField = TConfigurationFlagType.getConfigField(flagMo);
            return Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId), Constraints.equal(configField, true));
        }
    }
}
