/*
 * Static factory for this package's return-setting parts: the add and delete actions, the
 * associations action and the two confirmation panels. Each method only forwards its arguments to
 * a constructor or factory and caches nothing, so every call returns a new instance. DeleteAction
 * obtains its composite list panel through getGroupPanel.
 */
package com.brabetor.client.composites.gips.settings.returnsetting;

import com.brabetor.client.actions.composite.CompositeReturnSettingsAssociationsAction;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.table.JMoTable;

import java.awt.Component;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

class ComponentProvider
{
  static AbstractAction getAddAction(final MoSet moSet, final MoAccess moAccess, final JMoTable table, final boolean isRightReadOnly)
  {
    return new AddAction(moSet, moAccess, table, isRightReadOnly);
  }

  static AbstractAction getDeleteAction(final Component parent, final JMoTable table, final MoPanelContext panelContext)
  {
    return new DeleteAction(parent, table, panelContext);
  }

  static AbstractAction getAssociationsAction(final MoAccess moAccess, final CompositeReturnSettingsAssociationsAction.SettingFunctor settingFunctor)
  {
    // Unlike the other methods, this one builds no class of this package and delegates to the
    // createOnSetting factory of CompositeReturnSettingsAssociationsAction.
    return CompositeReturnSettingsAssociationsAction.createOnSetting(moAccess, settingFunctor);
  }

  static JPanel getGroupPanel(final MoList compositeMos, final MoDescriptionHandler descriptionHandler)
  {
    return new GroupPanel(compositeMos, descriptionHandler);
  }

  static JPanel getWarningPanel(final Map<ManagedObject, ReportMessage> reportMessages, final MoDescriptionHandler descriptionHandler)
  {
    // The map's keys become the rows of the warning table, and each value supplies that row's
    // description text.
    return new WarningPanel(reportMessages, descriptionHandler);
  }
}
