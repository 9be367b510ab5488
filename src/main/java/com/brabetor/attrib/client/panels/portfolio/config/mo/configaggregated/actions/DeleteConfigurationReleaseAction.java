/*
 * Deletes the most recent release of each selected aggregated configuration and rebuilds the
 * aggregated row from the release before it. The selection listener enables the action for a
 * single row only when more than one release link matches that row's portfolio and configuration.
 * For multiple rows it enables the action whenever the array is non-null. On action, each selected
 * row is processed in turn. Release links are read from the shared MoSet, sorted by BEGIN_DATE,
 * and the last one is removed. Then the new last link's END_DATE is cleared and a replacement
 * aggregated row is created from it.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.actions;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.resources.IconsResource;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.Action;

/**
 * Menu or toolbar action over AggregatedConfigurationType rows; every read, delete, create and
 * update goes through the MoSet passed in.
 */
public class DeleteConfigurationReleaseAction extends MoAction {

  /**
   * Holds both the aggregated rows and the ATTRLinkAttrPtfBenchType release links that this action
   * edits.
   */
  private final MoSet moSet;

  public DeleteConfigurationReleaseAction (final MoSet moSet, final MoSelectionHandler selectionHandler,
                                           final boolean isRightReadOnly) {
    // A read-only right gives Access.NONE, so the action is meant to stay unusable for such users;
    // otherwise it gets full access.
    super(AggregatedConfigurationType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
    this.putValue(Action.NAME, ATRResource.getString("configuration.assignment.deleteRelease"));
    this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("configuration.assignment.deleteRelease"));
    this.putValue(Action.LONG_DESCRIPTION, ATRResource.getString("configuration.assignment.descDeleteRelease"));
    this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete-release"));
    this.moSet = moSet;

    selectionHandler.addListener(AggregatedConfigurationType.INSTANCE, new MoSelectionListener() {
      public void moSelected (final ManagedObject mo) {
        // Clearing the selection disables the action so it cannot run on nothing.
        if (mo == null) {
          setEnabled(false);
          return;
        }
        // Release links belong to an aggregated row when both ATPTF_ID and PORTF_CONFIG_ID match;
        // the same filter is built again in deleteLastRelease.
        final List<ManagedObject> configMos =
            moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(new MoFilter[]{new MoFieldFilter(
                ATTRLinkAttrPtfBenchType.ATPTF_ID, mo.get(AggregatedConfigurationType.ATPTF_ID)), new MoFieldFilter(
                ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, mo.get(AggregatedConfigurationType.PORTF_CONFIG_ID))}));
        // A single row with one release stays disabled: for example, 1 matching link gives false
        // and 2 give true.
        setEnabled(configMos.size() > 1);
      }

      public void mosSelected (final ManagedObject[] mos) {
        // Multiple selection skips the release count check, so rows with a single release can
        // still reach deleteLastRelease.
        setEnabled(mos != null);
      }
    });
  }

  public void actionPerformed () {
    final ManagedObject[] aggregatedConfigMos = this.selectionHandler.getLastSelectedMos(AggregatedConfigurationType.INSTANCE);
    // Nothing selected for the type means nothing to delete.
    if (aggregatedConfigMos == null)
      return;
    for (final ManagedObject aggregatedConfigMo : aggregatedConfigMos) {
      deleteLastRelease(aggregatedConfigMo);
    }
  }

  /**
   * Removes the aggregated row and its last release link, then, if releases remain, reopens the
   * previous link and creates a new aggregated row for it.
   */
  private void deleteLastRelease (final ManagedObject aggregatedConfigMo) {
    final List<ManagedObject> configMos =
        this.moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(new MoFilter[]{new MoFieldFilter(
            ATTRLinkAttrPtfBenchType.ATPTF_ID, aggregatedConfigMo.get(AggregatedConfigurationType.ATPTF_ID)),
            new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, aggregatedConfigMo
                .get(AggregatedConfigurationType.PORTF_CONFIG_ID))}));
    // With no matching links, even the aggregated row is left untouched.
    if (configMos.isEmpty())
      return;
    // After sorting on BEGIN_DATE, the element at the end of the list is the one treated as the
    // last release.
    Collections.sort(configMos, new MoFieldComparator(ATTRLinkAttrPtfBenchType.BEGIN_DATE));

    // The old aggregated row is deleted first; its field values are still read from the
    // aggregatedConfigMo reference in createNewAggregatedConfig.
    this.moSet.delete(aggregatedConfigMo.getKey());
    final ManagedObject configToDelete = configMos.get(configMos.size() - 1);
    this.moSet.delete(configToDelete.getKey());
    // With only one link there is no earlier release to promote, so no replacement row is made.
    if (configMos.size() > 1) {
      final ManagedObject configToUpdate = updateNewLastRelease(configMos);
      final Key newAggregatedConfig = createNewAggregatedConfig(configToUpdate, aggregatedConfigMo);
      // The size was taken before the deletion, so 2 here means one release is left; that row is
      // then marked unreleased. With 3 links, 2 remain and IS_RELEASED keeps the value copied from
      // the old row.
      if (configMos.size() == 2)
        this.moSet.update(newAggregatedConfig, AggregatedConfigurationType.IS_RELEASED, Boolean.FALSE);
    }
  }

  /**
   * Needs at least two sorted links; the second to last becomes the new last release, and clearing
   * END_DATE leaves it open-ended.
   */
  private ManagedObject updateNewLastRelease (final List configMos) {
    final ManagedObject configToUpdate = (ManagedObject) configMos.get(configMos.size() - 2);
    this.moSet.update(configToUpdate.getKey(), ATTRLinkAttrPtfBenchType.END_DATE, null);
    return configToUpdate;
  }

  /**
   * Builds the replacement aggregated key from the promoted link's portfolio, configuration and
   * BEGIN_DATE, so the new row starts at that release's date.
   */
  private Key createNewAggregatedConfig (final ManagedObject configToUpdate, final ManagedObject aggregatedConfigMo) {
    final Key keyToCreate =
        KeyBuilder
            .init(AggregatedConfigurationType.INSTANCE)
            .set(AggregatedConfigurationType.ATPTF_ID, configToUpdate.get(ATTRLinkAttrPtfBenchType.ATPTF_ID))
            .set(AggregatedConfigurationType.PORTF_CONFIG_ID,
                configToUpdate.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID))
            .set(AggregatedConfigurationType.BEGIN_DATE, configToUpdate.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE))
            .getKey();

    this.moSet.create(keyToCreate);

    // BENCH_ID is captured from the link before the copy loop below would set the old row's value.
    final Integer benchId = configToUpdate.get(ATTRLinkAttrPtfBenchType.BENCH_ID);

    // Copies every non-key field of the deleted aggregated row onto the new one.
    for (final Field field : aggregatedConfigMo.getObjectType().getFieldsWithoutKeyFields())
      this.moSet.update(keyToCreate, field, aggregatedConfigMo.get(field));

    // Written after the loop so the promoted release's bench replaces the copied one.
    this.moSet.update(keyToCreate, AggregatedConfigurationType.BENCH_ID, benchId);
    return keyToCreate;
  }

  @Override
  protected boolean specificallyEnabled () {
    final ManagedObject[] lastSelectedMos = this.selectionHandler.getLastSelectedMos(AggregatedConfigurationType.INSTANCE);
    return lastSelectedMos != null && lastSelectedMos.length != 0;
  }
}
