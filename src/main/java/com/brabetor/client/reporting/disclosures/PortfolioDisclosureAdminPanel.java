/*
 * Builds an admin screen for portfolio disclosure comments: loadData fills the shared moSet with
 * cached typologies, portfolios, share classes and portfolio languages, and the selection panel
 * then builds its filter widgets over that set. loadComments turns the current filter choices into
 * one constraint, queries the comments and their language rows with it, and resets those two types
 * in moSet so the table shows the result. Double-clicking a row or the create action opens a
 * disclosure frame through FrameManager. The public loadComments overload lets other code preset
 * the portfolio, comment type and end date before running the same query.
 */
package com.brabetor.client.reporting.disclosures;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioDisclosureFrameType;
import com.brabetor.client.reporting.disclosures.utils.DefaultCommentStringifier;
import com.brabetor.client.reporting.disclosures.utils.TranslatedStatusStringifier;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.comment.TCommentStatusLgType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.comment.TCommentTypeLgType;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class PortfolioDisclosureAdminPanel extends AbstractDisclosureAdminPanel {

  /**
   * Lists only the share classes of the portfolio chosen in portfolioCombo, through
   * PortfShareComboModel, plus an empty choice.
   */
  private JMoComboBox ptfShareCombo;
  private JMoFilterableCombo portfolioCombo;
  private JMoComboBox commentTypeCombo;
  private JMoComboBox countryCombo;
  private GUIDateComboBox fromDate;
  private GUIDateComboBox toDate;
  private JMoComboBox displayLgCombo;
  private JMoComboBox statusCombo;
  /**
   * Shows the PortfolioManagedCommentType rows held in moSet; the model's first column holds the
   * comment object that edit reads.
   */
  private JMoTable commentTable;

  public PortfolioDisclosureAdminPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler, final boolean isRightReadOnly) {
    super(moAccess, selectionHandler, isRightReadOnly);
  }

  @Override
  protected void loadData() {
    // The share class query joins to PortfolioType and excludes composite portfolios and
    // non-positive ids, so only share classes of real portfolios reach the set; the select list
    // covers exactly the fields the share combo and the share name column compare on.
    moSet = MoSetBuilder.init(moAccess.getLocale())
        .addAll(moAccess.getFromCache(TCommentTypeType.INSTANCE, TCommentTypeLgType.INSTANCE, TCountryType.INSTANCE, TCountryLgType.INSTANCE, TLanguageType.INSTANCE, TLanguageLgType.INSTANCE, TCommentStatusType.INSTANCE, TCommentStatusLgType.INSTANCE))
        .addAll(
            moAccess.runQueries(
                moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint()).select(PortfolioType.ID).select(PortfolioType.CODE)
                    .select(PortfolioType.NAME),

                moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                    and(
                        equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                        createPositiveIdsConstraintAndNoCompositePortfolio(PortfolioShareClassType.PORTF_ID)
                    ))
                    .select(PortfolioShareClassType.PORTF_ID)
                    .select(PortfolioShareClassType.CURRENCY_ID)
                    .select(PortfolioShareClassType.SHARE_CLASS_ID)
                    .select(PortfolioShareClassType.SHARE_TYPE_ID)
                    .select(PortfolioShareClassType.NAME),

                moAccess.startQuery(PortfolioLanguageType.INSTANCE)
                    .selectAll()))
        .getMoSet();

    // Runs only after moSet has been replaced, so it works on the freshly loaded language rows.
    filterPortfolioLanguageCombo();
  }

  @Override
  protected JComponent createSelectionPanel() {
    // Creates every filter widget; the grid below and all later handlers use these fields, so this
    // must run before the panel is assembled.
    init();
    final JPanel panel = GUIGridPanelBuilder.init()
        .add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioCombo)
        .add(descriptionHandler.getName(PortfolioShareClassType.INSTANCE), ptfShareCombo)
        .newRow()
        .add(descriptionHandler.getName(TCommentTypeType.INSTANCE), commentTypeCombo)
        .add(descriptionHandler.getName(TCountryType.INSTANCE), countryCombo)
        .newRow()
        .add(ATRResource.getString("From"), fromDate)
        .add(ATRResource.getString("To"), toDate)
        .newRow()
        .add(descriptionHandler.getName(TCommentStatusType.INSTANCE), statusCombo)
        .newRow(10)
        .add(ATRResource.getString("display.comment-in"), displayLgCombo)
        .getFilledPanel();
    // The share combo gets a fixed 250 by 20 size, so a long or empty share list does not change
    // the grid layout.
    JComponentUtils.resizeComponent(ptfShareCombo, new Dimension(250, 20));
    portfolioCombo.resize();
    return panel;
  }

  @Override
  protected JComponent createTablePanel() {
    // The share name column is computed by getPtfShareStringifier from the loaded share classes,
    // because a comment stores only the portfolio, class, type and currency ids.
    commentTable = JMoTableBuilder.init(PortfolioManagedCommentType.INSTANCE, moSet, selectionHandler, moAccess
        .getDescriptionHandler(), statusProvider, isRightReadOnly)
        .sortOnNextColumn()
        .addColumn(PortfolioManagedCommentType.PORTF_ID)
        .addColumn(ATRResource.getString("PortfShare.Name"), getPtfShareStringifier())
        .addColumn(PortfolioManagedCommentType.COUNTRY_ID)
        .addColumn(PortfolioManagedCommentType.COMMENT_TYPE_ID)
        .addColumn(PortfolioManagedCommentType.BEGIN_DATE)
        .addColumn(PortfolioManagedCommentType.END_DATE)
        .addColumn(PortfolioManagedCommentType.STATUS_ID)
        .addColumn(moAccess.getDescriptionHandler().getName(PortfolioManagedCommentType.COMMENT_ID), new DefaultCommentStringifier())
        .addColumn(ATRResource.getString("translated.Status"), new TranslatedStatusStringifier())
        .getTable();
    commentTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A double click opens the row under edit; single clicks only change the table selection.
        if (e.getClickCount() == 2) {
          edit();
        }
      }
    });
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(commentTable));
    panel.setPreferredSize(new Dimension(500, 300));
    return panel;
  }

  @Override
  protected void clearSelectionCriteria() {
    portfolioCombo.setSelectedItem(null);
    ptfShareCombo.setSelectedItem(null);
    countryCombo.setSelectedItem(null);
    commentTypeCombo.setSelectedItem(null);
    statusCombo.setSelectedItem(null);
    fromDate.setDate(null);
    toDate.setDate(null);
    displayLgCombo.setSelectedItem(null);
    updateUI();
    // Resetting both comment types with an empty list empties the table, because loaded comments
    // and their language rows live only in moSet.
    moSet.reset(new ObjectType[] {PortfolioManagedCommentType.INSTANCE, PortfolioManagedCommentLgType.INSTANCE}, Collections.<ManagedObject>emptyList());
  }

  @Override
  protected void loadComments() {
    // A null constraint means the date check already warned the user, so nothing is queried and
    // the table keeps its rows.
    final Constraint disclosuresConstraint = getDisclosuresConstraint();
    if (disclosuresConstraint == null) {
      return;
    }
    // Both queries use the same filter, so the language rows fetched always belong to the comments
    // fetched in the same call.
    final List<ManagedObject> comments = moAccess.runQueries(
        moAccess.startQuery(PortfolioManagedCommentType.INSTANCE,
            disclosuresConstraint).selectAll(),

        moAccess.startQuery(PortfolioManagedCommentLgType.INSTANCE,
            getLgDisclosuresConstraint(disclosuresConstraint)).selectAll());
    moSet.reset(new ObjectType[] {PortfolioManagedCommentType.INSTANCE, PortfolioManagedCommentLgType.INSTANCE}, comments);
  }

  /**
   * Builds one AND of conditions from the filter widgets; an unset widget adds nothing, except for
   * portfolio and comment type, which always add a condition.
   */
  private Constraint getDisclosuresConstraint() {
    final List<Constraint> constaints = new ArrayList<Constraint>();
    if (portfolioCombo.getSelectedItem() != null) {
      final ManagedObject mo = portfolioCombo.getSelectedItem();
      constaints.add(equal(PortfolioManagedCommentType.PORTF_ID, mo.get(PortfolioType.ID)));
    } else {
      // Without a chosen portfolio, the PORTF_ID value must be greater than -1, so any stored id
      // of 0 or more matches.
      constaints.add(strictlyGreaterThan(new ValueOperand(-1, PortfolioManagedCommentType.PORTF_ID)));
    }
    if (ptfShareCombo.getSelectedItem() != null) {
      final ManagedObject mo = (ManagedObject) ptfShareCombo.getSelectedItem();
      // A share class is identified by currency, class and type together, so all three are
      // matched; the portfolio is already matched above.
      constaints.add(equal(PortfolioManagedCommentType.CURRENCY_ID, mo.get(PortfolioShareClassType.CURRENCY_ID)));
      constaints.add(equal(PortfolioManagedCommentType.SHARE_CLASS_ID, mo.get(PortfolioShareClassType.SHARE_CLASS_ID)));
      constaints.add(equal(PortfolioManagedCommentType.SHARE_TYPE_ID, mo.get(PortfolioShareClassType.SHARE_TYPE_ID)));
    }
    if (commentTypeCombo.getSelectedItem() != null) {
      final ManagedObject mo = (ManagedObject) commentTypeCombo.getSelectedItem();
      constaints.add(equal(PortfolioManagedCommentType.COMMENT_TYPE_ID, mo.get(TCommentTypeType.ID)));
    } else {
      // Without a selected type, restrict to comment types having no frequency
      constaints.add(equal(PortfolioManagedCommentType.COMMENT_TYPE_ID, TCommentTypeType.ID));
      constaints.add(or(equal(TCommentTypeType.FREQUENCY_ID, -1), isNull(TCommentTypeType.FREQUENCY_ID)));
    }
    if (statusCombo.getSelectedItem() != null) {
      final ManagedObject mo = (ManagedObject) statusCombo.getSelectedItem();
      constaints.add(equal(PortfolioManagedCommentType.STATUS_ID, mo.get(TCommentStatusType.ID)));
    }
    if (countryCombo.getSelectedItem() != null) {
      final ManagedObject mo = (ManagedObject) countryCombo.getSelectedItem();
      constaints.add(equal(PortfolioManagedCommentType.COUNTRY_ID, mo.get(TCountryType.ID)));
    }
    final Date beginDate = fromDate.getDate();
    final Date endDate = toDate.getDate();
    if (beginDate != null && endDate != null) {
      // When both dates are set and DateUtils.compare returns a negative value, a warning is shown
      // and null is returned, so loadComments skips the query.
      if (DateUtils.compare(beginDate, endDate) < 0) {
        JOptionPane
            .showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg"), ATRResource.getString("answer.message.title"),
                JOptionPane.WARNING_MESSAGE);
        return null;
      }
    }
    if (beginDate != null) {
      // With a from date, only comments whose begin date passes the greaterThan test against it
      // are kept.
      constaints.add(greaterThan(PortfolioManagedCommentType.BEGIN_DATE, beginDate));
    }
    if (endDate != null) {
      // An open-ended comment with a null end date still matches any to date.
      constaints.add(or(lesserThan(PortfolioManagedCommentType.END_DATE, endDate), isNull(PortfolioManagedCommentType.END_DATE)));
    }

    return and(constaints);
  }

  /**
   * Adds a join on COMMENT_ID to the comment filter, so the conditions on comment columns also
   * restrict the language rows.
   */
  private Constraint getLgDisclosuresConstraint(final Constraint commentsConstraint) {
    final Constraint constraint = and(commentsConstraint, equal(PortfolioManagedCommentType.COMMENT_ID, PortfolioManagedCommentLgType.COMMENT_ID));
    // With a display language chosen, only that language's rows are loaded, for example only the
    // rows whose LANGUAGE_ISO_CODE equals the code of the chosen entry.
    if (displayLgCombo.getSelectedItem() != null) {
      final ManagedObject mo = (ManagedObject) displayLgCombo.getSelectedItem();
      final String lg = mo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
      return and(constraint, equal(PortfolioManagedCommentLgType.LANGUAGE_ISO_CODE, lg));
    }
    // Without a display language, each comment brings only the row flagged as its original
    // language.
    return and(constraint, equal(PortfolioManagedCommentLgType.IS_ORIGINAL_LG, true));
  }

  @Override
  protected void create() {
    // A null default language is passed on when no display language is chosen.
    String defaultLg = null;
    final ManagedObject mo = (ManagedObject) displayLgCombo.getSelectedItem();
    if (mo != null) {
      defaultLg = mo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
    }
    final ManagedObject frameMo = PortfolioDisclosureFrameType.frameMoForCreation(defaultLg);
    FrameManager.open(frameMo);
  }

  @Override
  protected void edit() {
    // Uses the value in model column 0 of the selected row as the comment object and opens its
    // frame by COMMENT_ID.
    final ManagedObject mo = (ManagedObject) commentTable.getModel().getValueAt(commentTable.getSelectedRow(), 0);
    final ManagedObject frameMo = PortfolioDisclosureFrameType.frameMoForEdition(mo.get(PortfolioManagedCommentType.COMMENT_ID));
    FrameManager.open(frameMo);
  }

  @Override
  protected boolean isCreateAllowed() {
    // Creating needs full access to the create right, while editing is governed by the separate
    // admin right below.
    return moAccess.isFullAccess(TechUnitRightType.PORTFOLIO_CREATE_DISCLOSURE);
  }

  @Override
  protected Access getEditAccess() {
    return AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.PORTFOLIO_ADMIN_DISCLOSURE);
  }

  private void init() {
    // The portfolio combo comes from a shared builder using fullAccessFactory instead of being
    // built from moSet like the other combos.
    portfolioCombo = PortfolioComboBoxBuilder.init(fullAccessFactory).get();
    ptfShareCombo = createPortfShareComboBox();
    statusCombo = createSelectionCombo(TCommentStatusType.ID);
    countryCombo = createSelectionCombo(TCountryType.ID);
    // Only comment types with a frequency of -1 or null are offered, matching the default rule in
    // getDisclosuresConstraint.
    commentTypeCombo = createSelectionCombo(TCommentTypeType.ID, new MoFilter() {
      @Override
      public boolean accept(ManagedObject mo) {
        final Integer frequency = mo.get(TCommentTypeType.FREQUENCY_ID);
        return frequency == null || frequency == -1;
      }
    });
    fromDate = new GUIDateComboBox();
    // The names identify the two date widgets, which are also exposed through getFromDate and
    // getToDate.
    fromDate.setName("fromDate");
    toDate = new GUIDateComboBox();
    toDate.setName("toDate");
    displayLgCombo = createSelectionCombo(PortfolioLanguageType.LANGUAGE_ISO_CODE);
  }

  private JMoComboBox createPortfShareComboBox() {
    // The model draws from the same moSet as the other widgets, so reloading that set changes
    // which share classes it can list.
    final AbstractMoComboModel comboModel = new PortfShareComboModel(moSet, moAccess.getDescriptionHandler(), selectionHandler);
    final JMoComboBox comboBox = fullAccessFactory.getJMoComboBox(PortfolioManagedCommentType.PORTF_ID, comboModel, moSet, selectionHandler);
    comboBox.setName("PortfShare");
    return comboBox;
  }

  private MoStringifier getPtfShareStringifier() {
    return new MoStringifier() {
      @Override
      public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        // A null row renders as an empty string.
        if (mo == null) {
          return "";
        }
        final List<ManagedObject> portfShares = moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFilter() {
          @Override
          public boolean accept(ManagedObject shares) {
            // A share class matches only when portfolio, class, type and currency ids are all
            // equal; Utils.equals is used for each id comparison.
            return Utils.equals(shares.get(PortfolioShareClassType.PORTF_ID), mo.get(PortfolioManagedCommentType.PORTF_ID)) &&
                Utils.equals(shares.get(PortfolioShareClassType.SHARE_CLASS_ID), mo.get(PortfolioManagedCommentType.SHARE_CLASS_ID)) &&
                Utils.equals(shares.get(PortfolioShareClassType.SHARE_TYPE_ID), mo.get(PortfolioManagedCommentType.SHARE_TYPE_ID)) &&
                Utils.equals(shares.get(PortfolioShareClassType.CURRENCY_ID), mo.get(PortfolioManagedCommentType.CURRENCY_ID));
          }
        });
        // No matching share class, for example a comment with no share set, gives an empty cell;
        // when several match, the first one found is used.
        if (portfShares.isEmpty()) {
          return "";
        }
        final String ptfShareName = portfShares.get(0).get(PortfolioShareClassType.NAME);
        return ptfShareName == null ? "" : ptfShareName;
      }
    };
  }

  public GUIDateComboBox getFromDate() {
    return fromDate;
  }

  public GUIDateComboBox getToDate() {
    return toDate;
  }

  /**
   * The combo model has PortfolioType as its source type, while its stringifier, tooltip and
   * comparator come from PortfolioShareClassType, so it lists share classes of the portfolio held
   * in sourceMo.
   */
  static class PortfShareComboModel extends AbstractMoComboModel {

    PortfShareComboModel(final MoSet moSet,
                         final MoDescriptionHandler descriptionHandler,
                         final MoSelectionHandler selectionHandler) {
      super(PortfolioType.INSTANCE, moSet,
          descriptionHandler.getStringifier(PortfolioShareClassType.INSTANCE), descriptionHandler.getTooltipStringifier(PortfolioShareClassType.INSTANCE),
          selectionHandler, descriptionHandler.getComparableProvider(PortfolioShareClassType.INSTANCE), descriptionHandler);
    }

    @Override
    protected void updateDisplayedValue() {
      // Each refresh clears the list and the current selection before reloading, so a share of the
      // previous portfolio can never stay selected.
      clearModelContent();
      selectedMo = null;
      addMosToModel(reloadMos());
    }

    @Override
    protected void selectionChange() {
    }

    @Override
    protected List<ManagedObject> reloadMos() {
      // sourceMo is copied to a final local so the anonymous filter can read it.
      final ManagedObject source = sourceMo;
      final List<ManagedObject> mos = moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFilter() {
        @Override
        public boolean accept(ManagedObject mo) {
          // With no portfolio chosen, no share class passes the filter, so the list holds only the
          // empty choice.
          if (source == null) {
            return false;
          }
          // Utils.compare is used on the portfolio ids, and a share class is kept when the result
          // is 0.
          return Utils.compare(source.get(PortfolioType.ID), mo.get(PortfolioShareClassType.PORTF_ID)) == 0;
        }
      });
      // The added null entry lets the user clear the share filter from the combo itself.
      mos.add(null);
      return mos;
    }
  }

  /**
   * Presets the filters from outside the panel and then runs the same query as the no-argument
   * loadComments.
   */
  public void loadComments(final ManagedObject portfMo, final ManagedObject commentMo, final Date date) {
    if (commentMo != null) {
      // The comment type is looked up in moSet from the comment's link, so the type must already
      // be loaded there by loadData.
      final ManagedObject commentTypeMo = MoLinkUtils.findTargetMo(commentMo, PortfolioManagedCommentType.COMMENT_TYPE_ID, moSet);
      // Setting it on the model selects the type without the commentTypeCombo.setSelectedItem call
      // used in clearSelectionCriteria.
      commentTypeCombo.getModel().setSelectedItem(commentTypeMo);
    }
    portfolioCombo.setSelectedItem(portfMo);
    // The date is used as the to date, so the query keeps comments whose end date passes the
    // lesserThan test against it or is null.
    toDate.setDate(date);
    loadComments();
  }
}
