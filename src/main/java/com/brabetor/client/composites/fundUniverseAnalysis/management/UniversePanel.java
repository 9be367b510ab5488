/*
 * Holds a static and a dynamic universe editor in one card layout and shows the one that matches a
 * management object's universe type. reInitialize must be called with a management object to load
 * both editors and switch the card. getFilteredShareIds reads the same management object to decide
 * which editor's selection to return.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.fua.FUAManagementType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.Collections;
import java.util.Set;

import javax.swing.JPanel;

public class UniversePanel extends JPanel {

  private final CardLayout universeTypeCardLayout;
  private final JPanel universeMainPanel;

  private final StaticUniversePanel staticUniversePanel;
  private final DynamicUniversePanel dynamicUniversePanel;

  UniversePanel(MoSet moSet, MoAccess moAccess, MoStatusProvider statusProvider, boolean isRightReadOnly) {
    super(new BorderLayout());

    staticUniversePanel = new StaticUniversePanel(moSet, moAccess, isRightReadOnly, statusProvider);
    dynamicUniversePanel = new DynamicUniversePanel(moSet, moAccess, isRightReadOnly);

    universeTypeCardLayout = new CardLayout();
    universeMainPanel = new JPanel();
    universeMainPanel.setLayout(universeTypeCardLayout);
    // Cards are named by the type id's string form, which is what reInitialize passes to show. If
    // the id matches neither name, CardLayout leaves the current card shown.
    universeMainPanel.add(TStaticDynamicTypeType.MO_STATIC.getId().toString(), staticUniversePanel);
    universeMainPanel.add(TStaticDynamicTypeType.MO_DYNAMIC.getId().toString(), dynamicUniversePanel);
    universeMainPanel.setName("universeMainPanel");
    add(universeMainPanel, BorderLayout.CENTER);
  }

  /**
   * Both editors are reloaded, not only the visible one, so switching type later shows data from
   * the same management object.
   */
  void reInitialize(ManagedObject managementMo) {
    staticUniversePanel.reInitialize(managementMo);
    dynamicUniversePanel.reInitialize(managementMo);

    universeTypeCardLayout.show(universeMainPanel, managementMo.get(FUAManagementType.UNIVERSE_TYPE_ID).toString());
  }

  /**
   * Example: with hierarchy mode 2 and the static type id, the static editor's ids are returned.
   * With mode 2 and any other type id, the dynamic editor's ids are returned. With any other mode,
   * the result is an empty set.
   */
  public Set<Integer> getFilteredShareIds(final ManagedObject managementMo) {
    if (IntegerUtils.equals(managementMo.get(FUAManagementType.UNIVERSE_HIERACHY_MODE_ID),
                            Integer.valueOf(2))) {
      return IntegerUtils.equals(managementMo.get(FUAManagementType.UNIVERSE_TYPE_ID), TStaticDynamicTypeType.MO_STATIC
                                                                                                             .getId())
        ? staticUniversePanel.getFilteredShareIds()
        : dynamicUniversePanel.getFilteredShareIds();
    }
    else {
      // Collections.emptySet is immutable, so callers must not add to the result in this case.
      return Collections.emptySet();
    }

  }

}
