/*
 * Modal dialog that lets the user pick a composite for one portfolio, then opens a composition
 * editor to add the portfolio to it and commits through a supplied functor. The constructor
 * precomputes three id sets from the main MoSet: composites that are parents of other composites,
 * firms linked to the portfolio, and type-2 portfolios that are not pooled-fund composites. The
 * combo box filter uses these sets so that only leaf composites of the portfolio's firms are
 * offered. On Apply, the composite's disclosures and stored compositions are loaded into the MoSet
 * before the editor opens. After the editor's own accept, the commit functor runs and the stored
 * composition row is read back.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.DisclosureUtils;
import com.brabetor.attrib.client.panels.portfolio.compositions.dialog.EditPortfolioCompoDialog;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.AddPortfolioCompositionFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.components.composite.CompositeComboBoxBuilder;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AddPortfolioIntoCompositeDialog extends ATRDialog {

  private final MoAccess moAccess;
  private final MoSelectionHandler selectionHandler;
  private final MoDescriptionHandler descriptionHandler;
  private final CommitPortfolioCompositeAssociationFunctor commitFunctor;
  private final MoSet mainMoSet;
  private final ManagedObject portfolioMo;
  /**
   * Ids named as PARENT_COMPOSITE_PORTF_ID by some composite; a composite whose id is in this set
   * has children, so it is not a leaf.
   */
  private final Set<Integer> parentCompositeIds;
  /**
   * Firm ids associated with the portfolio being added; a composite is offered only if its FIRM_ID
   * is among them.
   */
  private final Set<Integer> firmIdsForSelectedPortfMo;
  /**
   * Ids of portfolios with PORTFOLIO_TYPE 2, minus any id that belongs to a composite with a
   * pooled fund type.
   */
  private final Set<Integer> allowedCompositeIds;

  public AddPortfolioIntoCompositeDialog(CommitPortfolioCompositeAssociationFunctor commitFunctor,
                                         ManagedObject portfolioMo, MoSet mainMoSet, JPanel parent, MoAccess moAccess) {
    super(JComponentUtils.getParentFrameForComponent(parent), ATRResource.getString("add.portfolio.into.composite"), true);
    this.commitFunctor = commitFunctor;
    this.portfolioMo = portfolioMo;
    this.mainMoSet = mainMoSet;
    this.moAccess = moAccess;

    descriptionHandler = moAccess.getDescriptionHandler();
    selectionHandler = new MoSelectionHandler();
    this.parentCompositeIds = mainMoSet.getAll(GipsCompositeType.INSTANCE,
        new IsNotNullFilter(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)).getUniqueValues(
        GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
    this.firmIdsForSelectedPortfMo = mainMoSet.find(GipsFirmAssocType.INSTANCE, GipsFirmAssocType.PORTFOLIO_ID,
        portfolioMo.<Integer>get(PortfolioType.ID)).getUniqueValues(GipsFirmAssocType.FIRM_ID);
    // Composites with a non-null pooled fund type; their ids are removed from the allowed set
    // below.
    List<Integer> pooledFundCompositeIds = mainMoSet.getAll(GipsCompositeType.INSTANCE, new IsNotNullFilter(
        GipsCompositeType.POOLED_FUND_TYPE)).getValues(GipsCompositeType.ID);
    this.allowedCompositeIds = mainMoSet.find(PortfolioType.INSTANCE, PortfolioType.PORTFOLIO_TYPE, 2).filter(
        new NotInMoFilter(PortfolioType.ID, pooledFundCompositeIds)).getUniqueValues(PortfolioType.ID);
    // Runs after the three id sets are filled, because the combo filter built in createLayout
    // reads them.
    createLayout();
  }

  @Override
  protected boolean accept() {
    // With no composite selected the method returns false and nothing is loaded or opened.
    ManagedObject compositeMo = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
    if (compositeMo == null) {
      return false;
    }
    Integer compositeId = compositeMo.get(GipsCompositeType.ID);
    // Disclosures and stored compositions of the chosen composite are loaded before the editor is
    // built, so the editor sees the existing rows.
    resetMoSet(compositeId);
    EditPortfolioCompoDialog editPortfolioCompoDialog = createEditPortfolioCompoDialog(compositeId);
    editPortfolioCompoDialog.display();
    return true;
  }

  private void createLayout() {
    JMoEditorFactory factory = new JMoEditorFactory(mainMoSet, selectionHandler, descriptionHandler, false);
    JMoFilterableCombo compositeComboBox = CompositeComboBoxBuilder.init(factory).withoutIconProvider().withMoFilter(
        createCompositeMoFilter()).get(moAccess, selectionHandler, mainMoSet).getCombo();
    compositeComboBox.setName("compositeComboBox");

    JPanel selectionPanel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(GipsCompositeType.INSTANCE),
        compositeComboBox).getFilledPanel();
    selectionPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(GipsCompositeType.INSTANCE)));
    getMainContainer().add(selectionPanel, BorderLayout.CENTER);

    getBtOk().setText(ATRResource.getString("Apply"));
    getBtOk().setIcon(IconsResource.getImageIcon("button.ok.icon"));
    getCancelBtn().setIcon(IconsResource.getImageIcon("cancelButton"));

    pack();
    // Fixed sizes are applied after pack, so the combo box and the dialog end up at these
    // dimensions regardless of the packed size.
    JComponentUtils.resizeComponent(compositeComboBox, new Dimension(400, 20));
    JComponentUtils.resizeComponent(this, new Dimension(420, 50));
    setLocationRelativeTo(getParent());
    setResizable(false);
  }

  private MoFilter createCompositeMoFilter() {
    // Example: composite 7 of firm 3 is offered only if no composite names 7 as its parent, 7 is
    // in allowedCompositeIds, and 3 is among the portfolio's firms.
    return compositeMo -> compositeMo != null && isCompositeLeaf(compositeMo) && allowedCompositeIds.contains(
        compositeMo.<Integer>get(GipsCompositeType.ID)) && firmIdsForSelectedPortfMo.contains(
        compositeMo.<Integer>get(GipsCompositeType.FIRM_ID));
  }

  private boolean isCompositeLeaf(ManagedObject compositeMo) {
    return !parentCompositeIds.contains(compositeMo.get(GipsCompositeType.ID));
  }

  private EditPortfolioCompoDialog createEditPortfolioCompoDialog(final Integer compositeId) {
    DataLockingContext dataLockingContext = new DataLockingContext(() -> compositeId, true, moAccess);

    // The composite's portfolio row is looked up with the composite id itself; its name goes into
    // the editor's title.
    ManagedObject compositePortfolioMo = mainMoSet.findMo(
        KeyBuilder.createSingle(PortfolioType.INSTANCE, compositeId));
    String dialogTitle =
        ATRResource.getString("add.portfolio") + " '" + portfolioMo.<String>get(PortfolioType.NAME) + "' "
            + ATRResource.getString("into.composite") + " '" + compositePortfolioMo.<String>get(PortfolioType.NAME) + "'";

    // Single-element set holding the id of the portfolio being added, used by the filter below.
    Set<Integer> selectedPtfIds = new HashSet<>(MoUtils.getValues(Collections.singletonList(portfolioMo),
        PortfolioType.ID));
    // The editor works only on composition rows that link this portfolio as child to the chosen
    // composite as parent.
    MoFilter filterInSelectedPtfIds = new AndFilter(
        new InMoFilter(PortfolioHierarchyCompositionType.CHILD_PTF_ID, selectedPtfIds),
        new MoFieldFilter(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId));

    final AddPortfolioCompositionFunctor addPortfolioCompositionFunctor =
        new AddPortfolioCompositionFunctor(new ManagedObject[]{portfolioMo}, mainMoSet, compositeId);
    return new EditPortfolioCompoDialog(null, addPortfolioCompositionFunctor, true, filterInSelectedPtfIds,
        dialogTitle, dataLockingContext, mainMoSet, moAccess, JComponentUtils.getParentFrameForComponent(this)) {
      @Override
      protected boolean accept() {
        // The commit functor runs only when the editor's own accept succeeds; any exception from
        // commit or the reload is shown in an exception dialog and reported as false.
        boolean isOk = super.accept();
        if (isOk) {
          try {
            boolean commit = commitFunctor.commit(compositeId);
            // After committing, the stored rows for this child and parent pair are read back and
            // passed to mainMoSet.reset for the composition type.
            MoList ptfCompositionMos = moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE,
                Constraints.and(
                    Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID,
                        portfolioMo.<Integer>get(PortfolioType.ID)),
                    Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID,
                        compositeId))).selectAll().execute();
            mainMoSet.reset(PortfolioHierarchyCompositionType.INSTANCE, ptfCompositionMos);
            // The reload above runs whatever the functor returned, but the functor's result alone
            // decides the return value.
            return commit;
          } catch (Exception e) {
            ExceptionDialog.showException(e);
            return false;
          }
        }
        return false;
      }
    };
  }

  private void resetMoSet(Integer compositeId) {
    // Loads the composite's disclosures into the main MoSet first.
    DisclosureUtils.loadDisclosureFor(compositeId, mainMoSet, moAccess);
    MoList allCompoMos = mainMoSet.getAll(PortfolioHierarchyCompositionType.INSTANCE);
    MoList compoMos = moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE,
        Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeId)).selectAll().execute();
    // The composite's stored compositions are appended to the composition rows already in the
    // MoSet, and the combined list is passed to reset, so the existing rows are kept.
    allCompoMos.addAll(compoMos);
    mainMoSet.reset(PortfolioHierarchyCompositionType.INSTANCE, allCompoMos);
  }
}
