/*
 * Builds each control of the settings filter panel and registers its filter in one shared
 * `SettingFilterGroup`. Most create methods build a `ComponentFilter` from the builder's `MoSet`,
 * refresh functor and, where needed, the `MoAccess` description handler. Each then adds the filter
 * to the group and returns only its Swing component for layout. Callers lay out the returned
 * components and obtain the group through `getSettingFilterGroup`, so one group holds every filter
 * this builder created.
 */
package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.combo.JMoComboBox;

import javax.swing.JComboBox;
import javax.swing.JTextField;

class SettingsFilterBuilder {
   /**
    * Owned by this builder and filled by every create method; calling a create method twice
    * registers two filters.
    */
   private final SettingFilterGroup settingFilterGroup = new SettingFilterGroup();
   private final MoSet moSet;
   private final MoAccess moAccess;
   private final RefreshFunctor refreshFunctor;

   SettingsFilterBuilder(MoSet moSet, MoAccess moAccess, RefreshFunctor refreshFunctor) {
      this.moSet = moSet;
      this.moAccess = moAccess;
      this.refreshFunctor = refreshFunctor;
   }

   SettingFilterGroup getSettingFilterGroup() {
      return this.settingFilterGroup;
   }

   /**
    * Unlike the other create methods, it returns the filter object itself rather than just its
    * component.
    */
   ReferenceFilter createReferencePanel(TotalReturnSettingFrameType.TotalReturnSettings settingsType, FilteredObjectType filteredObjectType) {
      ReferenceFilter filter = new ReferenceFilter(this.moSet, this.moAccess.getDescriptionHandler(), this.refreshFunctor, settingsType, filteredObjectType);
      this.settingFilterGroup.add(filter);
      return filter;
   }

   /**
    * This overload passes `true` and no `MoFilter`; the overload below passes an explicit
    * `MoFilter` and `false`.
    */
   JMoComboBox createSettingCharacCombo(LinkField settingField) {
      ComponentFilter<JMoComboBox> filter = new SettingCharacFilter(settingField, this.moSet, this.moAccess.getDescriptionHandler(), this.refreshFunctor, true);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   /**
    * `SettingGroupFilter` also takes the `MoAccess` itself, because it runs queries and
    * operations. It takes the parent panel as well, which it uses as the owner of its error
    * dialog.
    */
   JMoComboBox createSettingGroupCombo(boolean isShareSetting, StandardFilterPanel parent) {
      ComponentFilter<JMoComboBox> filter = new SettingGroupFilter(this.moSet, this.moAccess.getDescriptionHandler(), this.refreshFunctor, this.moAccess, parent, isShareSetting);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   JMoComboBox createSettingCharacCombo(LinkField settingField, MoFilter moFilter) {
      ComponentFilter<JMoComboBox> filter = new SettingCharacFilter(settingField, this.moSet, this.moAccess.getDescriptionHandler(), this.refreshFunctor, moFilter, false);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   /**
    * Built the same way as `createSettingCharacCombo` with a `MoFilter`, but the filter is also
    * registered as the group's currency filter.
    */
   JMoComboBox createTargetCurrencyCombo(LinkField settingField, MoFilter moFilter) {
      ComponentFilter<JMoComboBox> filter = new SettingCharacFilter(settingField, this.moSet, this.moAccess.getDescriptionHandler(), this.refreshFunctor, moFilter, false);
      this.settingFilterGroup.add(filter);
      this.settingFilterGroup.setCurrencyFilter(filter);
      return filter.getComponent();
   }

   /**
    * The boolean filter uses a plain `JComboBox` and needs only the field and the refresh functor,
    * not the `MoSet` or description handler.
    */
   JComboBox createSettingCharacBooleanCombo(BooleanField settingField) {
      ComponentFilter<JComboBox> filter = new SettingCharacBooleanFilter(settingField, this.refreshFunctor);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   /**
    * The four currency combos differ only in which nested `CurrencyFilter` class is created:
    * `Share`, `Portfolio`, `Benchmark` or `Index`.
    */
   JMoComboBox createShareCurrencyCombo() {
      ComponentFilter<JMoComboBox> filter = new CurrencyFilter.Share(this.moSet, this.moAccess.getDescriptionHandler(), this.refreshFunctor);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   JMoComboBox createPortfCurrencyCombo() {
      ComponentFilter<JMoComboBox> filter = new CurrencyFilter.Portfolio(this.moSet, this.moAccess.getDescriptionHandler(), this.refreshFunctor);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   JMoComboBox createBenchCurrencyCombo() {
      ComponentFilter<JMoComboBox> filter = new CurrencyFilter.Benchmark(this.moSet, this.moAccess.getDescriptionHandler(), this.refreshFunctor);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   JMoComboBox createIndexCurrencyCombo() {
      ComponentFilter<JMoComboBox> filter = new CurrencyFilter.Index(this.moSet, this.moAccess.getDescriptionHandler(), this.refreshFunctor);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   /**
    * Text-field filters take the string field, the `MoSet` and the refresh functor, but no
    * description handler. The four variants differ only in the nested `TextFieldFilter` class.
    */
   JTextField createPortfTextField(StringField stringField) {
      ComponentFilter<JTextField> filter = new TextFieldFilter.Portfolio(stringField, this.moSet, this.refreshFunctor);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   JTextField createBenchTextField(StringField stringField) {
      ComponentFilter<JTextField> filter = new TextFieldFilter.Benchmark(stringField, this.moSet, this.refreshFunctor);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   JTextField createIndexTextField(StringField stringField) {
      ComponentFilter<JTextField> filter = new TextFieldFilter.Index(stringField, this.moSet, this.refreshFunctor);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }

   JTextField createShareTextField(StringField stringField) {
      ComponentFilter<JTextField> filter = new TextFieldFilter.Share(stringField, this.moSet, this.refreshFunctor);
      this.settingFilterGroup.add(filter);
      return filter.getComponent();
   }
}
