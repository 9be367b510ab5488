/*
 * Shows a read-only calendar of audit dates for one audit type, built for a given begin date. The
 * calendar takes its dates from the shared MoSet through the DATE field and keeps only rows whose
 * audit-type link equals this panel's id. It marks those days with filled circles, whose label and
 * tooltip come from a visitor over that id.
 */
package com.brabetor.client.risk.ampere.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.calendar.DateFunctor;
import com.brabetor.gui.mo.calendar.JMoCalendar;
import com.brabetor.gui.mo.calendar.JMoCalendarBuilder;
import com.brabetor.metamodel.results.audit.TRiskAmpereAuditTypeType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Date;

import javax.swing.JPanel;

class RiskAmpereAuditDatesPanel extends JPanel {

    /**
     * Light blue with alpha 125 of 255, so the filled circles are about half transparent.
     */
    private static final Color COOL_BLUE_COLOR = new Color(138, 220, 232, 125);
    private static final boolean IS_READ_ONLY = true;

    private final int auditTypeId;
    private final Date beginDate;
    private final MoSet moSet;

    RiskAmpereAuditDatesPanel(int auditTypeId, Date beginDate, MoSet moSet) {
        this.auditTypeId = auditTypeId;
        this.beginDate = beginDate;
        this.moSet = moSet;
        // The layout is built inside the constructor, so all three fields must be set before this
        // call.
        createLayout();
    }

    private void createLayout() {
        setLayout(new BorderLayout());
        // The toolbar and user selection are turned off. The only highlighted days are those of
        // records that pass the audit-type filter, and the built calendar is fetched for
        // beginDate.
        JMoCalendar jMoCalendar = JMoCalendarBuilder.init(moSet, RiskAmpereAuditDateType.DATE, IS_READ_ONLY)
                .hideToolBar()
                .disableSelection()
                .addCircleSelection(createSelectionCategory())
                .setColor(COOL_BLUE_COLOR)
                .setFill(true)
                .setSelectionFilter(new MoFieldFilter(RiskAmpereAuditDateType.AUDIT_SECURITY_TYPE, auditTypeId))
                .setSelectionFunctor(DateFunctor.NONE)
                .complete()
                .get(beginDate);

        add(jMoCalendar, BorderLayout.CENTER);
    }

    private JMoCalendarBuilder.Category createSelectionCategory() {
        ToolTipDateVisitor toolTipDateVisitor = new ToolTipDateVisitor();
        // Ex-ante ids get the quotation-date tooltip and ex-post ids get the valuation-date one.
        TRiskAmpereAuditTypeType.visit(auditTypeId, toolTipDateVisitor);
        final String label = toolTipDateVisitor.getToolTip();
        return new JMoCalendarBuilder.Category() {
            @Override
            public String getLabel() {
                return label;
            }

            @Override
            public String getToolTip() {
                return label;
            }
        };
    }

    private static class ToolTipDateVisitor implements TRiskAmpereAuditTypeType.TRiskAmpereAuditTypeVisitor {

        /**
         * Stays empty unless one of the visit methods runs for the given id.
         */
        String toolTip = "";

        @Override
        public void visitExAnte() {
            toolTip = ATRResource.getString("tooltip.cotation.date");
        }

        @Override
        public void visitExAnteCurrency() {
            toolTip = ATRResource.getString("tooltip.cotation.date");
        }

        @Override
        public void visitExPostBenchmark() {
            toolTip = ATRResource.getString("tooltip.valorisation.date");

        }

        @Override
        public void visitExPostPortfolio() {
            toolTip = ATRResource.getString("tooltip.valorisation.date");
        }

        public String getToolTip() {
            return toolTip;
        }
    }
}
