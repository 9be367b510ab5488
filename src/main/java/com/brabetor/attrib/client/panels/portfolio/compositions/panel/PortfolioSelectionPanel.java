/*
 * Shows a filterable portfolio combo with a View button that hands the last selected portfolio id
 * to a Functor callback. The calls must run in order: the constructor, then loadData, which fills
 * moSetForPtfCombo and localMoSet, then createLayout, which builds the widgets from those sets,
 * and only then selectPtf. In composite mode the combo lists GIPS composites, and localMoSet also
 * holds the firms, composite details and composite portfolios. A listener on the shared selection
 * handler then selects the composite that matches each chosen portfolio, and the parent composite,
 * firm and approval date labels are built on that same handler. isEditable reads localMoSet, so it
 * also needs loadData first.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Portfolio Selection Panel
 */
class PortfolioSelectionPanel extends JPanel {

  /**
   * Constructs a new portfolio selection panel.
   * 
   * @param moAccessForPtfCombo
   * @param moAccess
   * @param functor
   * @param isComposite
   */
  PortfolioSelectionPanel(MoAccess moAccessForPtfCombo, MoAccess moAccess, Functor functor, boolean isComposite) {
    super(new BorderLayout());
    this.moAccessForPtfCombo = moAccessForPtfCombo;
    this.moAccess = moAccess;
    this.functor = functor;
    this.isComposite = isComposite;
    // Set in the constructor so it is in place before loadData runs the portfolio query on this
    // access.
    this.moAccessForPtfCombo.useFiltering(PortfolioType.INSTANCE);
    // One handler is shared by the combo, the View button, the composite labels and the composite
    // listener, so a selection made in one is seen by the others.
    selectionHandler = new MoSelectionHandler();
  }

  /**
   * Load data.
   */
  void loadData() {
    // Loads the portfolios allowed by getPtfTypeConstraint, with name, code and portfolio type, to
    // feed the combo.
    moSetForPtfCombo = MoSetBuilder.init(moAccessForPtfCombo.getLocale()).addAll(
        moAccessForPtfCombo.runQueries(moAccessForPtfCombo.startQuery(PortfolioType.INSTANCE, getPtfTypeConstraint())
            .select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.PORTFOLIO_TYPE))).getMoSet();
    // The three queries run in a single runQueries call: every GIPS firm with its name; composites
    // whose id equals a portfolio id and that meet the composite constraint, with firm, approval
    // date and parent id; and the name and code of portfolios whose id matches a composite id.
    if (isComposite) {
      MoAccess ma = moAccess;
      Constraint compositeConstraint = PortfolioConstraints.getGipsCompositeConstraint(false);
      MoQuery ptfMos = ma.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME);

      MoQuery compositeMos = ma.startQuery(GipsCompositeType.INSTANCE, Constraints.and(
          Constraints.equal(GipsCompositeType.ID, PortfolioType.ID), compositeConstraint)).select(
          GipsCompositeType.FIRM_ID).select(GipsCompositeType.APPROVAL_DATE).select(
          GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
      MoQuery firmNames = ma.startQuery(PortfolioType.INSTANCE,
          Constraints.equal(PortfolioType.ID, GipsCompositeType.ID)).select(PortfolioType.NAME).select(
          PortfolioType.CODE);

      localMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(ma.runQueries(ptfMos, compositeMos, firmNames))
          .getMoSet();
    } else {
      // An empty set keeps localMoSet non-null for the label editor factory that createLayout
      // builds in both modes.
      localMoSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
    }
  }

  /**
   * Returns the constraint for the ptf cpmbo is needed.
   * 
   * @return the portfolio type constraint.
   */
  private Constraint getPtfTypeConstraint() {
    // Composite mode limits the combo to GIPS composites; otherwise it lists aggregated
    // portfolios.
    Constraint ptfTypeConstraint;
    if (isComposite) {
      ptfTypeConstraint = PortfolioConstraints.getGipsCompositeConstraint(false);
    } else {
      ptfTypeConstraint = PortfolioConstraints.getAggregatedConstraint();
    }
    return ptfTypeConstraint;
  }

  /**
   * A null id is never editable, and every non-null id is editable outside composite mode. In
   * composite mode only leaves are editable: if composite 7 has parent 3, isEditable(3) is false,
   * and isEditable(7) is true as long as no composite names 7 as its parent.
   */
  public boolean isEditable(Integer ptfId) {
    if (ptfId == null) {
      return false;
    }
    if (!isComposite) {
      return true;
    }
    return isCompositeLeaf(ptfId);
  }

  private boolean isCompositeLeaf(Integer ptfId) {
    // A composite is a leaf when no composite in localMoSet has it as its
    // PARENT_COMPOSITE_PORTF_ID.
    return !localMoSet.hasObjects(GipsCompositeType.INSTANCE, GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, ptfId);
  }

  /**
   * Creates the layout .
   */
  void createLayout() {
    MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();

    // Ptf Combo
    JMoEditorFactory editorFactory = new JMoEditorFactory(moSetForPtfCombo, selectionHandler, descriptionHandler, false);

    ptfFilteredCombo = PortfolioComboBoxBuilder.init(editorFactory).withoutIconProvider().get();

    // Composite and Ptf selection handling
    if (isComposite) {
      // The composite key is built from the portfolio id, so the composite found is the one for
      // the chosen portfolio.
      selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
        public void moSelected(ManagedObject ptfMo) {
          if (ptfMo != null) {
            Integer ptfId = ptfMo.get(PortfolioType.ID);
            ManagedObject compositeMo = localMoSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, ptfId));
            if (compositeMo != null) {
              selectionHandler.select(compositeMo);
              // Returning here skips the clear below, which runs only for a null selection or a
              // portfolio that has no composite, so no composite from an earlier pick stays
              // selected.
              return;
            }
          }
          selectionHandler.clearSelection(GipsCompositeType.INSTANCE);
        }
      });
    }

    JMoEditorFactory gipsEditorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, true);
    // Main panel
    GUIGridPanelBuilder b = GUIGridPanelBuilder.init().add(
        descriptionHandler.getName(isComposite ? GipsCompositeType.INSTANCE : PortfolioType.INSTANCE), ptfFilteredCombo);
    if (isComposite) {
      approvalDateLabel = gipsEditorFactory.getJMoLabel(GipsCompositeType.APPROVAL_DATE);
      firmLabel = gipsEditorFactory.getJMoLabel(GipsCompositeType.FIRM_ID);
      parentCompositeLabel = gipsEditorFactory.getJMoLabel(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID, true);
      // The parent composite goes on the combo's row, and firm and approval date go on a new row
      // below it.
      b.add(descriptionHandler.getName(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID), parentCompositeLabel).newRow().add(
          descriptionHandler.getName(GipsCompositeType.FIRM_ID), firmLabel).add(
          descriptionHandler.getName(GipsCompositeType.APPROVAL_DATE), approvalDateLabel);
    }
    JPanel ptfComboPanel = b.add(
        GUIGridPanelBuilder.initAnchorRight().add(createViewButton(editorFactory)).getFilledPanel(), 4)
        .getFilledPanel();

    ptfComboPanel.setBorder(BorderFactory.createTitledBorder(""));

    add(ptfComboPanel, BorderLayout.CENTER);

    // Gives the combo, and in composite mode each label, the same fixed 250 by 20 size.
    JComponentUtils.resizeComponent(ptfFilteredCombo, new Dimension(250, 20));
    if (isComposite) {
      JComponentUtils.resizeComponent(approvalDateLabel, new Dimension(250, 20));
      JComponentUtils.resizeComponent(firmLabel, new Dimension(250, 20));
      JComponentUtils.resizeComponent(parentCompositeLabel, new Dimension(250, 20));
    }
  }

  /**
   * Needs createLayout first, because that is where ptfFilteredCombo is assigned. The MO is looked
   * up in the combo's own set, and a null id clears the combo.
   */
  void selectPtf(Integer selectedPortfId) {
    if (selectedPortfId != null) {
      ptfFilteredCombo.setSelectedItem(moSetForPtfCombo.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE,
          selectedPortfId)));
    } else {
      ptfFilteredCombo.setSelectedItem(null);
    }
  }

  /**
   * Creates the view button.
   * 
   * @param editorFactory
   * 
   * @return the button
   */
  private JButton createViewButton(JMoEditorFactory editorFactory) {
    // The action ignores its lambda argument and reads the id from the selection handler instead,
    // so the callback may receive null.
    return editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(PortfolioType.INSTANCE).withSelectionHandler(
        selectionHandler).withActionFunctor(portfMo -> {
          functor.run(getSelectedPortfolioId());
        }).withIcon(IconsResource.getImageIcon("preview.icon")).withLabel(ATRResource.getString("button.View")).withName(
        "viewButton"));
  }

  /**
   * Returns the id of the last selected portfolio, or null when none is selected.
   */
  private Integer getSelectedPortfolioId() {
    ManagedObject selectedMo = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
    if (selectedMo == null) {
      return null;
    }
    return selectedMo.get(PortfolioType.ID);

  }

  private final MoAccess moAccessForPtfCombo;
  /**
   * Null until loadData runs.
   */
  private MoSet moSetForPtfCombo;
  private final MoAccess moAccess;
  private final Functor functor;
  private final boolean isComposite;
  /**
   * Null until loadData runs; in composite mode isEditable and the selection listener read it.
   */
  private MoSet localMoSet;
  private final MoSelectionHandler selectionHandler;
  /**
   * Assigned in createLayout.
   */
  private JMoFilterableCombo ptfFilteredCombo;
  /**
   * The three labels are created only in composite mode and stay null otherwise.
   */
  private JMoLabel firmLabel;
  private JMoLabel parentCompositeLabel;
  private JMoLabel approvalDateLabel;

  /**
   * Callback that the View button calls with the selected portfolio id, which may be null.
   */
  interface Functor {
    void run(Integer portfolioId);
  }
}
