/*
 * Swing panel for editing which languages each portfolio or composite has and which one is its
 * default, with the `isComposite` flag choosing which portfolios are loaded. `loadData` builds one
 * shared `MoSet`, and both tables, the toolbar actions, the status checks and the default-language
 * functor all read and update it. Selecting rows in the left portfolio table feeds a filter on the
 * right table, so only the languages of the selected portfolios appear. `commit` runs the checks
 * and applies the set's changes only when no messages are reported. The constructor's order
 * matters, because `moSet` must exist before the status handler, checks and layout are built from
 * it.
 */
package com.brabetor.client.datamgt.portfolio.language;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.functions.disclosures.DefaultPortfolioLanguageCheck;
import com.brabetor.checks.functions.disclosures.OnlyOnePortfolioLanguageCheck;
import com.brabetor.client.audit.AuditActionConverter;
import com.brabetor.client.utils.icons.PortfolioTypeIconConverter;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

public class PortfolioLanguagePanel extends AbstractJMoPanel {
    private final MoAccess moAccess;
    private final boolean isComposite;
    private final boolean isRightReadOnly;

    private final MoSelectionHandler selectionHandler;
    private final MoSetStatusHandler statusHandler;
    private final MoDescriptionHandler descriptionHandler;
    private MoSet moSet;
    private JMoTable portfolioTable;

    /**
     * Kept as a field, rather than only registered, so that `commit` can reset its data before the
     * checks are refreshed.
     */
    private OnlyOnePortfolioLanguageCheck onlyOnePortfolioLanguageCheck;

    /**
     * Makes the given portfolio-language row the only default of its portfolio; both the
     * set-as-default action and the default column's container call it.
     */
    private final Functor updateDefaultLanguageFunctor;
    private JMoTable portfolioLanguageTable;

    public PortfolioLanguagePanel(MoAccess access, MoSelectionHandler selectionHandler, boolean isComposite, boolean isRightReadOnly) {
        this.moAccess = access;
        this.isComposite = isComposite;
        this.isRightReadOnly = isRightReadOnly;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = selectionHandler;
        // Finds every portfolio-language row with the same `PORTF_ID`, then sets `IS_DEFAULT` to
        // true on the one whose `ID` matches and false on the rest. For example, rows 10, 11 and
        // 12 of portfolio 5, with row 11 passed, end as false, true, false. The lambda reads
        // `moSet` only when it runs, so it works even though `moSet` is assigned after this point.
        updateDefaultLanguageFunctor = portfolioLanguageMo -> {
            MoList portfolioLanguageMos = moSet.find(PortfolioLanguageType.INSTANCE,
                    PortfolioLanguageType.PORTF_ID,
                    portfolioLanguageMo.get(PortfolioLanguageType.PORTF_ID));
            int portfolioLanguageId = portfolioLanguageMo.get(PortfolioLanguageType.ID);
            for (ManagedObject portfLgMo : portfolioLanguageMos) {
                if (portfLgMo.get(PortfolioLanguageType.ID) != portfolioLanguageId) {
                    moSet.update(portfLgMo.getKey(), PortfolioLanguageType.IS_DEFAULT, false);
                } else {
                    moSet.update(portfLgMo.getKey(), PortfolioLanguageType.IS_DEFAULT, true);
                }
            }
        };
        // Must run before the status handler is created, since `MoSetStatusHandler` receives
        // `moSet`, and `createLayout` then needs both.
        loadData();

        statusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{PortfolioLanguageType.INSTANCE}, descriptionHandler);
        registerChecks();
        createLayout();
        // Runs after `createLayout`, so the portfolio selection listener that filters the language
        // table is already registered.
        TableUtils.selectFirstLine(portfolioTable);
    }

    /**
     * Selects in the portfolio table the mo corresponding to the portfId, if one is found, then scrolls to the
     * selected row.
     *
     * @param portfId
     */
    public void initialiseSelection(Integer portfId) {
        // Builds a single key of `PortfolioType`; if the id is not in the loaded set, for instance
        // a portfolio excluded by the composite constraint, the current selection stays as is but
        // is still scrolled into view.
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
        if (portfMo != null) {
            selectionHandler.select(portfMo);
        }
        portfolioTable.ensureSelectedRowIsVisible();
    }

    protected void createLayout() {
        // A resize weight of 0.3 gives the portfolio list 30% of any extra width and the language
        // panel the rest.
        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
                .setLeft(createPortfolioListPanel())
                .setRight(createPortfolioLanguagePanel())
                .setResizeWeight(0.3).getSplitPane();
        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    private JPanel createPortfolioListPanel() {
        JPanel portfListPanel = new JPanel(new BorderLayout());
        portfListPanel.setMinimumSize(new Dimension(200, 400));
        IconConverter ptfIconConverter = new PortfolioTypeIconConverter();

        // Icon column for the portfolio type, then the name column, which is sorted.
        // `MoStatusProvider.NULL` means check messages never mark portfolio rows. Multiple
        // selection lets the language table show the languages of several portfolios at once.
        portfolioTable = JMoTableBuilder.init(PortfolioType.INSTANCE, moSet, selectionHandler,
                descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addIconColumn("", ptfIconConverter)
                .setCurrentColumnHeaderToolTip(descriptionHandler.getName(PortfolioType.PORTFOLIO_TYPE))
                .sortOnNextColumn()
                .addColumn(
                        getNameColumnTitle(),
                        descriptionHandler.getStringifier(PortfolioType.NAME))
                .setSelectionMultiple(true).getTable();
        // Column 0 is the type icon column added first above.
        TableUtils.resizeIconColumn(portfolioTable, 0);
        portfListPanel.add(new JScrollPane(portfolioTable), BorderLayout.CENTER);
        portfListPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(
                isComposite ? "gips.composites" : "Portfolio")));
        return portfListPanel;
    }

    private JPanel createPortfolioLanguagePanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
        JToolBar toolBar = new JToolBar();
        toolBar.add(createPortfolioLanguageButton(editorFactory));
        toolBar.add(createAllPortfolioLanguageButton(editorFactory));
        toolBar.add(createDeletePortfolioLanguageButton(editorFactory));
        toolBar.addSeparator();
        toolBar.add(createAssignLanguage(editorFactory));
        toolBar.add(createSetAsDefaultLanguage(editorFactory));

        // The toolbar row has a vertical weight of 0, so the table row below it takes all extra
        // height.
        JPanel portfolioLanguagePanel = new JPanel(new GridBagLayout());
        portfolioLanguagePanel.add(toolBar,
                new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        portfolioLanguagePanel.add(new JScrollPane(createPortfolioLanguageTable()),
                new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        portfolioLanguagePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(
                isComposite ? "gips.composite.language" : "portf.language")));
        return portfolioLanguagePanel;
    }

    private JButton createAssignLanguage(JMoEditorFactory editorFactory) {
        AssignLanguageAction action = new AssignLanguageAction(moSet, moAccess, selectionHandler, isRightReadOnly, this);
        JMoButton assignLanguageButton = editorFactory.getJMoButton(JMoButtonBuilder.init().withMoAction(action));
        // `Objects::nonNull` makes the update test pass for any non-null object it is given.
        assignLanguageButton.setUpdateFunctor(Objects::nonNull);
        assignLanguageButton.setName("assignLanguage");
        return assignLanguageButton;
    }

    private JButton createSetAsDefaultLanguage(JMoEditorFactory editorFactory) {
        SetAsDefaultLanguageAction action = new SetAsDefaultLanguageAction(selectionHandler, isRightReadOnly, updateDefaultLanguageFunctor);
        JMoButton assignLanguageButton = editorFactory.getJMoButton(JMoButtonBuilder.init().withMoAction(action));
        // Ignores its argument and inspects the current selection instead. It fails when no
        // portfolio-language rows are selected, or when two selected rows share a portfolio, since
        // each portfolio gets one default. For example, rows of portfolios 3 and 4 pass, while two
        // rows of portfolio 3 fail.
        assignLanguageButton.setUpdateFunctor((ptfLanguageMo) -> {
            ManagedObject[] ptfLanguageMos = selectionHandler.getLastSelectedMos(PortfolioLanguageType.INSTANCE);
            if (ptfLanguageMos.length == 0) {
                return false;
            }
            Set<Integer> selectedPtfIds = new HashSet<>();
            for (ManagedObject languageMo : ptfLanguageMos) {
                Integer ptfId = languageMo.get(PortfolioLanguageType.PORTF_ID);
                if (selectedPtfIds.contains(ptfId)) {
                    return false;
                }
                selectedPtfIds.add(ptfId);
            }
            return true;
        });
        assignLanguageButton.setName("assignDefaultLanguage");
        return assignLanguageButton;
    }

    private JButton createAllPortfolioLanguageButton(JMoEditorFactory editorFactory) {
        CreateAllPortfolioLanguageAction action = new CreateAllPortfolioLanguageAction(moSet, moAccess, selectionHandler);
        JButton allPortfolioLanguageButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(action));
        allPortfolioLanguageButton.setName("allPortfolioLanguage");
        return allPortfolioLanguageButton;
    }

    private JMoButton createDeletePortfolioLanguageButton(JMoEditorFactory editorFactory) {
        JMoButton deletePortfolioLanguageButton = editorFactory.getJMoButton(
                JMoButtonBuilder.initWithObjectType(new ObjectType[]{PortfolioLanguageType.INSTANCE})
                        .withSelectionHandler(selectionHandler)
                        .withActionFunctor(new DeleteMoFunctor(moSet))
                        .withIcon(IconsResource.getImageIcon("button-delete"))
                        .withName("Delete")
                        .withTooltip(ATRResource.getString("button.Remove")));
        // After a portfolio-language row is deleted, the last portfolio selection is sent again
        // through `forceSelect`, so the selection listeners run and the filtered language table is
        // rebuilt.
        moSet.addPostDeletionChangeListener(PortfolioLanguageType.INSTANCE, moKey -> {
            ManagedObject[] lastSelectedPtfMos = selectionHandler.getLastSelectedMos(PortfolioType.INSTANCE);
            if (lastSelectedPtfMos != null) {
                selectionHandler.forceSelect(lastSelectedPtfMos);
            }
        });
        return deletePortfolioLanguageButton;
    }

    private JButton createPortfolioLanguageButton(JMoEditorFactory editorFactory) {
        CreatePortfolioLanguageAction action = new CreatePortfolioLanguageAction(moSet, moAccess, selectionHandler);
        JButton newPortfolioLanguageButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(action));
        newPortfolioLanguageButton.setName("newPortfolioLanguage");
        return newPortfolioLanguageButton;
    }

    private JMoTable createPortfolioLanguageTable() {
        // Columns are the audit button, the portfolio, the editable language with its own
        // comparable provider as default sort, and a checkbox column backed by
        // `PortfolioLanguageContainer`. `statusHandler` is passed here, so check messages mark
        // these rows.
        portfolioLanguageTable = JMoTableBuilder.init(
                PortfolioLanguageType.INSTANCE, moSet, selectionHandler,
                descriptionHandler, statusHandler, isRightReadOnly)
                .addButtonColumn(
                        ATRResource.getString("Abbreviation.History"),
                        ATRResource.getString("btn.audit"),
                        new PortfolioLanguageAuditActionConverter(moAccess, selectionHandler, moSet, this))
                .addColumn(getNameColumnTitle(), PortfolioLanguageType.PORTF_ID)
                .addEditableColumn(
                        PortfolioLanguageType.LANGUAGE_ISO_CODE,
                        new TLanguageSelectionEditor(moSet, selectionHandler, descriptionHandler))
                .setCurrentColumnComparableProvider(
                        new PortfolioLanguageMoComparableProvider(descriptionHandler))
                .setDefaultSorted()
                .addContainmentColumn(
                        descriptionHandler.getName(PortfolioLanguageType.IS_DEFAULT),
                        new PortfolioLanguageContainer())
                .setSelectionMultiple(true).getTable();
        portfolioLanguageTable.setName("portfolioLanguageTable");
        TableUtils.resizeIconColumn(portfolioLanguageTable, 0);

        // The filter starts with no portfolio ids, so no language rows show until a portfolio
        // selection arrives.
        final SelectedPortfolioMoFilter filter = new SelectedPortfolioMoFilter();
        portfolioLanguageTable.setFilter(filter);
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSelectionListener() {

            // A null selection calls the varargs overload with no arguments, which clears the ids
            // and empties the table.
            public void moSelected(ManagedObject portfolioMo) {
                if (portfolioMo == null) {
                    filter.updateSelectedPortfolios();
                } else {
                    filter.updateSelectedPortfolios(portfolioMo);
                }
                portfolioLanguageTable.refresh();
            }

            public void mosSelected(ManagedObject[] portfolioMos) {
                filter.updateSelectedPortfolios(portfolioMos);
                portfolioLanguageTable.refresh();
            }
        });
        return portfolioLanguageTable;
    }

    @Override
    protected void loadData() {
        // Merges cached rows of both language typology types, all tech module language rows, and
        // portfolios restricted by the composite constraint with only name and type selected. It
        // also merges all portfolio-language rows, which are not restricted, so the table filter
        // alone decides which of them are shown.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(
                moAccess.getFromCache(new ObjectType[]{TLanguageType.INSTANCE, TLanguageLgType.INSTANCE}))
                .addAll(moAccess.runQueries(new MoQuery[]{
                                moAccess.startQuery(TechModuleLangType.INSTANCE).selectAll(),
                                moAccess.startQuery(PortfolioType.INSTANCE, getPtfTypeConstraint(isComposite))
                                        .select(PortfolioType.NAME).select(PortfolioType.PORTFOLIO_TYPE),
                                moAccess.startQuery(PortfolioLanguageType.INSTANCE).selectAll()
                        })).getMoSet();
    }

    /**
     * `true` is passed to both constraint factories; the flag only picks the composite constraint
     * or the non-composite one.
     */
    private Constraint getPtfTypeConstraint(boolean composite) {
        return composite ? PortfolioConstraints.getGipsCompositeConstraint(true) : PortfolioConstraints.getWithoutGipsConstraint(true);
    }

    /**
     * Both checks run through `statusHandler`, which was built for `PortfolioLanguageType` objects
     * only.
     */
    private void registerChecks() {
        statusHandler.addCheck(new DefaultPortfolioLanguageCheck());
        onlyOnePortfolioLanguageCheck = new OnlyOnePortfolioLanguageCheck();
        statusHandler.addCheck(onlyOnePortfolioLanguageCheck);
    }

    private static class PortfolioLanguageAuditActionConverter extends AuditActionConverter {
        PortfolioLanguageAuditActionConverter(MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet, Component parent) {
            super(moAccess,selectionHandler, moSet, parent);
        }

        /**
         * Returning true gives every language row an active audit button.
         */
        public boolean hasAudit(ManagedObject portfolioLanguageMo) {
            return true;
        }
    }

    @Override
    public boolean commit() {
        // Clearing first means the refresh evaluates this check without data kept from an earlier
        // run.
        onlyOnePortfolioLanguageCheck.resetData();
        statusHandler.refresh();
        // Any message blocks saving: the dialog lists the messages and false is returned with
        // nothing applied.
        if (statusHandler.hasMessages()) {
            JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), descriptionHandler, this)
                    .get().showDialog();
            return false;
        }
        // The result of `applyChanges` is returned as the commit result; after a save the language
        // table is redrawn, while cancelling does nothing here.
        return moAccess.applyChanges(moSet, new AuditCommentFunctor() {
            public void onCancelWithoutSaving() {
            }

            @Override
            public void onSave() {
                portfolioLanguageTable.refresh();
            }
        });
    }

    @Override
    public boolean isModified() {
        // Covers every pending change in the shared set, including `IS_DEFAULT` updates made by
        // the functor.
        return moSet.containsChanges();
    }

    String getNameColumnTitle() {
        // The title is the type name of composites or of portfolios, following `isComposite`, and
        // both tables use it.
        return descriptionHandler.getName(isComposite ? GipsCompositeType.INSTANCE : PortfolioType.INSTANCE);
    }

    /**
     * Connects the default checkbox column to `IS_DEFAULT`: checking a row goes through the shared
     * functor, while unchecking touches only that row.
     */
    private class PortfolioLanguageContainer implements MoContainer {

        public boolean isDisplayed(ManagedObject mo) {
            return true;
        }

        public boolean contains(ManagedObject ptfLgMo) {
            // A null row counts as not default.
            return ptfLgMo != null && ptfLgMo.get(PortfolioLanguageType.IS_DEFAULT);
        }

        public void add(ManagedObject portfolioLanguageMo) {
            // Checking one row unchecks every other row of the same portfolio.
            updateDefaultLanguageFunctor.process(portfolioLanguageMo);
        }

        @Override
        public void remove(ManagedObject portfolioLanguageMo) {
            if (portfolioLanguageMo == null) {
                return;
            }
            // Only this row changes, so a portfolio can be left with no default row.
            moSet.update(portfolioLanguageMo.getKey(), PortfolioLanguageType.IS_DEFAULT, false);
        }

        @Override
        public List<ManagedObject> getMos() {
            return null;
        }

        public boolean isEnabled(ManagedObject mo) {
            return true;
        }
    }

    /**
     * Filter applied on a portfolio languages table with a selection listener on the column table of portfolios
     */
    private static class SelectedPortfolioMoFilter implements MoFilter {
        /**
         * Portfolio `ID`s of the current selection; each update replaces the whole list.
         */
        private final List<Integer> selectedPtfIds = new ArrayList<>();

        public void updateSelectedPortfolios(ManagedObject... portfolioMos) {
            selectedPtfIds.clear();
            for (ManagedObject portfolioMo : portfolioMos) {
                selectedPtfIds.add(portfolioMo.get(PortfolioType.ID));
            }
        }

        @Override
        public boolean accept(ManagedObject ptfMo) {
            // Keeps a language row when its `PORTF_ID` is among the selected ids. For example,
            // with portfolios 5 and 7 selected, only rows with `PORTF_ID` 5 or 7 are shown; null
            // rows are rejected.
            return ptfMo != null && this.selectedPtfIds.contains(ptfMo.get(PortfolioLanguageType.PORTF_ID));
        }
    }

    /**
     * Single-method callback on one object, used to hand the panel's default-language update to
     * `SetAsDefaultLanguageAction`.
     */
    public interface Functor {

        void process(ManagedObject mo);

    }
}
