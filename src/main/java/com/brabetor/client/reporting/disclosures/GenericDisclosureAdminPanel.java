/*
 * Shows an admin list of generic disclosure comments, which are comment rows whose PORTF_ID is -1,
 * filtered by typology combos, a date range and a status, with one language row per comment.
 * loadData fills moSet with cached typology objects and all portfolio languages.
 * createSelectionPanel runs init to build the combos, and it must run before any method reads
 * them. loadComments turns the combo state into one constraint, queries comments and their
 * language rows, and replaces those two types in moSet, the set the table from createTablePanel is
 * built on. create and edit open frames through FrameManager, and the access methods gate them by
 * unit rights.
 */
package com.brabetor.client.reporting.disclosures;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GenericDisclosureFrameType;
import com.brabetor.client.reporting.disclosures.utils.DefaultCommentStringifier;
import com.brabetor.client.reporting.disclosures.utils.TranslatedStatusStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentLgType;
import com.brabetor.metamodel.misc.comment.PortfolioManagedCommentType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.tech.TechUnitRightType;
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

/**
 * Administration panel for generic disclosures.
 */
public class GenericDisclosureAdminPanel extends AbstractDisclosureAdminPanel {

    /**
     * Built by init from objects in moSet. A null selection in any combo means no filter on that
     * field, except the comment type, which then falls back to a frequency rule.
     */
    private JMoComboBox commentTypeCombo, countryCombo, currencyCombo, shareTypeCombo, shareClassCombo, displayLgCombo,
            statusCombo;

    /**
     * Optional bounds: fromDate is compared with a comment's BEGIN_DATE and toDate with its
     * END_DATE.
     */
    private GUIDateComboBox fromDate, toDate;

    /**
     * Built in createTablePanel on moSet. edit reads the selected row's first column as the
     * comment ManagedObject.
     */
    private JMoTable commentTable;

    public GenericDisclosureAdminPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
            final boolean isRightReadOnly) {
        super(moAccess, selectionHandler, isRightReadOnly);
    }

    @Override
    protected void loadData() {
        // Typology objects come from the cache, while portfolio languages come from a live query
        // that selects them all. Both end up in one set that the combos, link lookups and table
        // share.
        moSet = MoSetBuilder
                .init(moAccess.getLocale())
                .addAll(
                        moAccess.getFromCache(new ObjectType[] { TCommentTypeType.INSTANCE, TCommentTypeLgType.INSTANCE,
                                TLanguageType.INSTANCE, TLanguageLgType.INSTANCE, TCountryType.INSTANCE,
                                TCountryLgType.INSTANCE, TCommentStatusType.INSTANCE, TCommentStatusLgType.INSTANCE,
                                TCountryType.INSTANCE, TCountryLgType.INSTANCE, TShareClassType.INSTANCE,
                                TShareClassLgType.INSTANCE, TSharesTypeType.INSTANCE, TSharesTypeLgType.INSTANCE,
                                TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE }))
                .addAll(
                        moAccess.runQueries(new MoQuery[] { moAccess.startQuery(PortfolioLanguageType.INSTANCE)
                                .selectAll() })).getMoSet();
        // Called only after moSet has been replaced, so it sees the freshly loaded portfolio
        // languages.
        filterPortfolioLanguageCombo();
    }

    @Override
    protected JComponent createSelectionPanel() {
        // The builder below reads the combo fields directly, so they must exist first; without
        // init they would be null here.
        init();
        return // @formatter:off
        GUIGridPanelBuilder
                .init()
                .newRow()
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
                .add(ATRResource.getString("From"), fromDate)
                .add(ATRResource.getString("To"), toDate)
                .newRow()
                .add(descriptionHandler.getName(TCommentStatusType.INSTANCE), statusCombo)
                .newRow(10)
                .add(ATRResource.getString("display.comment-in"), displayLgCombo)
                .getFilledPanel(); // @formatter:on
    }

    @Override
    protected JComponent createTablePanel() {
        // The first column is sorted. The last two columns are not plain fields: one renders the
        // comment text and one the translated status, each through its own stringifier.
        commentTable = // @formatter:off
        JMoTableBuilder
                .init(PortfolioManagedCommentType.INSTANCE, moSet, selectionHandler, descriptionHandler, statusProvider,
                        isRightReadOnly)
                .sortOnNextColumn()
                .addColumn(PortfolioManagedCommentType.COMMENT_TYPE_ID)
                .addColumn(PortfolioManagedCommentType.COUNTRY_ID)
                .addColumn(PortfolioManagedCommentType.CURRENCY_ID)
                .addColumn(PortfolioManagedCommentType.SHARE_CLASS_ID)
                .addColumn(PortfolioManagedCommentType.SHARE_TYPE_ID)
                .addColumn(PortfolioManagedCommentType.BEGIN_DATE)
                .addColumn(PortfolioManagedCommentType.END_DATE)
                .addColumn(PortfolioManagedCommentType.STATUS_ID)
                .addColumn(descriptionHandler.getName(PortfolioManagedCommentType.COMMENT_ID),
                        new DefaultCommentStringifier())  // NOPMD
                .addColumn(ATRResource.getString("translated.Status"), new TranslatedStatusStringifier()) // NOPMD
                .getTable(); // @formatter:on

        // Only a double click opens the editor, so single clicks stay free for row selection.
        commentTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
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
        // Clearing every criterion mirrors the state in which getDisclosuresConstraint adds no
        // optional filters.
        countryCombo.setSelectedItem(null);
        currencyCombo.setSelectedItem(null);
        shareClassCombo.setSelectedItem(null);
        shareTypeCombo.setSelectedItem(null);
        commentTypeCombo.setSelectedItem(null);
        statusCombo.setSelectedItem(null);
        fromDate.setDate(null);
        toDate.setDate(null);
        displayLgCombo.setSelectedItem(null);
        updateUI();
        // Emptying both comment types directly clears the table without running a query; the
        // language rows go too, so no orphans remain.
        moSet.reset(new ObjectType[] { PortfolioManagedCommentType.INSTANCE, PortfolioManagedCommentLgType.INSTANCE },
                Collections.<ManagedObject>emptyList());

    }

    @Override
    protected void loadComments() {
        // A null constraint means the date check failed and the user was already warned. Returning
        // keeps the current rows instead of querying.
        Constraint disclosuresConstraint = getDisclosuresConstraint();

        if (disclosuresConstraint == null) {
            return;
        }
        // Both queries go in one runQueries call, and the language query reuses the comment
        // constraint, so it only returns language rows of comments that match the same filters.
        List<ManagedObject> comments = moAccess.runQueries(new MoQuery[] { // @formatter:off
                moAccess.startQuery(PortfolioManagedCommentType.INSTANCE, disclosuresConstraint).selectAll(),
                moAccess.startQuery(PortfolioManagedCommentLgType.INSTANCE,
                        getLgDisclosuresConstraint(disclosuresConstraint)).selectAll() }); // @formatter:on
        // Both types are reset together so comments and their language rows always come from the
        // same search.
        moSet.reset(new ObjectType[] { PortfolioManagedCommentType.INSTANCE, PortfolioManagedCommentLgType.INSTANCE },
                comments);
    }

    /**
     * Collects one clause per active criterion and ANDs them. Example: comment type 5 and one
     * country chosen, with no dates or status, gives COMMENT_TYPE_ID = 5, COUNTRY_ID = that
     * country's id, and PORTF_ID = -1. Returning null signals a rejected date range to
     * loadComments.
     */
    private Constraint getDisclosuresConstraint() {
        List<Constraint> constaints = new ArrayList<>();
        if (commentTypeCombo.getSelectedItem() != null) { // @formatter:off
            ManagedObject mo = (ManagedObject) commentTypeCombo.getSelectedItem();
            constaints.add(Constraints.equal(PortfolioManagedCommentType.COMMENT_TYPE_ID,
                    mo.get(TCommentTypeType.ID)));
            // @formatter:on
        } else {
            // With no comment type chosen, the query joins on the comment type and keeps only
            // types whose FREQUENCY_ID is -1 or null, so the list stays limited to the same kind of
            // types the combo offers.
            constaints.add(Constraints.equal(PortfolioManagedCommentType.COMMENT_TYPE_ID, TCommentTypeType.ID));
            // This is the same test as the filter init puts on the comment type combo, in query
            // form.
            constaints.add(Constraints.or(Constraints.equal(TCommentTypeType.FREQUENCY_ID, -1),
                    Constraints.isNull(TCommentTypeType.FREQUENCY_ID)));
        }
        // Each optional combo adds an equality on its comment column, using the ID field of the
        // selected typology object.
        if (statusCombo.getSelectedItem() != null) { // @formatter:off
            ManagedObject mo = (ManagedObject) statusCombo.getSelectedItem();
            constaints.add(Constraints.equal(PortfolioManagedCommentType.STATUS_ID,
                    mo.get(TCommentStatusType.ID)));
            // @formatter:on
        }
        if (countryCombo.getSelectedItem() != null) { // @formatter:off
            ManagedObject mo = (ManagedObject) countryCombo.getSelectedItem();
            constaints.add(Constraints.equal(PortfolioManagedCommentType.COUNTRY_ID,
                    mo.get(TCountryType.ID)));
            // @formatter:on
        }
        if (currencyCombo.getSelectedItem() != null) { // @formatter:off
            ManagedObject mo = (ManagedObject) currencyCombo.getSelectedItem();
            constaints.add(Constraints.equal(PortfolioManagedCommentType.CURRENCY_ID,
                    mo.get(TCurrencyType.ID)));
            // @formatter:on
        }
        if (shareClassCombo.getSelectedItem() != null) { // @formatter:off
            ManagedObject mo = (ManagedObject) shareClassCombo.getSelectedItem();
            constaints.add(Constraints.equal(PortfolioManagedCommentType.SHARE_CLASS_ID,
                    mo.get(TShareClassType.ID)));
            // @formatter:on
        }
        if (shareTypeCombo.getSelectedItem() != null) { // @formatter:off
            ManagedObject mo = (ManagedObject) shareTypeCombo.getSelectedItem();
            constaints.add(Constraints.equal(PortfolioManagedCommentType.SHARE_TYPE_ID,
                    mo.get(TSharesTypeType.ID)));
            // @formatter:on
        }
        Date beginDate = fromDate.getDate();
        Date endDate = toDate.getDate();
        // The check runs only when both dates are set. A negative DateUtils.compare result shows a
        // warning and returns null, so no query is made.
        if (beginDate != null && endDate != null && DateUtils.compare(beginDate, endDate) < 0) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg"),
                    ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        if (beginDate != null) {
            // comment must start after selected begin date.
            constaints.add(Constraints.greaterThan(PortfolioManagedCommentType.BEGIN_DATE, beginDate));
        }
        if (endDate != null) { // NOPMD
            // comment must end before the selected end date, or it must have no
            // end date
            constaints.add(Constraints.or(Constraints.lesserThan(PortfolioManagedCommentType.END_DATE, endDate),
                    Constraints.isNull(PortfolioManagedCommentType.END_DATE)));

        }
        // Added whatever the combos hold, so each search keeps only rows whose PORTF_ID is -1.
        constaints.add(Constraints.equal(PortfolioManagedCommentType.PORTF_ID, -1));
        // The list is never empty: the comment type branch always adds at least one clause, and
        // the PORTF_ID clause is always present.
        return Constraints.and(constaints);
    }

    private Constraint getLgDisclosuresConstraint(final Constraint commentsConstraint) {
        // The language query joins back to the comment table on COMMENT_ID, which lets the comment
        // constraint filter language rows.
        Constraint constraint = Constraints.and(commentsConstraint,
                Constraints.equal(PortfolioManagedCommentType.COMMENT_ID, PortfolioManagedCommentLgType.COMMENT_ID));

        // With a display language chosen, only language rows with its ISO code are kept. For
        // example, choosing a language keeps just that language's text for each comment.
        if (displayLgCombo.getSelectedItem() != null) { // @formatter:off
            ManagedObject mo = (ManagedObject) displayLgCombo.getSelectedItem();
            String lg = mo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
            return Constraints.and(constraint,
                    Constraints.equal(PortfolioManagedCommentLgType.LANGUAGE_ISO_CODE, lg)); // @formatter:on
        }
        // With no display language, each comment keeps only the row flagged IS_ORIGINAL_LG, giving
        // one text per comment.
        return Constraints
                .and(constraint, Constraints.equal(PortfolioManagedCommentLgType.IS_ORIGINAL_LG, Boolean.TRUE));
    }

    @Override
    protected void create() {
        // A language is passed to the creation frame only when a display language is selected: the
        // ISO code of the selected item.
        String defaultLg = null;
        // The combo items are PortfolioLanguage objects loaded in loadData, which is why
        // LANGUAGE_ISO_CODE is read from them.
        ManagedObject mo = (ManagedObject) displayLgCombo.getSelectedItem();
        if (mo != null) {
            defaultLg = mo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
        }

        // defaultLg stays null when no display language is selected, and it is passed on as is.
        mo = GenericDisclosureFrameType.frameMoForCreation(defaultLg);
        FrameManager.open(mo);
    }

    @Override
    protected void edit() {
        // get the selected comment
        ManagedObject mo = // @formatter:off
        (ManagedObject) commentTable.getModel()
                .getValueAt(commentTable.getSelectedRow(), 0);
        // @formatter:on

        mo = GenericDisclosureFrameType.frameMoForEdition(mo.get(PortfolioManagedCommentType.COMMENT_ID));

        FrameManager.open(mo);
    }

    @Override
    protected boolean isCreateAllowed() {
        // Creation needs full access on GENERIC_CREATE_DISCLOSURE; any lesser access blocks it.
        return moAccess.isFullAccess(TechUnitRightType.GENERIC_CREATE_DISCLOSURE);
    }

    @Override
    protected Access getEditAccess() {
        // Editing access is derived from the GENERIC_ADMIN_DISCLOSURE right, a different right
        // from the one used for creation.
        return AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
                TechUnitRightType.GENERIC_ADMIN_DISCLOSURE);
    }

    private void init() {
        // Only comment types with a null or -1 FREQUENCY_ID are offered. The null check comes
        // first because comparing a null Integer with -1 would throw on unboxing.
        commentTypeCombo = createSelectionCombo(TCommentTypeType.ID, new MoFilter() {
            @Override
            public boolean accept(final ManagedObject mo) {
                Integer frequency = mo.get(TCommentTypeType.FREQUENCY_ID);
                return frequency == null || frequency == -1;
            }
        });
        statusCombo = createSelectionCombo(TCommentStatusType.ID);

        countryCombo = createSelectionCombo(TCountryType.ID);
        currencyCombo = createSelectionCombo(TCurrencyType.ID);
        shareClassCombo = createSelectionCombo(TShareClassType.ID);
        shareTypeCombo = createSelectionCombo(TSharesTypeType.ID);
        // The date pickers get component names, and the getters below expose them to other code.
        fromDate = new GUIDateComboBox();
        fromDate.setName("fromDate");
        toDate = new GUIDateComboBox();
        toDate.setName("toDate");
        // Keyed on LANGUAGE_ISO_CODE, the code that both create and getLgDisclosuresConstraint
        // read from the selected item.
        displayLgCombo = createSelectionCombo(PortfolioLanguageType.LANGUAGE_ISO_CODE);
        setName("Generic Disclosure Administration");
    }

    /**
     * Returns null until init has run through createSelectionPanel.
     */
    public GUIDateComboBox getFromDate() {
        return fromDate;
    }

    public GUIDateComboBox getToDate() {
        return toDate;
    }

    /**
     * Preselects a search from an existing comment, then runs it. The comment type, share class,
     * share type, country and currency are resolved to their typology objects in moSet and set on
     * the combo models; status, fromDate and display language keep their current values. toDate is
     * always set, even when commentMo is null.
     */
    public void loadComments(final Date date, final ManagedObject commentMo) {
        if (commentMo != null) {
            // load existing comment criteria
            ManagedObject commentTypeMo = MoLinkUtils.findTargetMo(commentMo,
                    PortfolioManagedCommentType.COMMENT_TYPE_ID, moSet);
            commentTypeCombo.getModel().setSelectedItem(commentTypeMo);
            ManagedObject shareClassMo = MoLinkUtils.findTargetMo(commentMo, PortfolioManagedCommentType.SHARE_CLASS_ID,
                    moSet);
            shareClassCombo.getModel().setSelectedItem(shareClassMo);
            ManagedObject shareTypeMo = MoLinkUtils.findTargetMo(commentMo, PortfolioManagedCommentType.SHARE_TYPE_ID,
                    moSet);
            shareTypeCombo.getModel().setSelectedItem(shareTypeMo);
            ManagedObject countryMo = MoLinkUtils.findTargetMo(commentMo, PortfolioManagedCommentType.COUNTRY_ID, moSet);
            countryCombo.getModel().setSelectedItem(countryMo);
            ManagedObject currencyMo = MoLinkUtils.findTargetMo(commentMo, PortfolioManagedCommentType.CURRENCY_ID, moSet);
            currencyCombo.getModel().setSelectedItem(currencyMo);

        }
        toDate.setDate(date);
        // Runs the no-argument search, so the criteria just set take effect through
        // getDisclosuresConstraint, including its date check.
        loadComments();
    }

}
