/*
 * Shows an information icon whose balloon tip lists the periods a caller supplies. When the mouse
 * adapter asks for a balloon, the ids are fetched from PeriodToSeeProvider at that moment, so the
 * tip reflects the current selection rather than the one at construction. The ids either become a
 * one-column table of matching TFrequencyType objects from moSet or, when empty, a "none" label.
 */
package com.brabetor.client.panels.launcher.periods;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.comparable.PeriodComparableProvider;
import com.brabetor.client.utils.renderer.SpecialPeriodsRenderer;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.tip.AbstractBalloonTipMouseAdapter;
import com.brabetor.gui.tip.BalloonTipBuilder;
import com.brabetor.gui.tip.Time;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.java.balloontip.BalloonTip;

class CustomPeriodsInfos {

    private final JLabel customPeriodsInfoLabel;
    private final MoSet moSet;
    private final MoSelectionHandler moSelectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * periodToSeeProvider is not stored; only the anonymous mouse adapter keeps it.
     */
    CustomPeriodsInfos(MoSet moSet, MoSelectionHandler moSelectionHandler, MoDescriptionHandler descriptionHandler, PeriodToSeeProvider periodToSeeProvider) {

        this.moSet = moSet;
        this.moSelectionHandler = moSelectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.customPeriodsInfoLabel = new JLabel(IconsResource.getImageIcon("server.information.icon"));
        this.customPeriodsInfoLabel.setName("show.exec.info");
        this.customPeriodsInfoLabel.addMouseListener(new AbstractBalloonTipMouseAdapter(){

            @Override
            protected void getBalloonTipBuilder(MouseEvent event) {
                // The content is rebuilt on every call, and the balloon gets a Time.SECONDS_3
                // timer with a no-op auto-close callback.
                BalloonTipBuilder.init((JComponent) event.getSource())
                        .withContentComponent(createInfoTable(periodToSeeProvider.getPeriods()))
                        .withOrientation(BalloonTip.Orientation.RIGHT_ABOVE)
                        .setTimer(Time.SECONDS_3.time, BalloonTipBuilder.AutoCloseCallback.NULL)
                        .withContentSelection()
                        .buildAndAttachBalloon();

            }
        });
    }

    /**
     * Supplies the ids to display; the result must not be null, since createInfoTable reads its
     * length.
     */
    public interface PeriodToSeeProvider{
        int[] getPeriods();
    }

    public JLabel getCustomPeriodsInfoLabel() {
        return customPeriodsInfoLabel;
    }

    private JComponent createInfoTable(int[] periodIds) {

        if(periodIds.length == 0){
            JLabel component = new JLabel(ATRResource.getString("attribution.launch.periods.none"));
            component.setName("NoPeriodsSelected");
            final JPanel panel = GUIGridPanelBuilder.init().add(component).getFilledPanel();
            // A non-opaque panel paints no background of its own, so the balloon's background
            // shows behind the content.
            panel.setOpaque(false);
            return panel;
        }

        // Rows are limited to TFrequencyType objects whose ID is in periodIds. Ids absent from
        // moSet simply produce no row. Sorting is set up on the colour column, then disabled.
        final JMoTable periodTable = JMoTableBuilder.init(TFrequencyType.INSTANCE, moSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, true)
                .sortOnNextColumn()
                .addColorColumn(ATRResource.getString("period"),descriptionHandler.getStringifier(TFrequencyType.INSTANCE),new PeriodComparableProvider(), new SpecialPeriodsRenderer())
                .setFilter(new InMoFilter(TFrequencyType.ID, IntegerUtils.convert(periodIds)))
                .disableSort().getTable();
        final JScrollPane component = new JScrollPane(periodTable);
        // Removing the header leaves the scroll pane showing only period rows.
        periodTable.setTableHeader(null);

        final JPanel panel = GUIGridPanelBuilder.init().add(component).getFilledPanel();
        panel.setOpaque(false);
        // The scroll pane is sized to 300 by 150 whatever the number of rows, so long lists scroll
        // inside the balloon.
        JComponentUtils.resizeComponent(component, new Dimension(300,150));
        return panel;
    }
}
