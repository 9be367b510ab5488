/*
 * Builds the table tab of a risk audit for one audit type: a sortable table of audit records from
 * the shared MoSet, optionally topped by the expected quote count and a composition filter combo.
 * The constructor first picks the ex-ante or ex-post risk period from the loader through a type
 * visitor, then builds the layout. Those dates feed the composition filter, and a second visitor
 * supplies quotation or valuation column headers. Changing the combo refreshes the table, which
 * re-runs the combined audit-type and composition filter on each record. The popup menu offers
 * Excel support and opening the selected instrument.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.results.audit.RiskAmpereAuditType;
import com.brabetor.metamodel.results.audit.TRiskAmpereAuditTypeType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

class RiskAmpereAuditEntityPanel extends JPanel {

    private final int auditTypeId;
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    /**
     * Shown only in the header label, and only for audit types where that label is visible.
     */
    private final Integer expectedNumberOfQuotes;

    private JMoTable table;
    /**
     * Risk period bounds chosen by audit type; the composition filter reads them for each row.
     */
    private Date riskBeginDate;
    private Date riskEndDate;
    private JComboBox filterComboBox;

    RiskAmpereAuditEntityPanel(int auditTypeId, RiskAmpereAuditLoader auditLoader, MoSet moSet, MoAccess moAccess) {
        this.auditTypeId = auditTypeId;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        // Must run before createLayout, because the table filter reads these dates and the quote
        // count label reads expectedNumberOfQuotes.
        setRiskDates(auditLoader);
        this.expectedNumberOfQuotes = auditLoader.getExAnteNumberExpectedCurrencyQuotes();
        createLayout();
    }

    private void setRiskDates(final RiskAmpereAuditLoader auditLoader) {
        // The ex-ante and ex-ante currency types take the ex-ante period from the loader; both
        // ex-post types take the ex-post period.
        TRiskAmpereAuditTypeType.visit(auditTypeId, new TRiskAmpereAuditTypeType.TRiskAmpereAuditTypeVisitor() {

            @Override
            public void visitExAnte() {
                setRiskExAnteDates();
            }

            @Override
            public void visitExAnteCurrency() {
                setRiskExAnteDates();
            }

            @Override
            public void visitExPostBenchmark() {
                setRiskExPostDates();
            }

            @Override
            public void visitExPostPortfolio() {
                setRiskExPostDates();
            }

            private void setRiskExAnteDates() {
                riskBeginDate = auditLoader.getExAnteBeginDate();
                riskEndDate = auditLoader.getExAnteEndDate();
            }

            private void setRiskExPostDates() {
                riskBeginDate = auditLoader.getExPostBeginDate();
                riskEndDate = auditLoader.getExPostEndDate();
            }
        });
    }

    private void createLayout() {
        setLayout(new BorderLayout());

        if (TRiskAmpereAuditTypeType.isExpectedNumberOfQuotesVisible(auditTypeId)) {
            add(createExpectedNumberOfQuotesPanel(), BorderLayout.NORTH);
        }

        add(createTablePanel(), BorderLayout.CENTER);
    }

    private JPanel createExpectedNumberOfQuotesPanel() {
        // A null count is concatenated as the text null.
        String expectedNumberOfQuotesText = ATRResource.getString("expected.number.of.quotes") + ": " + expectedNumberOfQuotes;
        JLabel expectedNumberOfQuotesLabel = new JLabel(expectedNumberOfQuotesText);
        expectedNumberOfQuotesLabel.setName("expectedNumberOfQuotesLabel");
        // The insets give 10 pixels above and below and 5 pixels at each side.
        return GUIGridPanelBuilder.init().add(expectedNumberOfQuotesLabel, new Insets(10, 5, 10, 5)).getFilledPanel();
    }

    private JPanel createTablePanel() {
        HeaderTRiskAmpereAuditTypeVisitor headerVisitor = new HeaderTRiskAmpereAuditTypeVisitor();
        TRiskAmpereAuditTypeType.visit(auditTypeId, headerVisitor);

        JMoTableBuilder tableBuilder = JMoTableBuilder.init(RiskAmpereAuditType.INSTANCE, moSet, selectionHandler,
                moAccess.getDescriptionHandler(), MoStatusProvider.NULL, true);
        // The entity id column comes first and is marked for sorting, comparing entity ids by
        // their string form.
        tableBuilder.sortOnNextColumn().addColumn(RiskAmpereAuditType.ENTITY_ID, new MoComparableProviderImpl(FieldStringifiers.getStringifier(RiskAmpereAuditType.ENTITY_ID)));

        // The quote count column appears only for the two ex-ante types, whose visitor sets
        // isQuotation.
        if (headerVisitor.isQuotation()) {
            tableBuilder.addColumn(headerVisitor.getQuotationNumber(), RiskAmpereAuditType.NUMBER_OF_QUOTES);
        }

        // The combo must exist before the filter is set, because EntityTableFilter reads its
        // selection each time a row is tested.
        if (hasCompositionDatesFilter()) {
            createFilterComboBox();
            // A row must both belong to this audit type and pass the selected composition filter.
            tableBuilder.setFilter(new AndFilter(new MoFilter[] {getAuditTypeFilter(), new EntityTableFilter()}));
        } else {
            tableBuilder.setFilter(getAuditTypeFilter());
        }

        // The combo listener refreshes this field, so it relies on the table being assigned here
        // before the panel is shown.
        table = tableBuilder.addColumn(headerVisitor.getFirstDate(), RiskAmpereAuditType.FIRST_QUOTE_DATE)
                .addColumn(headerVisitor.getFirstValue(), RiskAmpereAuditType.FIRST_QUOTE_VALUE)
                .addColumn(headerVisitor.getLastDate(), RiskAmpereAuditType.LAST_QUOTE_DATE)
                .addColumn(headerVisitor.getLastValue(), RiskAmpereAuditType.LAST_QUOTE_VALUE)
                .getTable();

        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(table);

        OpenInstrumentAction openInstrumentAction = createInstrumentAction();
        // Excel items are added to the default menu first, then a separator and the
        // open-instrument action at the end.
        ExcelSupportBuilder.addExcelSupportToJMo(table, menu, moSet);

        menu.addSeparator();
        menu.addAction(openInstrumentAction);
        table.setPopupMenu(menu);

        JPanel tablePanel = new JPanel(new BorderLayout());
        // The same check as above decides whether the combo was created, so the toolbar is built
        // only when filterComboBox is set.
        if (hasCompositionDatesFilter()) {
            tablePanel.add(createFilterToolBar(), BorderLayout.NORTH);
            JComboUtils.resize(filterComboBox);
        }
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);

        return tablePanel;
    }

    private MoFieldFilter getAuditTypeFilter() {
        return new MoFieldFilter(RiskAmpereAuditType.AUDIT_ENTITY_TYPE, auditTypeId);
    }

    /**
     * Fills the column header texts for the visited audit type: quotation labels for ex-ante types
     * and valuation labels for ex-post types. Every text stays empty if no visit method runs.
     */
    private static class HeaderTRiskAmpereAuditTypeVisitor implements TRiskAmpereAuditTypeType.TRiskAmpereAuditTypeVisitor {

        private String quotationNumber = "";
        private String firstDate = "";
        private String firstValue = "";
        private String lastDate = "";
        private String lastValue = "";
        private boolean isQuotation;

        @Override
        public void visitExAnte() {
            createQuotationHeaders();
        }

        @Override
        public void visitExAnteCurrency() {
            createQuotationHeaders();
        }

        @Override
        public void visitExPostBenchmark() {
            createValorisationHeaders();
        }

        @Override
        public void visitExPostPortfolio() {
            createValorisationHeaders();
        }

        public String getQuotationNumber() {
            return quotationNumber;
        }

        public String getFirstDate() {
            return firstDate;
        }

        public String getFirstValue() {
            return firstValue;
        }

        public String getLastDate() {
            return lastDate;
        }

        public String getLastValue() {
            return lastValue;
        }

        public boolean isQuotation() {
            return isQuotation;
        }

        private void createQuotationHeaders() {
            isQuotation = true;
            quotationNumber = ATRResource.getString("label.number.of.quotes");
            firstDate = ATRResource.getString("label.first.quote.date");
            firstValue = ATRResource.getString("label.first.quote");
            lastDate = ATRResource.getString("label.last.quote.date");
            lastValue = ATRResource.getString("label.last.quote");
        }

        private void createValorisationHeaders() {
            // Valuation types get no quote count column, so its header is cleared.
            isQuotation = false;
            quotationNumber = "";
            firstDate = ATRResource.getString("label.first.valorisation.date");
            firstValue = ATRResource.getString("label.first.valorisation");
            lastDate = ATRResource.getString("label.last.valorisation.date");
            lastValue = ATRResource.getString("label.last.valorisation");
        }
    }

    /**
     * Starts on ALL, the first item, so every row of the audit type is shown until the user picks
     * another filter.
     */
    private void createFilterComboBox() {
        filterComboBox = new JComboBox<>(new Object[] {CompositionFilter.ALL, CompositionFilter.COMPO_IN,
                CompositionFilter.COMPO_OUT, CompositionFilter.COMPO_IN_OUT});
        // Refreshing makes the table re-run its filter with the new selection.
        filterComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.refresh();
            }
        });
    }

    private boolean hasCompositionDatesFilter() {
        return TRiskAmpereAuditTypeType.isFilterVisible(auditTypeId);
    }

    private JToolBar createFilterToolBar() {
        JToolBar toolBar = new JToolBar();
        JPanel panel = GUIGridPanelBuilder.init().add(filterComboBox).getFilledPanel();
        toolBar.add(panel);
        return toolBar;
    }

    private OpenInstrumentAction createInstrumentAction() {
        return new OpenInstrumentAction(moAccess, new OpenInstrumentAction.InstrumentPropertiesProvider() {
            @Override
            public Integer getInstrId() {
                // Returns null when no audit row is selected; otherwise the row's entity id is
                // used as the instrument id.
                ManagedObject selectedMo = selectionHandler.getLastSelectedMo(RiskAmpereAuditType.INSTANCE);
                if (selectedMo == null) {
                    return null;
                }
                return selectedMo.get(RiskAmpereAuditType.ENTITY_ID);
            }
        });
    }

    /**
     * Reads the combo selection on each call, so the same filter object follows later changes
     * after a refresh.
     */
    private class EntityTableFilter implements MoFilter {

        @Override
        public boolean accept(ManagedObject riskAmpereAuditMo) {
            CompositionFilter selectedCompositionFilter = (CompositionFilter) filterComboBox.getSelectedItem();
            // A fresh visitor is created for each row, since it keeps the accept result as state.
            CompositionFilterVisitor filterVisitor = new CompositionFilterVisitor(riskAmpereAuditMo, riskBeginDate, riskEndDate);
            CompositionFilter.visit(selectedCompositionFilter, filterVisitor);
            return filterVisitor.isAccepted();
        }
    }

    private static class CompositionFilterVisitor implements CompositionFilter.Visitor {

        private final ManagedObject riskAmpereAuditMo;
        private final Date beginDate;
        private final Date endDate;
        /**
         * Starts false and is only ever set to true, so a visit that matches nothing rejects the
         * row.
         */
        boolean isAccepted = false;

        private CompositionFilterVisitor(ManagedObject riskAmpereAuditMo, Date beginDate, Date endDate) {
            this.riskAmpereAuditMo = riskAmpereAuditMo;
            this.beginDate = beginDate;
            this.endDate = endDate;
        }

        @Override
        public void visitAll() {
            isAccepted = true;
        }

        /**
         * Keeps rows whose first date falls strictly after the period begin date; a first date
         * equal to the begin date leaves the row rejected.
         */
        @Override
        public void visitCompoIn() {
            Date firstDate = riskAmpereAuditMo.get(RiskAmpereAuditType.FIRST_QUOTE_DATE);
            if (DateUtils.isStrictlyGreaterThan(firstDate, beginDate)) {
                isAccepted = true;
            }
        }

        /**
         * Keeps rows whose last date falls strictly before the period end date; a last date on the
         * end date does not count.
         */
        @Override
        public void visitCompoOut() {
            Date lastDate = riskAmpereAuditMo.get(RiskAmpereAuditType.LAST_QUOTE_DATE);
            if (DateUtils.isStrictlyLesserThan(lastDate, endDate)) {
                isAccepted = true;
            }
        }

        /**
         * Runs both checks on the same visitor. Because each check only sets isAccepted to true, a
         * row passes when either its first date is after the begin date or its last date is before
         * the end date.
         */
        @Override
        public void visitCompoInOut() {
            visitCompoIn();
            visitCompoOut();
        }

        public boolean isAccepted() {
            return isAccepted;
        }
    }
}
