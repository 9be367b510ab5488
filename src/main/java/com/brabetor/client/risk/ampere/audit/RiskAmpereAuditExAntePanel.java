/*
 * Assembles the ex-ante part of the audit as three tabs: the calendar of audit dates and the
 * securities table, both for audit type 1, and the currencies table for audit type 2. All tabs
 * share the same loader, MoSet and access object, and a titled border shows the ex-ante period
 * taken from the loader.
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

class RiskAmpereAuditExAntePanel extends JPanel {

    private final RiskAmpereAuditLoader auditLoader;
    private final MoSet moSet;
    private final MoAccess moAccess;

    RiskAmpereAuditExAntePanel(RiskAmpereAuditLoader auditLoader, MoSet moSet, MoAccess moAccess) {
        this.auditLoader = auditLoader;
        this.moSet = moSet;
        this.moAccess = moAccess;
        setName("RiskAmpereAuditExAntePanel");
        createLayout();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        add(createTabbedPane(), BorderLayout.CENTER);
    }

    private JTabbedPane createTabbedPane() {
        JTabbedPane tabbedPane = new JTabbedPane();
        // audit type id of the ex-ante securities audit
        int exAnteAuditTypeId = 1;
        // The tab order is dates, securities, then currencies; the first tab title reuses the
        // dates label that also appears in the border.
        tabbedPane.add(ATRResource.getString("classification.check.Dates"), createDatesPanel(exAnteAuditTypeId));
        tabbedPane.add(ATRResource.getString("label.securities"), createSecuritiesPanel(exAnteAuditTypeId));
        tabbedPane.add(ATRResource.getString("currencies.label"), createExAnteCurrenciesPanel());
        // The begin and end dates are formatted with the localised date format and joined by a
        // dash.
        tabbedPane.setBorder(BorderFactory.createTitledBorder(
                ATRResource.getString("classification.check.Dates") + ": " +
                        DateUtils.formatLocalised(auditLoader.getExAnteBeginDate()) + " - " +
                        DateUtils.formatLocalised(auditLoader.getExAnteEndDate())));

        return tabbedPane;
    }

    private JPanel createExAnteCurrenciesPanel() {
        // audit type id 2: ex-ante currencies
        RiskAmpereAuditEntityPanel exAnteCurrenciesPanel =
                new RiskAmpereAuditEntityPanel(2, auditLoader, moSet, moAccess);
        exAnteCurrenciesPanel.setName("exAnteCurrenciesPanel");
        return exAnteCurrenciesPanel;
    }

    /**
     * The calendar is built for the ex-ante begin date and shows only records of the given audit
     * type.
     */
    private RiskAmpereAuditDatesPanel createDatesPanel(int exAnteAuditTypeId) {
        return new RiskAmpereAuditDatesPanel(exAnteAuditTypeId, auditLoader.getExAnteBeginDate(), moSet);
    }

    /**
     * Uses the same audit type id as the dates tab, so both tabs cover the same securities audit.
     */
    private RiskAmpereAuditEntityPanel createSecuritiesPanel(int exAnteAuditTypeId) {
        RiskAmpereAuditEntityPanel exAnteSecurityPanel =
                new RiskAmpereAuditEntityPanel(exAnteAuditTypeId, auditLoader, moSet, moAccess);
        exAnteSecurityPanel.setName("exAnteSecurityPanel");
        return exAnteSecurityPanel;
    }

}
