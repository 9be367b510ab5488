/*
 * Asks the server, through a RealCalculationDateOperationContext, for the portfolio's real
 * calculation date relative to a reference date. It writes that date back into the date combo and
 * returns it. Any missing input or result falls back to the current date.
 */
package com.brabetor.client.datamgt.portfolio.holding.classif;

import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.interfaces.datamgt.operations.portfolio.RealCalculationDateOperationContext;

import java.awt.Component;
import java.util.Date;

public class HoldingClassifUtils {

    public static Date displayPreviousDate(Integer portfId, Date lastDate, GUIDateComboBox dateCombo,
                                           MoAccess moAccess, Component parent,
                                           MessageParamStringifier messageParamStringifier) {
        // With no portfolio the combo is left untouched and today's date is returned.
        if (portfId == null) {
            // no portfolio selected
            return new Date();
        }

        // The combo's date is the reference passed to the operation, so it is set to today if
        // empty.
        if (dateCombo.getDate() == null) {
            dateCombo.setDate(new Date());
        }
        // With no previous date, both dates given to the operation are the combo's date.
        if (lastDate == null) {
            lastDate = dateCombo.getDate();
        }
        RealCalculationDateOperationContext context =
            new RealCalculationDateOperationContext(portfId, lastDate, dateCombo.getDate(),
                                                    new GuiOperationErrorFunctor(parent, messageParamStringifier));
        moAccess.runOperation(context);
        // The result is read from the context only after runOperation has filled it in.
        Date previousDate = context.getRealCalculationDate();
        if (previousDate == null) {
            previousDate = new Date();
        }
        // The combo is updated even when the fallback to today was used, so it always matches the
        // returned date.
        dateCombo.setDate(previousDate);

        return previousDate;
    }

}
