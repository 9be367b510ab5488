/*
 * Edits one portfolio-level disclosure comment: its portfolio, optional share class, comment type,
 * country, validity dates and status. The panel works on a moSet filled by loadData with cached
 * typology tables and queried rows for the comment, its language rows, portfolios, share classes
 * and users, and each editor writes its choice back into that set. One constructor opens an
 * existing comment and locks its identifying fields. The other takes a fresh id, creates the
 * comment with a default language and leaves those fields editable. The nested combo model keeps
 * the share-class choice in step with the chosen portfolio and copies it into three key fields of
 * the comment.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.functions.disclosures.CommentOriginalLgCheck;
import com.brabetor.checks.functions.disclosures.PtfGenericDisclosureUnicityCheck;
import com.brabetor.client.reporting.disclosures.utils.DefaultLanguage;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.BeginDateShouldBeBeforeEndDateCheck;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.comment.TCommentStatusLgType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.comment.TCommentTypeLgType;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PortfolioDisclosureEditPanel extends AbstractDisclosureEditPanel {

  /**
   * Both this combo and ptfShareCombo are bound to PORTF_ID; the share-class list is narrowed by
   * the portfolio held as the model's source object.
   */
  private JMoComboBox portfolioCombo;
  private JMoComboBox ptfShareCombo;
  private JMoComboBox commentTypeCombo;
  private JMoComboBox countryCombo;
  private JMoDateComboBox beginDate;
  private JMoDateComboBox endDate;

  private JMoComboBox statusCombo;

  /**
   * Opens an existing comment. The editing language starts as the user's locale language and is
   * replaced by the ISO code of the first language row flagged as original, so a comment whose
   * original row is German opens in German even for an English-locale user.
   */
  public PortfolioDisclosureEditPanel(Integer commentId, MoSelectionHandler selectionHandler, MoAccess moAccess,
      boolean isRightReadOnly) {
    super(commentId, selectionHandler, moAccess, isRightReadOnly);

    String lg = moAccess.getLocale().getLanguage();
    List<ManagedObject> commentLgs = moSet.getAll(PortfolioManagedCommentLgType.INSTANCE);
    for (ManagedObject mo : commentLgs) {
      if (mo.get(PortfolioManagedCommentLgType.IS_ORIGINAL_LG, false)) {
        lg = mo.get(PortfolioManagedCommentLgType.LANGUAGE_ISO_CODE);
        break;
      }
    }

    initialiseSelection(commentId, lg);

    // Identifying fields are locked when editing; this needs init() to have already built the
    // combos, otherwise setEnabled would be called on null fields.
    setStatusComponents(false);
    // The three checks cover disclosure uniqueness, the original-language flag, and the begin/end
    // date order on the comment row.
    addChecks(new MoCheck[] { new PtfGenericDisclosureUnicityCheck(moAccess), new CommentOriginalLgCheck(),
        new BeginDateShouldBeBeforeEndDateCheck(PortfolioManagedCommentType.INSTANCE,
            PortfolioManagedCommentType.BEGIN_DATE, PortfolioManagedCommentType.END_DATE) });
  }

  /**
   * Creates a new comment whose id comes from moAccess.getNextId for the comment type; the comment
   * and its default-language row are created before initialiseSelection so the editors have a row
   * to bind to.
   */
  public PortfolioDisclosureEditPanel(DefaultLanguage language, MoSelectionHandler selectionHandler,
                                      MoAccess moAccess, boolean isRightReadOnly) {
    super(moAccess.getNextId(PortfolioManagedCommentType.INSTANCE, 1), selectionHandler, moAccess, isRightReadOnly);
    createCommentAndDefaultLg(commentId, language.getIsoCode(), false);
    initialiseSelection(commentId, language.getIsoCode());

    // Creation mode unlocks portfolio, country, type and begin date; the share combo keeps
    // whatever enabled state it was built with.
    setStatusComponents(true);
    addChecks(new MoCheck[] { new PtfGenericDisclosureUnicityCheck(moAccess), new CommentOriginalLgCheck(),
        new BeginDateShouldBeBeforeEndDateCheck(PortfolioManagedCommentType.INSTANCE,
            PortfolioManagedCommentType.BEGIN_DATE, PortfolioManagedCommentType.END_DATE) });
  }

  protected boolean isPortfolioCentered() {
    return true;
  }

  @SuppressWarnings("unchecked")
  protected void loadData() {
    moSet = MoSetBuilder.init(moAccess.getLocale())
        .addAll(
            moAccess.getFromCache(TCommentTypeType.INSTANCE, TCommentTypeLgType.INSTANCE, TLanguageType.INSTANCE,
                TLanguageLgType.INSTANCE, TCommentStatusType.INSTANCE, TCommentStatusLgType.INSTANCE,
                TCountryType.INSTANCE, TCountryLgType.INSTANCE))
        .addAll(moAccess.runQueries(
            moAccess.startQuery(PortfolioManagedCommentType.INSTANCE,
                Constraints.equal(PortfolioManagedCommentType.COMMENT_ID, commentId))
                .selectAll(),
            moAccess.startQuery(PortfolioManagedCommentLgType.INSTANCE,
                Constraints.equal(PortfolioManagedCommentLgType.COMMENT_ID, commentId))
                .selectAll(),
            moAccess.startQuery(
                PortfolioLanguageType.INSTANCE,
                Constraints.and(Constraints.equal(PortfolioManagedCommentType.PORTF_ID, PortfolioType.ID),
                    Constraints.equal(PortfolioManagedCommentType.COMMENT_ID, commentId),
                    Constraints.equal(PortfolioLanguageType.PORTF_ID, PortfolioType.ID)))
                .selectAll(),
            moAccess.startQuery(TechUserType.INSTANCE).select(TechUserType.NAME).select(TechUserType.ID),
            moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
                .select(PortfolioType.ID)
                .select(PortfolioType.CODE)
                .select(PortfolioType.NAME),
            moAccess.startQuery(
                PortfolioShareClassType.INSTANCE,
                Constraints.and(
                    Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                    createPositiveIdsConstraintAndNoCompositePortfolio(PortfolioShareClassType.PORTF_ID)))
                .select(PortfolioShareClassType.PORTF_ID)
                .select(PortfolioShareClassType.CURRENCY_ID)
                .select(PortfolioShareClassType.SHARE_CLASS_ID)
                .select(PortfolioShareClassType.SHARE_TYPE_ID)
                .select(PortfolioShareClassType.NAME)))
        .getMoSet();
    // Runs after moSet is replaced so it acts on the freshly loaded comment rows.
    updateHtmlCommentWithPlainText();
  }

  protected JComponent createCharacteristicPanel() {
    // init() must come first because it creates every editor the grid below places.
    init();

    JPanel panel = GUIGridPanelBuilder.init()
        .add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioCombo)
        .add(descriptionHandler.getName(PortfolioShareClassType.INSTANCE), ptfShareCombo)
        .newRow()
        .add(descriptionHandler.getName(TCommentTypeType.INSTANCE), commentTypeCombo)
        .add(descriptionHandler.getName(TCountryType.INSTANCE), countryCombo)
        .newRow()
        .add(ATRResource.getString("From"), beginDate)
        .add(ATRResource.getString("To"), endDate)
        .newRow()
        .add(descriptionHandler.getName(TCommentStatusType.INSTANCE), statusCombo)
        .newRow(10)
        .add(commentCreationAuditLabel, 2)
        .add(commentModifAuditLabel, 2)
        .getFilledPanel();

    // Only the share combo gets a fixed 250x20 size, applied after the panel has been filled.
    JComponentUtils.resizeComponent(ptfShareCombo, new Dimension(250, 20));
    return panel;
  }

  /**
   * Editors are bound to fields of the comment; the two date editors are cast to JMoDateComboBox,
   * so a factory editor of another type for these fields would throw ClassCastException.
   */
  private void init() {
    portfolioCombo = createLinkCombo(PortfolioManagedCommentType.PORTF_ID);
    ptfShareCombo = createPortfShareComboBox();
    beginDate = (JMoDateComboBox) editorFactory.getEditor(PortfolioManagedCommentType.BEGIN_DATE);
    endDate = (JMoDateComboBox) editorFactory.getEditor(PortfolioManagedCommentType.END_DATE);
    endDate.setName("endDate");
    beginDate.setName("beginDate");
    statusCombo = createLinkCombo(PortfolioManagedCommentType.STATUS_ID);
    countryCombo = createLinkCombo(PortfolioManagedCommentType.COUNTRY_ID);
    // Only comment types with no frequency or a frequency of -1 are offered; a type with frequency
    // 3, for example, is hidden.
    commentTypeCombo = createLinkCombo(PortfolioManagedCommentType.COMMENT_TYPE_ID, new MoFilter() {
      @Override
      public boolean accept(ManagedObject mo) {
        Integer frequency = mo.get(TCommentTypeType.FREQUENCY_ID);
        return frequency == null || frequency == -1;
      }
    });

    setName("Portfolio/Share Disclosure ");
  }

  /**
   * Uses the custom model below rather than a plain link combo, yet binds to PORTF_ID like
   * portfolioCombo; the share-class fields themselves are written by the model's selectionChange.
   */
  private JMoComboBox createPortfShareComboBox() {
    AbstractMoComboModel comboModel = new PortfShareComboModel(moSet, moAccess.getDescriptionHandler(), selectionHandler);
    JMoComboBox comboBox = editorFactory.getJMoComboBox(PortfolioManagedCommentType.PORTF_ID, comboModel, moSet, selectionHandler);
    comboBox.setName("PortfShare");
    return comboBox;
  }


  /**
   * creationMode is true for a new comment. Status follows only the user's right, and endDate is
   * never touched here, so it keeps the editor's default enabled state in both modes.
   */
  private void setStatusComponents(boolean creationMode) {
    portfolioCombo.setEnabled(creationMode);
    if (!creationMode) {
      ptfShareCombo.setEnabled(false);
    }
    countryCombo.setEnabled(creationMode);
    commentTypeCombo.setEnabled(creationMode);
    statusCombo.setEnabled(!isRightReadOnly);
    beginDate.setEnabled(creationMode);
  }

  /**
   * Combo model whose source object is a portfolio and whose entries are that portfolio's share
   * classes plus an empty choice. On the comment a share class is identified only by four values:
   * portfolio, currency, share class and share type.
   */
  static class PortfShareComboModel extends AbstractMoComboModel {
    private final MoSelectionHandler selectionHandler;

    PortfShareComboModel(MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler) {
      super(PortfolioType.INSTANCE, moSet, descriptionHandler.getStringifier(PortfolioShareClassType.INSTANCE), descriptionHandler.getTooltipStringifier(
          PortfolioShareClassType.INSTANCE), selectionHandler, descriptionHandler.getComparableProvider(PortfolioShareClassType.INSTANCE), descriptionHandler);
      this.selectionHandler = selectionHandler;
    }

    @Override
    protected void updateDisplayedValue() {
      // List and selection are cleared first so a share class from a previously chosen portfolio
      // cannot stay selected.
      clearModelContent();
      selectedMo = null;

      addMosToModel(reloadMos());

      // With no comment selected the list stays filled but nothing is chosen.
      ManagedObject comment = selectionHandler.getLastSelectedMo(PortfolioManagedCommentType.INSTANCE);
      if (comment == null) {
        return;
      }
      final Integer currencyId = comment.get(PortfolioManagedCommentType.CURRENCY_ID);
      final Integer portfId = comment.get(PortfolioManagedCommentType.PORTF_ID);
      final Integer shareClassId = comment.get(PortfolioManagedCommentType.SHARE_CLASS_ID);
      final Integer shareTypeId = comment.get(PortfolioManagedCommentType.SHARE_TYPE_ID);
      // Looks for the share-class row whose four key values all equal the comment's. A comment
      // saved with -1 in the three share fields matches no row unless one carries those same
      // values, so the empty choice remains.
      List portfShares = moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFilter() {
        @Override
        public boolean accept(ManagedObject mo) {
          return Utils.equals(mo.get(PortfolioShareClassType.CURRENCY_ID), currencyId)
              && Utils.equals(mo.get(PortfolioShareClassType.PORTF_ID), portfId)
              && Utils.equals(mo.get(PortfolioShareClassType.SHARE_CLASS_ID), shareClassId)
              && Utils.equals(mo.get(PortfolioShareClassType.SHARE_TYPE_ID), shareTypeId);
        }
      });
      if (portfShares.isEmpty()) {
        return;
      }
      // If several rows share those keys, only the first is selected.
      ManagedObject portfShare = (ManagedObject) portfShares.get(0);
      setSelectedItem(portfShare);
    }

    @Override
    protected List<ManagedObject> reloadMos() {
      List<ManagedObject> mos = moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFilter() {
        @Override
        public boolean accept(ManagedObject mo) {

          // With no portfolio chosen yet, the list holds nothing but the null entry added below.
          if(sourceMo==null) {
            return false;
          }

          return Utils.compare(sourceMo.get(PortfolioType.ID),
                               mo.get(PortfolioShareClassType.PORTF_ID)) == 0;
        }
      });
      // The trailing null entry lets the user clear the share class; selectionChange then writes
      // -1 to all three fields.
      mos.add(null);
      return mos;
    }

    @Override
    protected void selectionChange() {
      ManagedObject comment = selectionHandler.getLastSelectedMo(PortfolioManagedCommentType.INSTANCE);
      if (comment == null) {
        return;
      }

      // -1 is the value the comment stores when no share class is chosen.
      Integer shareTypeId = -1;
      Integer shareClassId = -1;
      Integer currencyId = -1;
      if (selectedMo != null) {
        shareTypeId = selectedMo.get(PortfolioShareClassType.SHARE_TYPE_ID);
        shareClassId = selectedMo.get(PortfolioShareClassType.SHARE_CLASS_ID);
        currencyId = selectedMo.get(PortfolioShareClassType.CURRENCY_ID);
      }
      // The three updates go straight into moSet under the comment's key, which is how the share
      // choice reaches the stored comment.
      moSet.update(comment.getKey(), PortfolioManagedCommentType.SHARE_TYPE_ID, shareTypeId);
      moSet.update(comment.getKey(), PortfolioManagedCommentType.SHARE_CLASS_ID, shareClassId);
      moSet.update(comment.getKey(), PortfolioManagedCommentType.CURRENCY_ID, currencyId);
    }
  }
}
