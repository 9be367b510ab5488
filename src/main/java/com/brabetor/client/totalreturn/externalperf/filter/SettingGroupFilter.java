/*
 * Filters total-return settings by the setting group chosen in a combo box. Choosing a new group
 * runs the selection callback: for a dynamic group it builds `dynamicSettingMoFilter` from the
 * group's filter XML, then it triggers the shared refresh. `acceptSettingMo` is then called for
 * each setting. With no group selected it accepts every setting. A dynamic group defers to the
 * stored filter. A static group checks membership in its member ids, which are queried once per
 * group id and cached. The callback must have built the dynamic filter before `acceptSettingMo` is
 * asked about a dynamic group.
 */
package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.interfaces.totalreturn.operations.TRSettingExpertFilterOperationContext;
import com.brabetor.metamodel.functions.perf.setting.SettingGroupManager;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

class SettingGroupFilter implements ComponentFilter<JMoComboBox> {

   private final JMoComboBox selectionComboBox;
   /**
    * Maps a setting-group id to the setting ids in that group's composition rows; this class only
    * adds entries and never removes them.
    */
   private final Map<Integer, Set<Integer>> settingsByGroup = new HashMap<>();
   private final MoSelectionHandler localSelectionHandler;
   private final MoAccess moAccess;
   private final StandardFilterPanel parentPanel;
   /**
    * Assigned only when a dynamic group is selected; static or null selections leave the previous
    * value in place, but `acceptSettingMo` reads it only for dynamic groups.
    */
   private MoFilter dynamicSettingMoFilter;

   SettingGroupFilter(MoSet moSet, MoDescriptionHandler descriptionHandler, RefreshFunctor refreshFunctor, MoAccess moAccess, StandardFilterPanel parentPanel, boolean isShareSetting) {
      this.moAccess = moAccess;
      this.parentPanel = parentPanel;
      this.localSelectionHandler = new MoSelectionHandler();
      JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, this.localSelectionHandler, descriptionHandler, false);
      // The combo offers every setting group (`MoFilter.ALL`) and routes selections through the
      // local handler, so this filter's selection stays separate from other selection handlers.
      this.selectionComboBox = editorFactory.getSelectionComboBox((Field) SettingGroupType.ID, MoFilter.ALL, true, new SelectionChange.Default(SettingGroupType.INSTANCE, this.localSelectionHandler) {
         public void selected(ManagedObject settingGroupMo) {
            // Captured before the super call so the comparison uses the previously selected group
            // rather than the one being selected now.
            boolean sameSelection = Objects.equals(SettingGroupFilter.this.localSelectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE), settingGroupMo);
            super.selected(settingGroupMo);
            // Reselecting the same group skips rebuilding the dynamic filter and the refresh, so
            // the expert-filter operation is not rerun.
            if (!sameSelection) {
               SettingGroupFilter.this.updateDynamicSettingGroupFilter(settingGroupMo, isShareSetting);
               refreshFunctor.refresh();
            }
         }
      });
      this.selectionComboBox.setName(MoGuiUtils.getFieldFullName(SettingGroupType.INSTANCE));
   }

   public void clear() {
      this.selectionComboBox.setSelectedItem(null);
      this.selectionComboBox.repaint();
   }

   /**
    * Decides per setting using the handler's last selected group, not the combo's current item.
    */
   public boolean acceptSettingMo(ManagedObject settingMo) {
      ManagedObject selectedSettingGroupMo = this.localSelectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
      if (selectedSettingGroupMo == null) {
         return true;
      } else if (SettingGroupManager.isDynamicSettingGroup(selectedSettingGroupMo)) {
         return this.dynamicSettingMoFilter.accept(settingMo);
      } else {
         // Static group: e.g. for group id 7, the first call queries composition rows with
         // `SETTING_GROUP_ID` = 7 and caches their distinct `PERF_SETTING_ID` values; later calls
         // for group 7 reuse that set without a query.
         Integer settingGroupId = (Integer)selectedSettingGroupMo.get((Field) SettingGroupType.ID);
         // static groups: setting ids are loaded once per group and cached
         Set<Integer> settingIds = this.settingsByGroup.computeIfAbsent(settingGroupId, (id) -> {
            MoList settingGroupCompoMos = this.moAccess.startQuery(SettingGroupCompoType.INSTANCE, Constraints.equal((Field) SettingGroupCompoType.SETTING_GROUP_ID, id)).selectAll().execute();
            return MoUtils.getDistinctValues(settingGroupCompoMos, (Field) SettingGroupCompoType.PERF_SETTING_ID);
         });
         // Membership is tested on the setting's `ID` field against the cached id set.
         return settingIds.contains(settingMo.get((Field) TotalReturnSettingType.ID));
      }
   }

   public JMoComboBox getComponent() {
      return this.selectionComboBox;
   }

   public void refresh() {
      this.selectionComboBox.refresh();
   }

   /**
    * Reports enabled only while the combo shows a selected item.
    */
   public boolean isFilterEnabled() {
      return this.selectionComboBox.getSelectedItem() != null;
   }

   public void setEnabledForShareFilter(boolean isEnabled) {
      this.selectionComboBox.setEnabled(isEnabled);
   }

   /**
    * Rebuilds the dynamic filter only for a non-null dynamic group; a null or static group changes
    * nothing here.
    */
   private void updateDynamicSettingGroupFilter(ManagedObject settingGroupMo, boolean isShareSetting) {
      if (settingGroupMo != null) {
         if (SettingGroupManager.isDynamicSettingGroup(settingGroupMo)) {
            String dynamicFilterXml;
            TotalReturnSettingFrameType.TotalReturnSettings settingsType;
            // Share settings read the share XML and the `SHARES` type; all other settings read the
            // other XML and the `BENCHMARK_INDEX` type.
            if (isShareSetting) {
               dynamicFilterXml = (String)settingGroupMo.get((Field) SettingGroupType.DYNAMIC_FILTER_XML_SHARE);
               settingsType = TotalReturnSettingFrameType.TotalReturnSettings.SHARES;
            } else {
               dynamicFilterXml = (String)settingGroupMo.get((Field) SettingGroupType.DYNAMIC_FILTER_XML_OTHER);
               settingsType = TotalReturnSettingFrameType.TotalReturnSettings.BENCHMARK_INDEX;
            }

            // An undefined filter definition skips the operation and falls back to
            // `MoFilter.NONE`.
            if (!SettingGroupManager.DynamicGroup.isDefined(dynamicFilterXml)) {
               this.dynamicSettingMoFilter = MoFilter.NONE;
            } else {
               // The operation receives the XML, the share flag derived from the settings type, an
               // empty `MoList` and an error dialog parented on the panel. The ids it leaves in
               // the context become an `InMoFilter` on the setting `ID`.
               TRSettingExpertFilterOperationContext context = new TRSettingExpertFilterOperationContext(dynamicFilterXml, settingsType.isForShare(), new MoList(), new MoOperationErrorCallbackDialog(this.parentPanel));
               this.moAccess.runOperation(context);
               this.dynamicSettingMoFilter = new InMoFilter((Field) TotalReturnSettingType.ID, context.getFilteredSettingIds());
            }
         }
      }
   }
}
