/*
 * Swing administration panel for portfolio management comments: it filters comments by portfolio,
 * portfolio group, manager, analyst, type, status, start date and display language, shows them in
 * a table, and opens frames to create or edit them. loadData fills the shared moSet with cached
 * typologies and queried portfolios, lots, actors and portfolio languages. init, called from
 * createSelectionPanel, builds the combos and reads its locale from moSet, so it relies on
 * loadData having run. loadComments turns the current selections into one constraint for comments
 * and a derived one for their language rows. It then replaces just those two object types in
 * moSet, which backs the table.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ManagmentCommentFrameType;
import com.brabetor.client.reporting.disclosures.utils.DefaultCommentStringifier;
import com.brabetor.client.reporting.disclosures.utils.TranslatedStatusStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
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
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Admin panel whose combo fields are null until createSelectionPanel runs init, so the constraint
 * builders and clearSelectionCriteria need the selection panel to exist first.
 */
public class ManagmentCommentAdminPanel extends AbstractDisclosureAdminPanel {

	private JMoFilterableCombo portfolioCombo;
	private JMoFilterableCombo ptfGroupCombo;
	private JMoFilterableCombo managerCombo;
	private JMoFilterableCombo analystCombo;
	private JMoComboBox commentTypeCombo;
	private JMoComboBox statusCombo;
	private GUIDateComboBox fromDate;
	private JMoComboBox displayLgCombo;
	private JMoTable commentTable;

	ManagmentCommentAdminPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly) {
		super(moAccess, selectionHandler, isRightReadOnly);
	}

	@Override
	protected void loadData() {
		// Typologies come from the cache, while portfolios, lots, actors and portfolio languages
		// are queried in one runQueries call; only ID, code and name columns are fetched for
		// portfolios, ID and name for lots, and ID and last name for actors, which is all the
		// combos and the table need.
		this.moSet = MoSetBuilder.init(this.moAccess.getLocale())
				.addAll(this.moAccess.getFromCache(TCommentTypeType.INSTANCE,
													TCommentTypeLgType.INSTANCE,
													TLanguageType.INSTANCE,
													TLanguageLgType.INSTANCE,
													TCommentStatusType.INSTANCE,
													TCommentStatusLgType.INSTANCE))
				.addAll(this.moAccess.runQueries(this.moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
																.select(PortfolioType.ID)
																.select(PortfolioType.CODE)
																.select(PortfolioType.NAME),
												this.moAccess.startQuery(PortfolioLotType.INSTANCE, Constraints.greaterThan(new ValueOperand(0, PortfolioLotType.ID)))
																.select(PortfolioLotType.ID)
																.select(PortfolioLotType.NAME),
												this.moAccess.startQuery(ActorsType.INSTANCE)
																.select(ActorsType.ID)
																.select(ActorsType.LAST_NAME),
												this.moAccess.startQuery(PortfolioLanguageType.INSTANCE).selectAll()))
				.getMoSet();
		// Runs after moSet has been assigned, so it works on the rows just loaded rather than an
		// earlier set.
		filterPortfolioLanguageCombo();
	}

	@Override
	protected JComponent createSelectionPanel() {
		// The builder below adds the combo fields directly, so they must be created here first or
		// null components would be added.
		init();
		JPanel panel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioCombo)
				.add(descriptionHandler.getName(PortfolioLotType.INSTANCE), ptfGroupCombo).newRow()
				.add(ATRResource.getString("disclosure.manager"), managerCombo)
				.add(descriptionHandler.getName(TechUserType.NAME), analystCombo).newRow(10)
				.add(descriptionHandler.getName(TCommentTypeType.INSTANCE), commentTypeCombo)
				.add(descriptionHandler.getName(TCommentStatusType.INSTANCE), statusCombo).newRow()
				.add(ATRResource.getString("From"), fromDate).newRow(10)
				.add(ATRResource.getString("display.comment-in"), displayLgCombo)
						.getFilledPanel();
		portfolioCombo.resize();
		ptfGroupCombo.resize();
		return panel;
	}

	@Override
	protected JComponent createTablePanel() {
		// Month, default comment and translated status columns are computed by stringifiers rather
		// than read from a single field; the table shares moSet, so any reset of moSet changes
		// what it shows.
		commentTable = JMoTableBuilder.init(PortfolioManagedCommentType.INSTANCE, this.moSet, this.selectionHandler, this.moAccess.getDescriptionHandler(), statusProvider, isRightReadOnly)
				.addColumn(PortfolioManagedCommentType.EXT_CODE).sortOnNextColumn()
				.addColumn(PortfolioManagedCommentType.PORTF_ID)
				.addColumn(ATRResource.getString("Month"), getMonthStringifier())
				.addColumn(PortfolioManagedCommentType.COMMENT_TYPE_ID)
				.addColumn(PortfolioManagedCommentType.STATUS_ID)
				.addColumn(this.moAccess.getDescriptionHandler().getName(PortfolioManagedCommentType.COMMENT_ID), new DefaultCommentStringifier())
				.addColumn(ATRResource.getString("translated.Status"), new TranslatedStatusStringifier())
				.getTable();
		commentTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double click opens the editor; a single click just selects the row, and a
				// click count of three does nothing.
				if (e.getClickCount() == 2) {
					edit();
				}
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(commentTable));
		panel.setPreferredSize(new Dimension(500, 300));
		return panel;
	}

	@Override
	protected void clearSelectionCriteria() {
		// Each criterion is set back to null so the next getCommentsConstraint adds no term for
		// it, except the comment type, whose null case adds its own default terms.
		portfolioCombo.setSelectedItem(null);
		ptfGroupCombo.setSelectedItem(null);
		managerCombo.setSelectedItem(null);
		analystCombo.setSelectedItem(null);
		commentTypeCombo.setSelectedItem(null);
		statusCombo.setSelectedItem(null);
		fromDate.setDate(null);
		displayLgCombo.setSelectedItem(null);
		updateUI();
		// Only the comment and comment-language types are emptied, so the table clears while the
		// typologies and portfolios loaded by loadData stay available to the combos.
		this.moSet.reset(new ObjectType[]{PortfolioManagedCommentType.INSTANCE, PortfolioManagedCommentLgType.INSTANCE}, Collections.emptyList());
	}

	private MoStringifier getMonthStringifier() {
		// Comments with no END_DATE show an empty Month cell instead of failing in
		// DateUtils.formatMonth.
		return (mo, moSet) -> {
			Date date = mo.get(PortfolioManagedCommentType.END_DATE);
			if (date == null) {
				return "";
			}
			return DateUtils.formatMonth(date);
		};
	}

	@Override
	protected void loadComments() {
		// The same constraint is reused inside the language query, so both result sets describe
		// the same comments; both queries run together and their combined rows replace the two
		// types in moSet.
		Constraint commentsConstraint = getCommentsConstraint();
		List<ManagedObject> comments = this.moAccess.runQueries(this.moAccess.startQuery(PortfolioManagedCommentType.INSTANCE, commentsConstraint).selectAll(),
				this.moAccess.startQuery(PortfolioManagedCommentLgType.INSTANCE, getLgCommentsConstraint(commentsConstraint)).selectAll());
		this.moSet.reset(new ObjectType[]{PortfolioManagedCommentType.INSTANCE, PortfolioManagedCommentLgType.INSTANCE}, comments);
	}

	@Override
	protected void create() {
		// If no display language is chosen, defaultLg stays null and the creation frame gets no
		// default language.
		String defaultLg = null;
		ManagedObject mo = (ManagedObject) displayLgCombo.getSelectedItem();
		if (mo != null) {
			// The ISO code of the chosen display language is passed as the default language.
			defaultLg = mo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
		}
		ManagedObject frameMo = ManagmentCommentFrameType.frameMoForCreation(defaultLg);
		FrameManager.open(frameMo);
	}

	@Override
	protected void edit() {
		// The object in column 0 of the model is cast to ManagedObject, and its COMMENT_ID selects
		// the comment to open for edition.
		ManagedObject mo = (ManagedObject) commentTable.getModel().getValueAt(commentTable.getSelectedRow(), 0);
		ManagedObject frameMo = ManagmentCommentFrameType.frameMoForEdition(mo.get(PortfolioManagedCommentType.COMMENT_ID));
		FrameManager.open(frameMo);
	}

	@Override
	protected boolean isCreateAllowed() {
		// Creating a comment needs full access to the management create-comment right, checked
		// each time it is asked.
		return this.moAccess.isFullAccess(TechUnitRightType.MANAGEMENT_CREATE_COMMENT);
	}

	@Override
	protected Access getEditAccess() {
		return AccessFactory.init(moAccess, this.moAccess.getLocale()).accessible(TechUnitRightType.MANAGEMENT_ADMIN_COMMENT);
	}

	/**
	 * Each non-null selection adds one term and all terms are ANDed; for example, choosing
	 * portfolio P and status S with no type gives PORTF_ID = P AND STATUS_ID = S plus the two
	 * default comment-type terms.
	 */
	private Constraint getCommentsConstraint() {
		List<Constraint> constaints = new ArrayList<>();
		if (portfolioCombo.getSelectedItem() != null) {
			ManagedObject mo = portfolioCombo.getSelectedItem();
			constaints.add(Constraints.equal(PortfolioManagedCommentType.PORTF_ID, mo.get(PortfolioType.ID)));
		}
		if (ptfGroupCombo.getSelectedItem() != null) {
			ManagedObject mo = ptfGroupCombo.getSelectedItem();
			Integer lotId = mo.get(PortfolioLotType.ID);
			// The group is resolved to its member portfolios at fromDate, which may be null;
			// runOperation must run before getPortfolioIds reads the result.
			var context = PortfolioLotCompositionOperationContext.resolveAtDate(lotId, fromDate.getDate());
			this.moAccess.runOperation(context);
			List<Integer> portfolioIds = context.getPortfolioIds();
			constaints.add(Constraints.in(PortfolioManagedCommentType.PORTF_ID, portfolioIds));
		}
		if (managerCombo.getSelectedItem() != null) {
			ManagedObject mo = managerCombo.getSelectedItem();
			constaints.add(Constraints.equal(PortfolioManagedCommentType.MANAGER_ID, mo.get(ActorsType.ID)));
		}
		if (analystCombo.getSelectedItem() != null) {
			ManagedObject mo = analystCombo.getSelectedItem();
			constaints.add(Constraints.equal(PortfolioManagedCommentType.REPORT_ANALYST_ID, mo.get(ActorsType.ID)));
		}
		if (commentTypeCombo.getSelectedItem() != null) {
			ManagedObject mo = (ManagedObject) commentTypeCombo.getSelectedItem();
			constaints.add(Constraints.equal(PortfolioManagedCommentType.COMMENT_TYPE_ID, mo.get(TCommentTypeType.ID)));
		}
		else {
			// With no type chosen, the comment's type is joined to the comment-type table, and a
			// value constraint with 1 on FREQUENCY_ID is added, so the list of terms is never
			// empty.
			constaints.add(Constraints.equal(PortfolioManagedCommentType.COMMENT_TYPE_ID, TCommentTypeType.ID));
			constaints.add(Constraints.greaterThan(new ValueOperand(1, TCommentTypeType.FREQUENCY_ID)));
		}
		if (statusCombo.getSelectedItem() != null) {
			ManagedObject mo = (ManagedObject) statusCombo.getSelectedItem();
			constaints.add(Constraints.equal(PortfolioManagedCommentType.STATUS_ID, mo.get(TCommentStatusType.ID)));
		}
		if (fromDate.getDate() != null) {
			// The comparison is strict, so a comment ending exactly on the chosen date is not
			// returned.
			constaints.add(Constraints.greaterThan(PortfolioManagedCommentType.END_DATE, fromDate.getDate()));
		}
		return Constraints.and(constaints);
	}

	private Constraint getLgCommentsConstraint(Constraint commentsConstraint) {
		// Language rows are linked to their comment by COMMENT_ID and to the portfolio and its
		// portfolio-language rows by portfolio ID, on top of every comment filter.
		Constraint constraint = Constraints.and(commentsConstraint, Constraints.and(
				Constraints.equal(PortfolioManagedCommentType.COMMENT_ID, PortfolioManagedCommentLgType.COMMENT_ID),
				Constraints.equal(PortfolioManagedCommentType.PORTF_ID, PortfolioType.ID),
				Constraints.equal(PortfolioLanguageType.PORTF_ID, PortfolioType.ID)));
		// A chosen display language keeps only rows in its ISO code; otherwise only rows flagged
		// as the comment's original language are loaded.
		if (displayLgCombo.getSelectedItem() != null) {
			ManagedObject mo = (ManagedObject) displayLgCombo.getSelectedItem();
			String lg = mo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
			return Constraints.and(constraint, Constraints.equal(PortfolioManagedCommentLgType.LANGUAGE_ISO_CODE, lg));
		}
		else {
			return Constraints.and(constraint, Constraints.equal(PortfolioManagedCommentLgType.IS_ORIGINAL_LG, Boolean.TRUE));
		}
	}


	private void init() {
		// Both portfolio combos come from builders fed with fullAccessFactory; manager and analyst
		// list actors by last name, allow no selection and each get their own selection handler.
		portfolioCombo = PortfolioComboBoxBuilder.init(fullAccessFactory).get();
		ptfGroupCombo = PortfolioGroupComboBoxBuilder.init(fullAccessFactory).get();
		managerCombo = fullAccessFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(ActorsType.LAST_NAME).allowNull().withSelectionHandler(new MoSelectionHandler()));
		analystCombo = fullAccessFactory.getFilterableComboBox(JMoFilterableComboBuilder.initWith(ActorsType.LAST_NAME).allowNull().withSelectionHandler(new MoSelectionHandler()));
		analystCombo.setName("analyst");
		// Only comment types with a non-null frequency above -1 are offered, so a type with
		// frequency 0 is listed while one with -1 or null is hidden.
		commentTypeCombo = createSelectionCombo(TCommentTypeType.ID, mo -> {
			Integer frequency = mo.get(TCommentTypeType.FREQUENCY_ID);
			return frequency != null && frequency > -1;
		});
		statusCombo = createSelectionCombo(TCommentStatusType.ID);

		// The date picker takes its locale from moSet, which is why init depends on moSet having
		// been loaded.
		Locale locale = this.moSet.getCurrentLocale();
		fromDate = new GUIDateComboBox(locale);
		fromDate.setName("fromText");
		displayLgCombo = createSelectionCombo(PortfolioLanguageType.LANGUAGE_ISO_CODE);
		setName("Managment Comment Administration");
	}

	public GUIDateComboBox getFromDate() {
    	return this.fromDate;
    }

	/**
	 * Presets the type (when a comment is given), the portfolio and the start date, then reloads;
	 * other criteria keep their current values. The comment's type is looked up through its
	 * COMMENT_TYPE_ID link in moSet, so it is selected only if that type was loaded there.
	 */
	void loadComments(ManagedObject portfMo, ManagedObject commentMo, Date date) {
		if (commentMo != null) {
			ManagedObject commentTypeMo = MoLinkUtils.findTargetMo(commentMo, PortfolioManagedCommentType.COMMENT_TYPE_ID, this.moSet);
			commentTypeCombo.getModel().setSelectedItem(commentTypeMo);
		}
		portfolioCombo.setSelectedItem(portfMo);
		fromDate.setDate(date);
		// Runs last so the query reads the selections just set.
		loadComments();
	}

}
