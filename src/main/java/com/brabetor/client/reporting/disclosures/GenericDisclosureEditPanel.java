/*
 * Builds the edit form for a generic disclosure comment, in either creation mode (a freshly
 * reserved comment id and a default language) or edition mode (an existing comment id). Each
 * constructor hands the id to the superclass and then selects the all-portfolios row, initialises
 * the selection for the comment and its language, sets which controls are editable and registers
 * the validation checks. The combos and date editors are created by init(), which
 * createCharacteristicPanel() calls. setStatusComponents() uses those fields, so the
 * characteristic panel must already be built when a constructor reaches that call. loadData()
 * fills the shared moSet that the constructors and selection helpers read.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.checks.functions.disclosures.CommentOriginalLgCheck;
import com.brabetor.checks.functions.disclosures.GenericDisclosureUnicityCheck;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.reporting.disclosures.utils.DefaultLanguage;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.BeginDateShouldBeBeforeEndDateCheck;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCountryLgType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.TShareClassLgType;
import com.brabetor.metamodel.typology.TShareClassType;
import com.brabetor.metamodel.typology.TSharesTypeLgType;
import com.brabetor.metamodel.typology.TSharesTypeType;
import com.brabetor.metamodel.typology.comment.TCommentStatusLgType;
import com.brabetor.metamodel.typology.comment.TCommentStatusType;
import com.brabetor.metamodel.typology.comment.TCommentTypeLgType;
import com.brabetor.metamodel.typology.comment.TCommentTypeType;

import java.util.List;

import javax.swing.JComponent;

public class GenericDisclosureEditPanel extends AbstractDisclosureEditPanel {

	private JMoComboBox commentTypeCombo;
	private JMoComboBox countryCombo;
	private JMoComboBox currencyCombo;
	private JMoComboBox shareTypeCombo;
	private JMoComboBox shareClassCombo;
	private JMoComboBox statusCombo;
	private JMoDateComboBox beginDate;
	private JMoDateComboBox endDate;

	/**
	 * creation mode panel
	 */
	public GenericDisclosureEditPanel(DefaultLanguage commentDefaultLanguage, MoSelectionHandler selectionHandler,
			MoAccess moAccess, boolean isRightReadOnly) {
		// The id is taken from moAccess before the superclass runs, so the new comment already has
		// its id when the superclass is built with it.
		super(moAccess.getNextId(PortfolioManagedCommentType.INSTANCE, 1), selectionHandler, moAccess, isRightReadOnly);
		// The trailing false is passed through unchanged. The comment and its default-language row
		// are created under the reserved commentId before the selection is initialised on them.
		createCommentAndDefaultLg(commentId, commentDefaultLanguage.getIsoCode(), false);
		selectDefaultPortfolioLanguage(selectionHandler);
		// The language ISO code passed here must match the language row created just above.
		initialiseSelection(commentId, commentDefaultLanguage.getIsoCode());
		setStatusComponents(true);
		addChecks(new GenericDisclosureUnicityCheck(moAccess), new CommentOriginalLgCheck(),
				new BeginDateShouldBeBeforeEndDateCheck(PortfolioManagedCommentType.INSTANCE,
						PortfolioManagedCommentType.BEGIN_DATE, PortfolioManagedCommentType.END_DATE));
	}

	/**
	 * Edition mode panel
	 */
	public GenericDisclosureEditPanel(Integer commentId, MoSelectionHandler selectionHandler, MoAccess moAccess,
			boolean isRightReadOnly) {
		super(commentId, selectionHandler, moAccess, isRightReadOnly);
		// Fallback language: the user's locale language, used only when no language row of the
		// comment is flagged as the original.
		String lg = moAccess.getLocale().getLanguage();

		List<ManagedObject> commentLgs = moSet.getAll(PortfolioManagedCommentLgType.INSTANCE);
		for (ManagedObject mo : commentLgs) {
			// A missing flag reads as false, and the loop stops at the first original row. For
			// example, rows fr (not original) and en (original) give lg = "en".
			if (mo.get(PortfolioManagedCommentLgType.IS_ORIGINAL_LG, false)) {
				lg = mo.get(PortfolioManagedCommentLgType.LANGUAGE_ISO_CODE);
				break;
			}
		}
		selectDefaultPortfolioLanguage(selectionHandler);
		initialiseSelection(commentId, lg);
		// Edition mode locks the identifying fields; only status and end date stay editable, and
		// only when the user is not read-only.
		setStatusComponents(false);
		addChecks(new GenericDisclosureUnicityCheck(moAccess), new CommentOriginalLgCheck(),
				new BeginDateShouldBeBeforeEndDateCheck(PortfolioManagedCommentType.INSTANCE,
						PortfolioManagedCommentType.BEGIN_DATE, PortfolioManagedCommentType.END_DATE));
	}

	/**
	 * generic disclosures are never portfolio centered
	 */
	@Override
	protected boolean isPortfolioCentered() {
		return false;
	}

	@Override
	protected void loadData() {
		// Combines the cached typology tables (comment types, languages, statuses, countries,
		// share classes, share types, currencies and their language tables) with four queries.
		// These fetch the comment, its language rows, the all-portfolios portfolio, and the name
		// and id of every tech user.
		moSet = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(TCommentTypeType.INSTANCE, TCommentTypeLgType.INSTANCE,
						TLanguageType.INSTANCE, TLanguageLgType.INSTANCE, TCommentStatusType.INSTANCE,
						TCommentStatusLgType.INSTANCE, TCountryType.INSTANCE, TCountryLgType.INSTANCE,
						TShareClassType.INSTANCE, TShareClassLgType.INSTANCE, TSharesTypeType.INSTANCE,
						TSharesTypeLgType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
				.addAll(moAccess.runQueries(
						// comment
						moAccess.startQuery(PortfolioManagedCommentType.INSTANCE,
								Constraints.equal(PortfolioManagedCommentType.COMMENT_ID, commentId)).selectAll(),
						// comment Lg
						moAccess.startQuery(PortfolioManagedCommentLgType.INSTANCE,
								Constraints.equal(PortfolioManagedCommentLgType.COMMENT_ID, commentId)).selectAll(),
						// all portfolio
						moAccess.startQuery(PortfolioType.INSTANCE,
								Constraints.equal(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID)).selectAll(),
						moAccess.startQuery(TechUserType.INSTANCE).select(TechUserType.NAME)
								.select(TechUserType.ID))).getMoSet();

		// Runs after moSet is replaced, so the conversion works on the freshly loaded comment
		// rows.
		updateHtmlCommentWithPlainText();
	}

	private void selectDefaultPortfolioLanguage(MoSelectionHandler selectionHandler) {
		// Only the all-portfolios row is queried in loadData(), so the first element is that row
		// when it exists.
		List ptfMos = moSet.getAll(PortfolioType.INSTANCE);
		if (!ptfMos.isEmpty()) {
			selectionHandler.select((ManagedObject) ptfMos.get(0));
		} else {
			// The error is only shown; the constructor carries on without a portfolio selection.
			ExceptionDialog.showException(new RuntimeException("Missing portfolio -1"));
		}
	}

	/**
	 * init graphic controls of the panel
	 */
	private void init() {
		// The filter keeps only comment types whose frequency is null or -1. A type with frequency
		// 3, for example, does not appear in the combo.
		commentTypeCombo = createLinkCombo(PortfolioManagedCommentType.COMMENT_TYPE_ID, new MoFilter() {
			@Override
			public boolean accept(ManagedObject mo) {
				Integer frequency = mo.get(TCommentTypeType.FREQUENCY_ID);
				if (frequency == null || frequency == -1) {
					return true;
				}
				return false;
			}
		});
		statusCombo = createLinkCombo(PortfolioManagedCommentType.STATUS_ID);
		countryCombo = createLinkCombo(PortfolioManagedCommentType.COUNTRY_ID);
		currencyCombo = createLinkCombo(PortfolioManagedCommentType.CURRENCY_ID);
		shareClassCombo = createLinkCombo(PortfolioManagedCommentType.SHARE_CLASS_ID);
		shareTypeCombo = createLinkCombo(PortfolioManagedCommentType.SHARE_TYPE_ID);
		// The casts assume the editor factory returns date combo boxes for both date fields; any
		// other editor type raises a ClassCastException here.
		beginDate = (JMoDateComboBox) editorFactory.getEditor(PortfolioManagedCommentType.BEGIN_DATE);
		endDate = (JMoDateComboBox) editorFactory.getEditor(PortfolioManagedCommentType.END_DATE);
		endDate.setName("endDate");
		beginDate.setName("beginDate");
		setName("Generic Disclosure Edition/Creation");
	}

	/**
	 * creationMode enables the identifying fields (country, comment type, begin date, share class,
	 * share type, currency). Status and end date depend only on isRightReadOnly, in both modes.
	 */
	private void setStatusComponents(boolean creationMode) {
		countryCombo.setEnabled(creationMode);
		commentTypeCombo.setEnabled(creationMode);
		beginDate.setEnabled(creationMode);
		shareClassCombo.setEnabled(creationMode);
		shareTypeCombo.setEnabled(creationMode);
		currencyCombo.setEnabled(creationMode);
		statusCombo.setEnabled(!isRightReadOnly);
		endDate.setEnabled(!isRightReadOnly);
	}

	@Override
	protected JComponent createCharacteristicPanel() {
		// init() must run before the builder below, because it creates every control the builder
		// places.
		init();
		// Rows: comment type and currency; share class and share type; two blanks and then
		// country; begin and end dates; status; then the creation and modification audit labels,
		// each spanning two cells.
		return GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(TCommentTypeType.INSTANCE), commentTypeCombo)
				.add(descriptionHandler.getName(TCurrencyType.INSTANCE), currencyCombo)
				.newRow()
				.add(descriptionHandler.getName(TShareClassType.INSTANCE), shareClassCombo)
				.add(descriptionHandler.getName(TSharesTypeType.INSTANCE), shareTypeCombo)
				.newRow()
				.insertBlank()
				.insertBlank()
				.add(descriptionHandler.getName(TCountryType.INSTANCE), countryCombo)
				.newRow()
				.add(descriptionHandler.getName(PortfolioManagedCommentType.BEGIN_DATE), beginDate)
				.add(descriptionHandler.getName(PortfolioManagedCommentType.END_DATE), endDate)
				.newRow()
				.add(descriptionHandler.getName(TCommentStatusType.INSTANCE), statusCombo)
				.newRow(10)
				.add(commentCreationAuditLabel, 2)
				.add(commentModifAuditLabel, 2)
				.getFilledPanel();
	}
}
