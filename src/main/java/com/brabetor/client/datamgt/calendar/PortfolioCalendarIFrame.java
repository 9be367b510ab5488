/*
 * Internal frame that hosts a PortfolioCalendarPanel, showing it with Save and Cancel buttons and
 * passing isModified and commit straight to the panel. The calendarId frame parameter, when given,
 * is forwarded to the panel to select that calendar.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

/**
 * A frame containing the calendar screen.
 */
public class PortfolioCalendarIFrame extends ATRInternalFrame {

    private final PortfolioCalendarPanel portfolioCalendarPanel;

    /**
     * Used by the frame manager: builds the frame with the calendar unit right and the data
     * calendars screen code.
     */
    @FrameBuilder
    public PortfolioCalendarIFrame() {
        this(TechUnitRightType.CALENDAR, ScreenCodesType.DATA_CALENDARS);
    }

    public PortfolioCalendarIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // Only Apply and Cancel stay visible, so Apply takes the OK icon and the Save label, and
        // Cancel takes the Close text.
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtClose().setVisible(false);
        getBtCancel().setVisible(true);

        getBtApply().setIcon(getBtOk().getIcon());
        getBtApply().setText(ATRResource.getString("button.Save"));
        getBtCancel().setText(getBtClose().getText());

        // The current date is passed to the panel when the frame is created.
        portfolioCalendarPanel = new PortfolioCalendarPanel(moAccess, isRightReadOnly(), new Date());
        getContentPane().add(portfolioCalendarPanel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("item.calendar"));
        setTitle(ATRResource.getString("menu.calendars"));
        setName(ATRResource.getString("menu.calendars"));
        // The frame never shrinks below 850 by 550 pixels and asks for the largest size before
        // pack.
        setMinimumSize(new Dimension(850, 550));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();
    }

    protected boolean isModified() {
        return portfolioCalendarPanel.isModified();
    }

    protected boolean commit() {
        return portfolioCalendarPanel.commit();
    }

    @FrameInit
    public void selectCalendar(@FrameParameter("calendarId") Integer calendarId) {
        // A missing parameter leaves the panel's current selection as it is.
        if (calendarId == null) {
            return;
        }
        portfolioCalendarPanel.selectCalendar(calendarId);
    }
}
