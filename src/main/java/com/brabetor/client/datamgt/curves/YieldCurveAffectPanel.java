/*
 * Swing panel for assigning yield curves to a portfolio and currency pair, with an optional swap
 * curve and an optional real curve. The constructor loads currencies and portfolios into one
 * MoSet, builds the widgets, then init fills the three curve combos and the table from the
 * YieldCurveService. Add, Delete and table clicks change only the in-memory YieldCurveAffectModel
 * and set the modified flag. commit calls save, which sends queued deletions and the full list to
 * the service and reloads it. createLayout must run before init, because init and the listeners
 * use cmCurrency and btAdd, which only createLayout creates.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.components.ATRRubricPanel;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.fia.ws.YieldCurveService;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.model.attr.AttxYieldCurveAffect;
import com.brabetor.model.drim.YieldCurve;
import com.brabetor.model.drim.typology.TCurrency;
import com.brabetor.resources.IconsResource;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Panel des affectations des courbes de taux. */
class YieldCurveAffectPanel extends AbstractJMoPanel {

  /**
   * Created in createAffectationPanel from a PortfolioPanel; an empty selection yields a null
   * portfolio id on the new row.
   */
  private JMoFilterableCombo       cmPortfolio;
  /**
   * Created in createAffectationPanel; its selection is pushed into selectionHandler, and the
   * currency is read back from there rather than from this combo.
   */
  private JMoComboBox              cmCurrency;

  /**
   * Filled in init with curves of type 1 and no blank entry, so a selection here is required
   * before Add is enabled.
   */
  private final JComboBox<YieldCurve> cmYieldCurve = new JComboBox<YieldCurve>();

  /**
   * Filled with type 2 curves behind a leading null entry, so choosing no swap curve is allowed.
   */
  private final JComboBox<YieldCurve> cmSwapCurve = new JComboBox<YieldCurve>();

  /**
   * Filled with type 4 curves behind a leading null entry, so this curve is optional.
   */
  private final JComboBox<YieldCurve> cmRealCurve = new JComboBox<YieldCurve>();

  /**
   * Assigned by createButtonAdd during createLayout; its enabled state is recomputed by the item
   * listeners and the portfolio selection listener.
   */
  private JButton                  btAdd;

  /**
   * Rows removed from the table that already carry an id; save sends them to the service, then
   * empties the list.
   */
  private List<AttxYieldCurveAffect>  deletedList;

  private final JTable             assignmentTable = new JTable();
  /**
   * Wraps affectModel for column sorting; row indices read from the table are view indices and
   * must go through getRowTranslation before indexing the model.
   */
  private TableSorter              affectSorter;

  private final YieldCurveAffectModel affectModel;

  private final YieldCurveService        ycService;

  /**
   * All curves from the service, ordered by YieldCurve's natural ordering because the TreeSet has
   * no comparator; init replaces it.
   */
  private Set<YieldCurve>       sCurves = new TreeSet<YieldCurve>();

  /**
   * Set by add, overwrite and delete, cleared only by a save in which every service call
   * succeeded; commit and isModified read it.
   */
  private boolean                  modified        = false;

  private final boolean isReadOnly;
  private final MoAccess moAccess;
  private final MoSet moSet;
  /**
   * Shared with the combos built by the editor factory; it records the last selected portfolio and
   * currency objects.
   */
  private final MoSelectionHandler selectionHandler;

  /**
   * Steps run in a fixed order: moSet must exist before the model and the editor factory use it,
   * and createLayout must create the combos and btAdd before init registers listeners on them.
   */
  YieldCurveAffectPanel(boolean isReadOnly, MoAccess moAccess) {
    this.isReadOnly = isReadOnly;
    this.moAccess = moAccess;
    // Portfolio filtering is switched on before loadData runs the portfolio query.
    moAccess.useFiltering(PortfolioType.INSTANCE);

    ycService = ServiceProxyFactory.getProxyInstance(YieldCurveService.class);
    selectionHandler = new MoSelectionHandler();
    moSet = loadData(moAccess);
    affectModel = new YieldCurveAffectModel(moSet);
    createLayout();
    init();

    // Registered after createLayout because the lambda uses btAdd; a portfolio change re-evaluates
    // the Add button like the combo listeners do.
    selectionHandler.addListener(PortfolioType.INSTANCE,
      (MoSingleSelectionListener) mo -> btAdd.setEnabled(comboSelectionOk() && !this.isReadOnly));
  }
  
  /**
   * Combines cached currency rows with portfolios that match the constraint, fetching only their
   * code and name; this MoSet is the only source used for portfolio labels and for the
   * authorised-portfolio filter.
   */
  private static MoSet loadData(MoAccess moAccess) {
    return MoSetBuilder.init(moAccess.getLocale())
      .addAll(moAccess.getFromCache(TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
      .addAll(moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
        .select(PortfolioType.CODE)
        .select(PortfolioType.NAME)
        .execute())
      .getMoSet();
  }

  /**
   * Initialisation des composants graphiques.
   *
   */
  void init() {
    List<YieldCurve> curves;
    try {
      // The technical entity id selects which assignments the service returns.
      int techEntityId = moAccess.getTechEntityId();
      curves = this.ycService.getYieldCurveList();
      this.sCurves = new TreeSet<YieldCurve>(curves);
      // The main combo has no blank entry; the swap and real combos get one.
      this.cmYieldCurve.setModel(new DefaultComboBoxModel<YieldCurve>(getCurveList(curves, 1, false)));
      this.cmSwapCurve.setModel(new DefaultComboBoxModel<YieldCurve>(getCurveList(curves, 2, true)));
      this.cmRealCurve.setModel(new DefaultComboBoxModel<YieldCurve>(getCurveList(curves, 4, true)));
      // If any service call above throws, the dialog is shown and the model keeps a null list,
      // which getRowCount reports as zero rows.
      this.affectModel.setAffectList(getYieldCurveAffectFilteredWithAuthorisedPortfolios(techEntityId));
    } catch (BsmApplicationException e1) {
      ExceptionDialog.showException(e1);
    }
    // Selections are cleared before the listeners are attached, so these calls do not fire il and
    // Add stays disabled.
    this.cmCurrency.setSelectedItem(null);
    this.cmYieldCurve.setSelectedItem(null);
    this.cmSwapCurve.setSelectedItem(null);
    this.cmRealCurve.setSelectedItem(null);

    // Utiles pour griser le bouton AJOUTER.
    final ItemListener il = e -> btAdd.setEnabled(comboSelectionOk() && !isReadOnly);

    // The same listener serves all four combos; the portfolio combo is covered by the
    // selectionHandler listener in the constructor.
    this.cmYieldCurve.addItemListener(il);
    this.cmSwapCurve.addItemListener(il);
    this.cmRealCurve.addItemListener(il);

    this.cmCurrency.addItemListener(il);

    // Table Affect
    affectSorter = new TableSorter(affectModel);
    // The sorter, not affectModel, notifies the table, and the table's model is the sorter.
    affectSorter.addTableModelListener(assignmentTable);
    affectSorter.addMouseListenerToHeaderInTable(assignmentTable);

    ExcelSupportBuilder.addExcelSupportForSwing(assignmentTable, null);
    this.assignmentTable.setModel(affectSorter);

    this.deletedList = new ArrayList<>();
    // Single selection matches delete and updateSelectionPanel, which read only getSelectedRow.
    assignmentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.initTree();
  }

  // Affectations de l'entité technique, limitées aux portefeuilles autorisés.
  private List<AttxYieldCurveAffect> getYieldCurveAffectFilteredWithAuthorisedPortfolios(Integer techEntityId)
    throws BsmApplicationException {
    // The ids of portfolios loaded by loadData count as authorised; any assignment for another
    // portfolio is dropped.
    List<ManagedObject> antfPortfolioList = moSet.getAll(PortfolioType.INSTANCE);
    List<Integer> authorisedPortfolioIds = MoUtils.getValues(antfPortfolioList, PortfolioType.ID);

    List<AttxYieldCurveAffect> filteredAttxYieldCurveAffect = new ArrayList<>();
    // Service exceptions propagate to init or save, which show them in a dialog. Example:
    // authorised ids [3, 7] and rows for portfolios 3, 5 and null keep the rows for 3 and null.
    List<AttxYieldCurveAffect> attxYieldCurveAffect = this.ycService.getYieldCurveAffectList(techEntityId);
    for (AttxYieldCurveAffect oneAttxYieldCurveAffect : attxYieldCurveAffect) {
	    Integer portfolioId = oneAttxYieldCurveAffect.getPortfolioId();
	    // Assignments with no portfolio apply to all portfolios and are kept along with the
	    // authorised portfolio rows.
	    if (portfolioId == null || authorisedPortfolioIds.contains(portfolioId)) {
		    filteredAttxYieldCurveAffect.add(oneAttxYieldCurveAffect);
	    }
    }
    
    return filteredAttxYieldCurveAffect;
  }

  /**
   * @return vrai si la devise et la courbe de taux sont renseignées.
   */
  private boolean comboSelectionOk() {
    // The currency is taken from selectionHandler; a portfolio is not required, so a row with no
    // portfolio can be added.
    if (selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE) == null) {
      return false;
    }
    // -1 means no selection, which is also the state after setSelectedItem(null); the swap and
    // real curves are not checked.
    if (cmYieldCurve.getSelectedIndex() == -1) {
      return false;
    }
    return true;
  }

  /**
   * retourne la liste des courbes qui correspond au type passé en paramètre.
   * 
   * @param curves les courbes disponibles.
   * @param curveTypeId le type de courbe.
   * @param nullAllowed ajoute une entrée vide en tête de liste.
   * @return la liste des courbes qui correspond au type passé en paramètre.
   */
  private YieldCurve[] getCurveList(List<YieldCurve> curves, int curveTypeId, boolean nullAllowed) {
    // Example: curve types [1, 2, 1, 4] with type 1 and nullAllowed false give [c0, c2]; type 2
    // with nullAllowed true gives [null, c1].
    ArrayList<YieldCurve> result = new ArrayList<>();
    if (nullAllowed) {
      result.add(null);
    }
    for (YieldCurve curve : curves) {
      if (curve.getCurveType() == curveTypeId) {
        result.add(curve);
      }
    }
    return result.toArray(YieldCurve[]::new);
  }

  void initTree() {
    final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
    renderer.setOpenIcon(null);
    renderer.setClosedIcon(null);
    renderer.setLeafIcon(null);

    final JComboBox<YieldCurve> cmCurves = new JComboBox<YieldCurve>();
    cmCurves.setModel(new DefaultComboBoxModel<YieldCurve>(sCurves.toArray(YieldCurve[]::new)));
  }

  @Override
  public boolean commit() {
    // commit reports whether save succeeded; save shows its own errors in a dialog and keeps
    // modified set if it fails.
    save();
    // True only when save reached its end and reset the flag; after a failure modified is still
    // true.
    return !modified;
  }

  @Override
  public boolean isModified() {
    return modified;
  }

  // -----------------------------------------------------------------------------
  // Méthodes DAO.
  // -----------------------------------------------------------------------------
  /**
   * Persiste en base les éléments du panneau.
   */
  private void save() {
    try {
      // Deletions are sent before the save, and the remaining list is sent whole, including rows
      // already stored, not just changed ones.
      if (!deletedList.isEmpty()) {
        this.ycService.deleteYieldCurveAffectList(deletedList);
        // Cleared only after the service call returns, so a failed delete keeps the rows queued
        // for the next save.
        deletedList.clear();
      }
      // An empty list skips the save call entirely.
      if (!affectModel.getAffectList().isEmpty()) {
        this.ycService.saveYieldCurveAffectList(affectModel.getAffectList());
      }
      // Reloading replaces the model's list and rebuilds its key index from what the service now
      // returns.
      affectModel.setAffectList(getYieldCurveAffectFilteredWithAuthorisedPortfolios(moAccess.getTechEntityId()));
      // Any exception above jumps past this line, so the panel stays modified.
      modified = false;

    } catch (Exception e1) {
      ExceptionDialog.showException(e1);
    }
  }

  // -----------------------------------------------------------------------------
  // Méthodes de construction de la fenêtre.
  // -----------------------------------------------------------------------------

  /* *************************************************************** */
  /* ************** Ajout des différents panel ********************* */
  /* *************************************************************** */
  protected void createLayout() {
    // Called from the constructor before init; it builds the entry form and the table panel.
    this.setLayout(new GridBagLayout());

    this.add(this.createAffectPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
  }

  private JButton createButtonClear() {
    // Only resets the form selections; the table and modified flag are untouched.
    final JButton btClear = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
    btClear.addActionListener(e -> clear());
    btClear.setEnabled(!isReadOnly);
    return btClear;
  }

  private JButton createButtonDelete() {

    // In read-only mode the button is both hidden and disabled.
    final JButton btDelete = new JButton(IconsResource.getImageIcon("button-delete"));
    btDelete.addActionListener(e -> delete());
    JComponentUtils.resizeComponent(btDelete, new Dimension(26, 26));
    btDelete.setToolTipText(ATRResource.getString("YieldCurveAffectFrame.Supprimer_le_Point"));
    btDelete.setVisible(!isReadOnly);
    btDelete.setEnabled(!isReadOnly);
    return btDelete;

  }

  private JButton createButtonAdd() {
    this.btAdd = new JButton(ATRResource.getString("YieldCurveAffectFrame.btAjouter"), IconsResource.getImageIcon("button-new"));
    btAdd.setToolTipText(ATRResource.getString("YieldCurveAffectFrame.Ajoute_affectation"));
    // The busy cursor spans the add, including any confirmation dialog it shows.
    btAdd.addActionListener(e -> {
      GUIUtils.busyOn(btAdd);
      addAttxYieldCurveAffect();
      GUIUtils.busyOff(btAdd);
    });
    // Starts disabled; it is enabled only once comboSelectionOk holds and the panel is not
    // read-only.
    btAdd.setEnabled(false);
    return btAdd;
  }

  private ATRRubricPanel createAffectationPanel() {
    final ATRRubricPanel pnNewAffectation = new ATRRubricPanel(new GridBagLayout());
    // The whole entry form is hidden in read-only mode, while the table stays visible.
    pnNewAffectation.setVisible(!isReadOnly);

    pnNewAffectation.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), ""));

    pnNewAffectation.add(new JLabel(ATRResource.getString("YieldCurveAffectFrame.lbPortfolio")),
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    
    // The factory shares moSet and selectionHandler, so selections in the combos it builds reach
    // the handler this panel reads.
    JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
      moAccess.getDescriptionHandler(), isReadOnly);
    PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
    cmPortfolio = portfolioPanel.getCombo();
    // withSelectionChange wires the currency selection into selectionHandler, which
    // comboSelectionOk and getSelectedCurrency depend on.
    cmCurrency = CurrencyComboBuilder.init(editorFactory)
      .withIsoCodeOnlyStringifier()
      .withSelectionChange(selectionHandler)
      .getSelectionComboBox();

    pnNewAffectation.add(portfolioPanel,
        new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

    pnNewAffectation.add(new JLabel(ATRResource.getString("YieldCurveAffectFrame.lbCurrency")),
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    cmCurrency.setPreferredSize(new Dimension(120, 20));
    pnNewAffectation.add(cmCurrency,
        new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

    pnNewAffectation.add(new JLabel(ATRResource.getString("YieldCurveAffectFrame.lbYieldCurve")),
        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    cmYieldCurve.setPreferredSize(new Dimension(120, 20));
    pnNewAffectation.add(cmYieldCurve, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 0, 5), 0, 0));

    pnNewAffectation.add(new JLabel(ATRResource.getString("YieldCurveAffectFrame.lbSwapCurve")),
        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    cmSwapCurve.setPreferredSize(new Dimension(120, 20));
    pnNewAffectation.add(cmSwapCurve, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 0, 5), 0, 0));

    pnNewAffectation.add(new JLabel(ATRResource.getString("YieldCurveAffectFrame.lbRealYield")),
        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
    cmRealCurve.setPreferredSize(new Dimension(120, 20));
    pnNewAffectation.add(cmRealCurve, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 0, 5), 0, 0));

    pnNewAffectation.add(createButtonClear(),
        new GridBagConstraints(2, 5, 1, 1, 0.5, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

    pnNewAffectation.add(createButtonAdd(),
        new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    JComponentUtils.resizeComponent(cmPortfolio, new Dimension(250, 20));
    return pnNewAffectation;
  }

  // ----------------------------------------------------------------------------
  private JPanel createAffectPanel() {
    final JPanel pnAffect = new JPanel(new GridBagLayout());

    pnAffect.add(this.createAffectationPanel(),
        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    pnAffect.add(this.createAffectTablePanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets(0, 0, 0, 0), 0, 0));
    return pnAffect;
  }

  // ----------------------------------------------------------------------------
  private JPanel createAffectTablePanel() {
    final JScrollPane spAffect = new JScrollPane();
    // Mouse clicks and key releases both refresh the form, so arrow-key navigation in the table
    // updates it too.
    assignmentTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        YieldCurveAffectPanel.this.updateSelectionPanel();
      }
    });

    assignmentTable.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(final KeyEvent e) {
        YieldCurveAffectPanel.this.updateSelectionPanel();
      }
    });
    spAffect.setViewportView(assignmentTable);

    final JPanel pnAffectTable = new JPanel(new GridBagLayout());
    pnAffectTable.add(spAffect,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    pnAffectTable.add(createButtonDelete(),
        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 2, 2, 5), 0, 0));
    return pnAffectTable;
  }

  /**
   * Ajoute la ligne d'affectation telle que parametrée.
   */
  private void addAttxYieldCurveAffect() {
    // Creation de l'affectation.
    final AttxYieldCurveAffect affectation = new AttxYieldCurveAffect();
    // A null portfolio id comes from an empty portfolio combo; such a row is labelled with the
    // "all" text in the table.
    affectation.setPortfolioId(getSelectedPortfolioId());
    // Add is only enabled with a currency selected, so this is normally not null here.
    affectation.setCurrency(getSelectedCurrency());

    affectation.setYieldCurve((YieldCurve)this.cmYieldCurve.getSelectedItem());
    // The swap and real curves may be null when their blank entry is selected.
    affectation.setSwapCurve((YieldCurve)this.cmSwapCurve.getSelectedItem());
    affectation.setRealCurve((YieldCurve)this.cmRealCurve.getSelectedItem());

    // Recherche de doublons.
    if (affectModel.contains(affectation)) {
      // The message shows the portfolio name or the "all" label, and the currency or the "all
      // currencies" text.
      String ptf = portfolioLabel(affectation.getPortfolioId(), moSet);
      String cur;
      if (affectation.getCurrency() != null) {
        cur = affectation.getCurrency().toString();
      } else {
        cur = ATRResource.getString("YieldCurveAffectFrame.Toutes");
      }
      final String message = MessageFormat.format(ATRResource.getString("YieldCurveAffectFrame.Il_existe_deja_un_parametrage"), ptf, cur);

      final int choix = JOptionPane.showConfirmDialog(this, message, ATRResource.getString("YieldCurveAffectFrame.Confirmation"),
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      // Yes copies the three curves onto the existing row; No leaves the model and modified
      // unchanged, and the new object is discarded.
      if (choix == JOptionPane.YES_OPTION) {
        affectModel.updateAffect(affectation);
        modified = true;
      }
    } else {
      affectModel.addAffect(affectation);
      modified = true;
    }
  }

  private Integer getSelectedPortfolioId() {
    // The portfolio is read from the combo itself, unlike the currency, which comes from
    // selectionHandler.
    ManagedObject selectPtfMo = cmPortfolio.getSelectedItem();
    if (selectPtfMo == null) {
      return null;
    }
    return selectPtfMo.get(PortfolioType.ID);
  }

  private TCurrency getSelectedCurrency() {
    ManagedObject currencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
    if (currencyMo == null) {
      return null;
    }
    // A new TCurrency is built from four fields of the selected currency object: id, external
    // code, name and ISO code.
    final TCurrency tCurrency = new TCurrency();
    tCurrency.setId(currencyMo.get(TCurrencyType.ID));
    tCurrency.setExtCode(currencyMo.get(TCurrencyType.EXT_CODE));
    tCurrency.setExtName(currencyMo.get(TCurrencyType.EXT_NAME));
    tCurrency.setCurrencyIsoCode(currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE));
    return tCurrency;
  }

  /**
   * Supprime la ligne d'affectation courbes de taux sélectionnée.
   */
  private void delete() {
  	int row = assignmentTable.getSelectedRow();
    if (row >= 0) {
      // The sorter may reorder rows, so the view index is mapped to the model index first.
      row = affectSorter.getRowTranslation(row);
      final AttxYieldCurveAffect affect = affectModel.getAffect(row);
      // Only rows with an id are queued for deletion; rows added since the last save just leave
      // the list.
      if (affect.getId() != null) {
        deletedList.add(affect);
      }
      affectModel.deleteAffect(row);
      modified = true;
      // The form is cleared after each deletion.
      this.clear();
    }
  }

  /**
   * reset les selections dans les combobox.
   */
  private void clear() {
  	cmPortfolio.clearSelection();
  	cmCurrency.setSelectedItem(null);
    cmYieldCurve.setSelectedItem(null);
    cmSwapCurve.setSelectedItem(null);
    cmRealCurve.setSelectedItem(null);
  }

  /**
   * Met à jour les composants du panneau en fonction de la ligne sélectionnée dans la table.
   */
  private void updateSelectionPanel() {
  	int row = assignmentTable.getSelectedRow();
    // No selected row clears the form.
    if (row == -1) {
    	this.clear();
    } else {
    	row = affectSorter.getRowTranslation(row);
      final AttxYieldCurveAffect selectedAffect = affectModel.getAffect(row);
      // A row without a portfolio leaves the form showing whatever it held before.
      if (selectedAffect.getPortfolioId() == null) {
        return;
      }
      Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, selectedAffect.getPortfolioId());
      // Rows with a portfolio are expected to carry a currency here, since its id is read without
      // a null check.
      Key ccyKey = KeyBuilder.createSingle(TCurrencyType.INSTANCE, selectedAffect.getCurrency().getId());

      // The objects come from moSet so the combos receive the same instances they list.
      cmPortfolio.setSelectedItem(moSet.findMo(ptfKey));
      cmCurrency.setSelectedItem(moSet.findMo(ccyKey));

      // Each curve combo selects the row's curve object; a null swap or real curve selects the
      // blank entry.
      cmYieldCurve.setSelectedItem(selectedAffect.getYieldCurve());
      cmSwapCurve.setSelectedItem(selectedAffect.getSwapCurve());
      cmRealCurve.setSelectedItem(selectedAffect.getRealCurve());
      this.updateUI();
    }
  }
  
  /**
   * A null id gives the "all" label; any other id is looked up in moSet, which holds the
   * authorised portfolios loaded at start.
   */
  private static String portfolioLabel(Integer portfolioId, MoSet moSet) {
    if (portfolioId != null) {
      Key key = KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId);
      ManagedObject mo = moSet.getMo(key);
      return mo.get(PortfolioType.NAME);
    }
    return ATRResource.getString("YieldCurveAffectFrame.Tous");
  }

  /*****************************************************************/
  /********************* Affection Model**************************** */
  /*****************************************************************/

  static class YieldCurveAffectModel extends AbstractTableModel {

    /**
     * The list passed to setAffectList is kept by reference, not copied; save replaces it on
     * reload.
     */
    private final MoSet moSet;
    List<AttxYieldCurveAffect> affectList;
    /**
     * Maps each row's key to the row object; rebuilt by setAffectList and kept in step by
     * addAffect and deleteAffect.
     */
    Map<AttxYieldCurveAffectKey, AttxYieldCurveAffect> keyIndex;

    YieldCurveAffectModel(MoSet moSet) {
      this.moSet = moSet;
    }

    public List<AttxYieldCurveAffect> getAffectList() {
      return affectList;
    }

    public AttxYieldCurveAffect getAffect(final int i) {
      return affectList.get(i);
    }

    /**
     * If two rows share a key, the later one wins in the index. For an empty list the event range
     * is (0, -1).
     */
    public void setAffectList(final List<AttxYieldCurveAffect> affects) {
      affectList = affects;
      keyIndex = new HashMap<AttxYieldCurveAffectKey, AttxYieldCurveAffect>();
      for (final AttxYieldCurveAffect effect : affectList) {
        keyIndex.put(new AttxYieldCurveAffectKey(effect), effect);
      }
      fireTableRowsInserted(0, affectList.size() - 1);
    }


    public boolean contains(final AttxYieldCurveAffect a) {
      return keyIndex.containsKey(new AttxYieldCurveAffectKey(a));
    }

    public void updateAffect(final AttxYieldCurveAffect a) {
      // The stored row is changed in place, so its portfolio, currency and id stay as they were;
      // an unknown key does nothing.
      final AttxYieldCurveAffect affect = keyIndex.get(new AttxYieldCurveAffectKey(a));
      if (affect != null) {
        affect.setYieldCurve(a.getYieldCurve());
        affect.setSwapCurve(a.getSwapCurve());
        affect.setRealCurve(a.getRealCurve());
        // The event covers every row, for example rows 0 to 2 when the list holds three.
        fireTableRowsUpdated(0, affectList.size() - 1);
      }
    }

    public void addAffect(final AttxYieldCurveAffect a) {
      affectList.add(a);
      keyIndex.put(new AttxYieldCurveAffectKey(a), a);
      // Example: after appending to a list of three, size is 4 and the event covers row 3 only.
      fireTableRowsInserted(affectList.size() - 1, affectList.size() - 1);
    }


    public void deleteAffect(final int row) {
      // The key is removed first because it is built from the row object, which getAffect can no
      // longer reach once the list entry is gone.
      keyIndex.remove(new AttxYieldCurveAffectKey(getAffect(row)));
      affectList.remove(row);
      fireTableRowsDeleted(row, row);
    }

    @Override
    public int getColumnCount() {
      // Five columns, matching the cases in getValueAt and getColumnName.
      return 5;
    }

    @Override
    public int getRowCount() {
      return affectList != null ? affectList.size() : 0;
    }

    @Override
    public Object getValueAt(final int row, final int col) {
      // Rows past the end give null instead of an index error.
      if (row >= getRowCount()) {
        return null;
      }
      final AttxYieldCurveAffect effect = affectList.get(row);
      Object o;
      switch (col) {
        case 0:
          // Column 0 shows the portfolio name or the "all" label, not the id.
          o = portfolioLabel(effect.getPortfolioId(), moSet);
          break;
        case 1:
          o = effect.getCurrency();
          break;
        case 2:
          o = effect.getYieldCurve();
          break;
        case 3:
          o = effect.getSwapCurve();
          break;
        case 4:
          o = effect.getRealCurve();
          break;
        default:
          o = null;
          break;
      }
      return o;
    }

    @Override
    public String getColumnName(final int column) {
      String string;
      switch (column) {
        case 0:
          string = ATRResource.getString("YieldCurveAffectFrame.Portefeuille");
          break;
        case 1:
          string = ATRResource.getString("YieldCurveAffectFrame.Devise");
          break;
        case 2:
          string = ATRResource.getString("YieldCurveAffectFrame.Courbe_d__Emprunt_d__Etat");
          break;
        case 3:
          string = ATRResource.getString("YieldCurveAffectFrame.Courbe_de_Swap");
          break;
        case 4:
          string = ATRResource.getString("YieldCurveAffectFrame.RealCurve");
          break;
        default:
          string = null;
          break;
      }
      return string;
    }
  }

  /**
   * Help for this screen is tied to the PRE_CALC help module.
   */
  public HelpContextIDProvider getHelpIDProvider() {
    return new ScreenBasedHelpContext(HelpModule.PRE_CALC.getModuleName());
  }
}
