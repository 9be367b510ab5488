/*
 * Shows a table of configuration flags with a checkbox column and keeps each flag's on/off state
 * for one configuration object. The constructor reads the current value of every flag field from
 * configMo into flagFieldsByValue. The table's containment column reads and flips those values
 * through FlagMoContainer. Nothing is written back until a caller passes a MoSet to applyChanges,
 * which writes every tracked flag value against configMo's key. Closing the panel without calling
 * applyChanges leaves configMo unchanged.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated.AggregatedConfigurationType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;
import com.brabetor.metamodel.typology.internaltypology.TConfigurationFlagType;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class ConfigurationFlagsAssignPanel extends JPanel {

  private final MoSelectionHandler moSelectionHandler;
  private final boolean isReadRightOnly;
  private final ManagedObject configMo;
  private final MoAccess moAccess;
  private MoSet localMoSet;
  /**
   * Maps each flag's BooleanField on the configuration type to its pending value. It is the only
   * place edits live before applyChanges, and both the table callbacks and the public methods read
   * it.
   */
  private final Map<BooleanField, Boolean> flagFieldsByValue = new HashMap<>();

  public ConfigurationFlagsAssignPanel(ManagedObject configMo, MoAccess moAccess,
      boolean isRightReadOnly) {
    this.configMo = configMo;
    this.moAccess = moAccess;
    this.moSelectionHandler = new MoSelectionHandler();
    this.isReadRightOnly = isRightReadOnly;

    // Seeds the map from the configuration object, one entry per initial flag object. A flag the
    // configuration has no value for is stored as null, which the table shows as unchecked.
    for (ManagedObject flagMo : TConfigurationFlagType.INSTANCE
        .getInitialMos()) {
      Boolean flagValue = configMo.get(
          AggregatedConfigurationType.getConfigField(flagMo));
      flagFieldsByValue.put(
          AggregatedConfigurationType.getConfigField(flagMo), flagValue);
    }

    // loadData must run before createLayout because the table is built on localMoSet.
    loadData();
    createLayout();
  }

  /**
   * Writes all tracked flags, changed or not, into the caller's set under configMo's key. For
   * example, with two flags where one was unticked, both fields are updated, one to FALSE and one
   * to its unchanged value.
   */
  public void applyChanges(MoSet moSet) {
    for (BooleanField booleanField : flagFieldsByValue.keySet()) {
      moSet.update(configMo.getKey(), booleanField,
          flagFieldsByValue.get(booleanField));
    }
  }

  /**
   * A null value in the map counts as unselected, so flag fields without a value are skipped.
   */
  public boolean isAtLeastOneConfigSelected() {
    for (Boolean flagValue : flagFieldsByValue.values()) {
      if (Boolean.TRUE.equals(flagValue)) {
        return true;
      }
    }
    return false;
  }

  private void loadData() {
    // Builds a set holding only the flag objects, in the access object's locale, so the table has
    // its rows without touching configMo's set.
    localMoSet = MoSetBuilder.init(moAccess.getLocale())
        .addAll(TConfigurationFlagType.INSTANCE.getInitialMos()).getMoSet();
  }

  /**
   * Builds a two-column table: an unlabelled checkbox column backed by FlagMoContainer and a code
   * column rendered through the typology stringifier. isReadRightOnly is passed to the builder, so
   * it decides whether the checkboxes can be edited.
   */
  void createLayout() {
    // @formatter:off
    final JMoTable configurationFlagsTable = JMoTableBuilder.init(
            TConfigurationFlagType.INSTANCE, localMoSet, moSelectionHandler,
            moAccess.getDescriptionHandler(), MoStatusProvider.NULL,
            isReadRightOnly)
        .addContainmentColumn("", createMoContainer())
        .addColumn(moAccess.getDescriptionHandler()
                .getName(
                    TConfigurationFlagType.EXT_CODE),
            new MoTInternalTypologyStringifier(),
            TConfigurationFlagType.ID)
        .setDefaultSorted()
        .getTable();
    // @formatter:on
    TableUtils.resizeColumns(configurationFlagsTable, 200);
    setLayout(new BorderLayout());
    add(configurationFlagsTable);
  }

  private MoContainer createMoContainer() {
    return new FlagMoContainer();
  }

  /**
   * Connects the checkbox column to flagFieldsByValue. A box is checked when contains returns
   * true, and ticking or unticking it calls add or remove. Every row is shown and enabled.
   */
  private class FlagMoContainer implements MoContainer {

    @Override
    public boolean isDisplayed(ManagedObject flagMo) {
      return true;
    }

    @Override
    public boolean contains(ManagedObject flagMo) {
      // The null guard comes before getConfigField, which would otherwise dereference a null
      // object. A stored null or FALSE both read as unchecked.
      return flagMo != null && Boolean.TRUE.equals(flagFieldsByValue.get(
          AggregatedConfigurationType.getConfigField(flagMo)));
    }

    @Override
    public void add(ManagedObject flagMo) {
      BooleanField configField = AggregatedConfigurationType
          .getConfigField(flagMo);
      flagFieldsByValue.put(configField, Boolean.TRUE);
    }

    @Override
    public void remove(ManagedObject flagMo) {
      BooleanField configField = AggregatedConfigurationType
          .getConfigField(flagMo);
      flagFieldsByValue.put(configField, Boolean.FALSE);
    }

    @Override
    public List<ManagedObject> getMos() {
      return Collections.emptyList();
    }

    @Override
    public boolean isEnabled(ManagedObject mo) {
      return true;
    }
  }
}
