/*
 * Assembles the ex-post part of the audit as four tabs: a dates calendar followed by its
 * composition table, first for the portfolio (audit type 4) and then for the benchmark (audit type
 * 5). Every tab shares the loader, MoSet and access object, and a titled border shows the ex-post
 * period from the loader.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class RiskAmpereAuditExPostPanel extends JPanel {

    private final RiskAmpereAuditLoader auditLoader;
    private final MoSet moSet;
    private final MoAccess moAccess;

    RiskAmpereAuditExPostPanel(RiskAmpereAuditLoader auditLoader, MoSet moSet, MoAccess moAccess) {
        this.auditLoader = auditLoader;
        this.moSet = moSet;
        this.moAccess = moAccess;
        setName("RiskAmpereAuditExPostPanel");
        createLayout();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        add(createTabbedPane(), BorderLayout.CENTER);
    }

    private JTabbedPane createTabbedPane() {
        JTabbedPane tabbedPane = new JTabbedPane();
        // The tab order pairs each dates calendar with its composition table, with the portfolio
        // pair first.
        tabbedPane.add(ATRResource.getString("label.portfolio.composition.dates"), createPortfolioDatesPanel());
        tabbedPane.add(ATRResource.getString("label.portfolio.composition"), createPortfolioSecurityPanel());
        tabbedPane.add(ATRResource.getString("label.benchmark.composition.dates"), createBenchmarkDatesPanel());
        tabbedPane.add(ATRResource.getString("label.benchmark.composition"), createBenchmarkSecurityPanel());
        // Built the same way as the ex-ante border, but from the ex-post begin and end dates.
        tabbedPane.setBorder(BorderFactory.createTitledBorder(
                ATRResource.getString("classification.check.Dates") + ": " +
                        DateUtils.formatLocalised(auditLoader.getExPostBeginDate()) + " - " +
                        DateUtils.formatLocalised(auditLoader.getExPostEndDate())));
        return tabbedPane;
    }

    // audit type id 4: ex-post portfolio
    private RiskAmpereAuditDatesPanel createPortfolioDatesPanel() {
        RiskAmpereAuditDatesPanel ptfDatesPanel =
                new RiskAmpereAuditDatesPanel(4, auditLoader.getExPostBeginDate(), moSet);
        ptfDatesPanel.setName("ptfDatesPanel");
        return ptfDatesPanel;
    }

    // audit type id 5: ex-post benchmark
    private RiskAmpereAuditDatesPanel createBenchmarkDatesPanel() {
        // Also built for the ex-post begin date; only the audit type id differs from the portfolio
        // calendar.
        RiskAmpereAuditDatesPanel benchmarkDatesPanel =
                new RiskAmpereAuditDatesPanel(5, auditLoader.getExPostBeginDate(), moSet);
        benchmarkDatesPanel.setName("benchmarkDatesPanel");
        return benchmarkDatesPanel;
    }

    /**
     * Id 5 matches the benchmark dates tab, so this table and that calendar cover the same audit.
     * As an ex-post type it gets valuation headers and uses the ex-post period for composition
     * filtering.
     */
    private RiskAmpereAuditEntityPanel createBenchmarkSecurityPanel() {
        RiskAmpereAuditEntityPanel exPostBmkSecurityPanel =
                new RiskAmpereAuditEntityPanel(5, auditLoader, moSet, moAccess);
        exPostBmkSecurityPanel.setName("exPostBmkSecurityPanel");
        return exPostBmkSecurityPanel;
    }

    /**
     * Id 4 matches the portfolio dates tab, which pairs this table with that calendar.
     */
    private RiskAmpereAuditEntityPanel createPortfolioSecurityPanel() {
        RiskAmpereAuditEntityPanel exPostPtfSecurityPanel =
                new RiskAmpereAuditEntityPanel(4, auditLoader, moSet, moAccess);
        exPostPtfSecurityPanel.setName("exPostPtfSecurityPanel");
        return exPostPtfSecurityPanel;
    }
}
