/*
 * Edits one portfolio/benchmark configuration release picked in a selection handler. It shows an
 * EditConfigurationReleasePanel in an OK/Cancel dialog and, on OK, writes the chosen benchmark,
 * end date and begin date back to the shared MoSet. Releases of the same portfolio and
 * configuration form a chain in which one release's end date equals the next one's begin date, so
 * changing a date also moves the neighbouring release's boundary and may delete neighbours. The
 * begin date is part of the key, so moving it deletes the record and recreates it under a new key.
 * Afterwards the aggregated configuration objects for that portfolio and configuration are deleted
 * and rebuilt from the updated releases.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.ConfigurationAggregator;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Swing action bound to ATTRLinkAttrPtfBenchType selections: it needs a selected release both to
 * be enabled and to do anything.
 */
public class EditConfigurationReleaseAction extends MoAction {
    private final MoDescriptionHandler descriptionHandler;
    private final Component parent;
    /**
     * Shared set that receives every edit, deletion and rebuilt aggregate; the dialog edits its
     * own local set, so this one changes only after OK.
     */
    private final MoSet moSet;

    public EditConfigurationReleaseAction(final MoSet moSet, final MoSelectionHandler selectionHandler,
            final MoDescriptionHandler descriptionHandler, final Component parent, final boolean isRightReadOnly) {
        // Read-only rights give Access.NONE, otherwise Access.FULL.
        super(ATTRLinkAttrPtfBenchType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.descriptionHandler = descriptionHandler;
        this.parent = parent;
        this.moSet = moSet;
        putValue(NAME, ATRResource.getString("configuration.assignment.editCurrentConfigRelease"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("configuration.assignment.descEditCurrentConfigRelease"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        // Enabled state follows the selection: the action is on only while a release is selected,
        // the same test specificallyEnabled applies.
        selectionHandler.addListener(ATTRLinkAttrPtfBenchType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {
                setEnabled(mo != null);
            }
        });
    }

    @Override
    public void actionPerformed() {
        // Without a selected release there is nothing to edit.
        final ManagedObject configMo = selectionHandler.getLastSelectedMo(ATTRLinkAttrPtfBenchType.INSTANCE);
        if (configMo == null) {
            return;
        }
        // Portfolio and configuration ids are read before any key changes and later scope the
        // aggregate rebuild.
        final Integer portfConfigId = configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
        final Integer portfId = configMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
        final EditConfigurationReleasePanel editConfigurationReleasePanel = new EditConfigurationReleasePanel(moSet,
                descriptionHandler, ATRResource.getString("configuration.assignment.editCurrentConfigRelease"),
                configMo);
        final JOptionPane opt = new JOptionPane(editConfigurationReleasePanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        final JDialog dialog = opt.createDialog(parent,
                ATRResource.getString("configuration.assignment.editCurrentConfigRelease"));
        dialog.setVisible(true);
        // OK_OPTION is 0; Cancel yields a different value and closing the window does not give 0,
        // so in those cases the data stays untouched.
        if (!new Integer(0).equals(opt.getValue())) {
            return;
        }

        // The benchmark is written unconditionally and before the dates, so the snapshot taken in
        // moveBeginDate carries it to the new key.
        final Integer benchId = editConfigurationReleasePanel.getSelectedBenchId();
        moSet.update(configMo.getKey(), ATTRLinkAttrPtfBenchType.BENCH_ID, benchId);

        // End date is handled before begin date: updateEndDate writes to the current key, which
        // exists only until moveBeginDate deletes it and recreates the release under the new begin
        // date.
        final Date endDate = editConfigurationReleasePanel.getSelectedEndDate();
        if (!DateUtils.equals(endDate, configMo.get(ATTRLinkAttrPtfBenchType.END_DATE))) {
            updateEndDate(configMo, endDate);
        }

        final Date beginDate = editConfigurationReleasePanel.getSelectedBeginDate();
        if (!DateUtils.equals(beginDate, configMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE))) {
            updateBeginDate(configMo, beginDate);
        }

        // Runs even when nothing changed, so aggregates are rebuilt after every OK.
        updateAggregatedConfigMos(configMo, portfConfigId, portfId);
    }

    /**
     * Releases are collected, sorted by begin date, before the old aggregates are deleted; the old
     * aggregates are all removed before new ones are added, so stale aggregates never sit beside
     * rebuilt ones.
     */
    private void updateAggregatedConfigMos(final ManagedObject configMo, final Integer portfConfigId,
            final Integer portfId) {

        final List<ManagedObject> configMos = getAllConfigMosAssociatedToConfigMo(configMo);

        deleteOldAggregatedMos(portfConfigId, portfId);

        updateAggregatedConfigMos(createConfigMoSet(configMos));
    }

    private void deleteOldAggregatedMos(final Integer portfConfigId, final Integer portfId) {
        final List<ManagedObject> aggregatedConfigMos = moSet.getAll(AggregatedConfigurationType.INSTANCE,
                new AndFilter(new MoFieldFilter(AggregatedConfigurationType.PORTF_CONFIG_ID, portfConfigId),
                        new MoFieldFilter(AggregatedConfigurationType.ATPTF_ID, portfId)));
        for (final ManagedObject aggregatedConfigMo : aggregatedConfigMos) {
            moSet.delete(aggregatedConfigMo.getKey());
        }
    }

    /**
     * Runs ConfigurationAggregator in a fresh, empty MoSet with the same locale, so the aggregated
     * objects returned are only those it produced from the given releases, fed in begin-date order
     * and finished with complete().
     */
    private List<ManagedObject> createConfigMoSet(final List<ManagedObject> configMos) {
        final MoSet configMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
        final ConfigurationAggregator configurationAggregator = ConfigurationAggregator.initialise(configMoSet);
        for (final ManagedObject localConfigMo : configMos) {
            configurationAggregator.process(localConfigMo);
        }
        configurationAggregator.complete();
        return configMoSet.getAll(AggregatedConfigurationType.INSTANCE);
    }

    /**
     * Copies each aggregate into the shared set: create under the same key, then copy every
     * non-key field, because the key fields come from the key passed to create.
     */
    private void updateAggregatedConfigMos(final List<ManagedObject> aggregatedConfigMos) {
        for (final ManagedObject aggregatedConfigMo : aggregatedConfigMos) {
            moSet.create(aggregatedConfigMo.getKey());
            final List<Field> fieldsWithoutKeyFields = aggregatedConfigMo.getObjectType().getFieldsWithoutKeyFields();
            for (final Field field : fieldsWithoutKeyFields) {
                moSet.update(aggregatedConfigMo.getKey(), field, aggregatedConfigMo.get(field));
            }
        }
    }

    /**
     * Matches releases with the same portfolio and configuration ids as the selected release's
     * key; sorting by BEGIN_DATE sets the order in which the aggregator sees them.
     */
    private List<ManagedObject> getAllConfigMosAssociatedToConfigMo(final ManagedObject configMo) {
        final List<ManagedObject> configMos = moSet
                .getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                        new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configMo.getKey()
                                .getValue(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)), new MoFieldFilter(
                                ATTRLinkAttrPtfBenchType.ATPTF_ID, configMo.getKey().getValue(
                                        ATTRLinkAttrPtfBenchType.ATPTF_ID))));
        Collections.sort(configMos, new MoFieldComparator(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
        return configMos;
    }

    /**
     * The successor is looked up before the end date is written, because getNextConfigMo matches a
     * release whose begin date equals this release's current end date; e.g. with A ending Feb 1
     * and B beginning Feb 1, B is found through Feb 1, a link the write would remove.
     */
    private void updateEndDate(final ManagedObject configMo, final Date endDate) {
        final ManagedObject nextConfigMo = getNextConfigMo(configMo);
        moSet.update(configMo.getKey(), ATTRLinkAttrPtfBenchType.END_DATE, endDate);
        if (nextConfigMo == null) {
            return;
        }
        moveNextBeginDate(nextConfigMo, endDate);
    }

    /**
     * Walks forward along the chain: when the next release has an end date and the new end date is
     * on or before it, that release is deleted and the check repeats on its own successor;
     * otherwise, including a release with no end date, its begin date is moved to the new end
     * date, which rekeys it.
     */
    private void moveNextBeginDate(final ManagedObject configMo, final Date endDate) {
        if (configMo.get(ATTRLinkAttrPtfBenchType.END_DATE) != null
                && DateUtils.compare(endDate, configMo.get(ATTRLinkAttrPtfBenchType.END_DATE)) <= 0) {
            // Successor is fetched before the delete so the chain can still be followed from this
            // release.
            final ManagedObject nextConfigMo = getNextConfigMo(configMo);
            moSet.delete(configMo.getKey());
            if (nextConfigMo == null) {
                return;
            }
            moveNextBeginDate(nextConfigMo, endDate);
        } else {
            moveBeginDate(configMo, endDate);
        }
    }

    /**
     * Finds a release of the same portfolio and configuration whose begin date equals this one's
     * end date; if several match, the first returned by getAll is used, and null means there is
     * none.
     */
    private ManagedObject getNextConfigMo(final ManagedObject configMo) {
        final List<ManagedObject> nextConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFilter() {
            @Override
            public boolean accept(final ManagedObject nextConfigMo) {
                if (!configMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID).equals(nextConfigMo
                        .get(ATTRLinkAttrPtfBenchType.ATPTF_ID))) {
                    return false;
                }
                if (!configMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).equals(nextConfigMo
                        .get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID))) {
                    return false;
                }
                return DateUtils.equals(configMo.get(ATTRLinkAttrPtfBenchType.END_DATE),
                        nextConfigMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE));
            }
        });
        if (nextConfigMos.isEmpty()) {
            return null;
        }
        return nextConfigMos.get(0);
    }

    /**
     * Rekeys the release first, then adjusts predecessors using the returned snapshot, whose begin
     * date is still the old one that a predecessor's end date matches.
     */
    private void updateBeginDate(final ManagedObject configMo, final Date beginDate) {
        final ManagedObject oldConfigMo = moveBeginDate(configMo, beginDate);
        movePreviousEndDate(oldConfigMo, beginDate);
    }

    /**
     * Begin date is a key field, so the release cannot simply be updated: it is re-read from the
     * set (so it includes the bench id and end date already written), the old key is deleted, and
     * its non-key fields are copied to a key with the new begin date. The snapshot is returned for
     * movePreviousEndDate.
     */
    private ManagedObject moveBeginDate(final ManagedObject configMo, final Date beginDate) {
        final ManagedObject oldConfigMo = moSet.findMo(configMo.getKey()).cloneBuilder().getMo();
        moSet.delete(configMo.getKey());

        final Key configKey = getUpdatedConfigKey(beginDate, oldConfigMo);
        createNewUpdatedMo(configKey, oldConfigMo);
        return oldConfigMo;
    }

    /**
     * Walks backward: if the new begin date is on or after the predecessor's begin date, the
     * predecessor's own predecessor is handled first and then the predecessor is deleted;
     * otherwise the predecessor's end date is set to the new begin date. Stops when no predecessor
     * is found.
     */
    private void movePreviousEndDate(final ManagedObject oldConfigMo, final Date beginDate) {
        final ManagedObject previousConfigMo = getPreviousConfigMo(oldConfigMo);
        if (previousConfigMo == null) {
            return;
        }
        final Date previousBeginDate = previousConfigMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
        if (DateUtils.compare(beginDate, previousBeginDate) >= 0) {
            movePreviousEndDate(previousConfigMo, beginDate);
            moSet.delete(previousConfigMo.getKey());
        } else {
            moSet.update(previousConfigMo.getKey(), ATTRLinkAttrPtfBenchType.END_DATE, beginDate);
        }
    }

    /**
     * A release already stored under the target key (same portfolio, configuration and begin date)
     * is deleted first so create does not collide; the moved release replaces it.
     */
    private void createNewUpdatedMo(final Key configKey, final ManagedObject oldConfigMo) {
        deleteConfigMoIfAlreadyExists(configKey);
        moSet.create(configKey);
        final List<Field> fieldsWithoutKeyFields = ATTRLinkAttrPtfBenchType.INSTANCE.getFieldsWithoutKeyFields();
        for (final Field field : fieldsWithoutKeyFields) {
            moSet.update(configKey, field, oldConfigMo.get(field));
        }
    }

    private void deleteConfigMoIfAlreadyExists(final Key configKey) {
        if (moSet.findMo(configKey) == null) {
            return;
        }
        moSet.delete(configKey);
    }

    /**
     * Counterpart of getNextConfigMo: matches a release whose end date equals the given release's
     * begin date, within the same portfolio and configuration; null when none.
     */
    private ManagedObject getPreviousConfigMo(final ManagedObject oldConfigMo) {
        final List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFilter() {
            @Override
            public boolean accept(final ManagedObject configMo) {
                if (configMo == null) {
                    return false;
                }
                if (!oldConfigMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID).equals(configMo
                        .get(ATTRLinkAttrPtfBenchType.ATPTF_ID))) {
                    return false;
                }
                if (!oldConfigMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).equals(configMo
                        .get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID))) {
                    return false;
                }
                return oldConfigMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE).equals(configMo
                        .get(ATTRLinkAttrPtfBenchType.END_DATE));
            }
        });
        if (configMos.isEmpty()) {
            return null;
        }
        return configMos.get(0);
    }

    /**
     * Full release key: the begin date from the caller, the portfolio and configuration ids from
     * the snapshot.
     */
    private Key getUpdatedConfigKey(final Date beginDate, final ManagedObject oldConfigMo) {
        return KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE).set(ATTRLinkAttrPtfBenchType.BEGIN_DATE, beginDate)
                .set(ATTRLinkAttrPtfBenchType.ATPTF_ID,
                        oldConfigMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID))
                .set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
                        oldConfigMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)).getKey();
    }

    /**
     * Enabled only while a release is selected, the same test the selection listener applies.
     */
    @Override
    protected boolean specificallyEnabled() {
        final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(ATTRLinkAttrPtfBenchType.INSTANCE);
        return lastSelectedMo != null;
    }
}
