/*
 * Read-only panel that loads currencies, yield-curve types and their language rows from cache,
 * plus yield curves from a query, into one set. Its area is split between a filter panel on the
 * left and a result panel on the right. Both child panels receive the same set, and the filter
 * panel also gets this panel's selection handler. Curve and date preselection calls go to the
 * filter panel, and the panel reports no changes.
 */
package com.brabetor.client.datamgt.curves.display;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TYieldCurveTypeLgType;
import com.brabetor.metamodel.typology.TYieldCurveTypeType;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class YieldCurveDisplayPanel extends AbstractJMoPanel {

    private final MoAccess moAccess;
    private final boolean readOnly;
    private MoSet moSet;
    private final MoSelectionHandler moSelectionHandler;

    private YieldCurveDisplayFilterPanel yieldCurveDisplayFilterPanel;

    public YieldCurveDisplayPanel(MoAccess moAccess, boolean isReadOnly) {
        this.moAccess = moAccess;
        this.readOnly = isReadOnly;
        this.moSelectionHandler = new MoSelectionHandler();
        // loadData must come first, because both child panels are built from moSet, which is null
        // until loaded.
        loadData();
        createLayout();
    }

    protected void createLayout() {

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // A weight of 0.4 gives the left side 40 percent of any extra width on resize; the divider
        // starts 300 pixels in.
        split.setResizeWeight(0.4);
        split.setDividerLocation(300);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);

        split.add(createFilterPanel(), JSplitPane.LEFT);
        split.add(createViewCurvesPanel(), JSplitPane.RIGHT);

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    private JPanel createFilterPanel() {
        // Kept in a field because the setYieldCurve and setDateInterval methods forward to it; it
        // is set during construction.
        yieldCurveDisplayFilterPanel = new YieldCurveDisplayFilterPanel(moSet, moSelectionHandler, moAccess, readOnly);
        return yieldCurveDisplayFilterPanel;
    }

    private JPanel createViewCurvesPanel() {
        return new YieldCurveDisplayResultPanel(moSet, moAccess, readOnly);
    }


    @Override
    protected void loadData() {
        // The cached typology types and the result of the single yield-curve query are merged into
        // one set for both child panels.
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(new ObjectType[]{TCurrencyType.INSTANCE,
                        TCurrencyLgType.INSTANCE,
                        TYieldCurveTypeType.INSTANCE,
                        TYieldCurveTypeLgType.INSTANCE}))
                .addAll(moAccess.runQueries(new MoQuery[]{moAccess.startQuery(YieldCurveType.INSTANCE).selectAll()}));
        this.moSet = moSetBuilder.getMoSet();
    }

    @Override
    public boolean isModified() {
        // Always false because this panel edits nothing, so the frame never sees unsaved changes.
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    public void setYieldCurve(Collection curveIds) {
        this.yieldCurveDisplayFilterPanel.select(curveIds);
    }
    public void setYieldCurve(Integer curveId) {
        this.yieldCurveDisplayFilterPanel.select(curveId);
    }

    public void setDateInterval(Date startDate, Date endDate) {
        this.yieldCurveDisplayFilterPanel.selectIntervalDate(startDate, endDate);
    }

}
