/*
 * Renders a treatment execution row so that blocked processes stand out. An execution counts as
 * blocked when it is a deleted blocked process, when it is a running blocked process judged
 * against idleTimeBlockedProcess, or when it has reached its timeout. Blocked rows get the
 * blocked.process icon, red text and a bold font. Other rows get no icon, a null foreground and a
 * plain font. The cell text comes from the description handler's stringifier for the treatment
 * definition id.
 */
package com.brabetor.client.tech.processes.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.border.Border;

public class BlockedStatusConverter implements IconConverter, RendererParameters
{
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Idle threshold passed to every running-blocked check. Its unit is whatever
     * TreatmentExecType.isRunningBlockedProcess expects.
     */
    private final Integer idleTimeBlockedProcess;

    public BlockedStatusConverter(final MoDescriptionHandler descriptionHandler,
                                  final Integer idleTimeBlockedProcess)
    {
        this.descriptionHandler = descriptionHandler;
        this.idleTimeBlockedProcess = idleTimeBlockedProcess;
    }

    public ImageIcon toIcon(final ManagedObject treatmentExecMo)
    {
        if (TreatmentExecType.isDeletedBlockedProcess(treatmentExecMo) || TreatmentExecType.isRunningBlockedProcess(treatmentExecMo, idleTimeBlockedProcess) || TreatmentExecType.isTimeoutReachedProcess(treatmentExecMo))
            return IconsResource.getImageIcon("blocked.process");
        return null;
    }

    public MoStringifier getStringifier()
    {
        return descriptionHandler.getStringifier(TreatmentExecType.TREATMENT_DEF_ID);
    }

    @Override
    public Style getStyle(final ManagedObject treatmentExecMo)
    {
        // The anonymous Style re-tests the execution on each color or font call instead of fixing
        // the result when getStyle runs, so a change to the execution shows in later calls.
        return new Style()
        {
            public Color getForegroundColor(final boolean selected)
            {
                return (TreatmentExecType.isDeletedBlockedProcess(treatmentExecMo) || TreatmentExecType.isRunningBlockedProcess(treatmentExecMo, idleTimeBlockedProcess) || TreatmentExecType.isTimeoutReachedProcess(treatmentExecMo)) ? Color.RED : null;
            }

            public Color getBackgroundColor()
            {
                return null;
            }

            public int getFontStyle()
            {
                return (TreatmentExecType.isDeletedBlockedProcess(treatmentExecMo) || TreatmentExecType.isRunningBlockedProcess(treatmentExecMo,
                        idleTimeBlockedProcess) || TreatmentExecType.isTimeoutReachedProcess(treatmentExecMo)) ? Font.BOLD : Font.PLAIN;
            }

            // Background, selected background and border are null, and isFullyFilled is false, for
            // every row, blocked or not.
            public Color getSelectedBackgroundColor()
            {
                return null;
            }

            public Border getCellSelectionBorder()
            {
                return null;
            }

            public boolean isFullyFilled()
            {
                return false;
            }
        };
    }

}
