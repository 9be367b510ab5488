/*
 * A date field whose enabled state and tooltip follow an Access object: while access is denied,
 * the field cannot be enabled and its tooltip shows the failure message in colors set by
 * TooltipsUtils. A null access makes it behave as a plain date field.
 */
package com.brabetor.gui;

import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.utils.TooltipsUtils;
import com.brabetor.gui.textfield.GUIDateFormattedField;

import java.util.Locale;

import javax.swing.JToolTip;

public class GUIAccessDateFormattedField extends GUIDateFormattedField
{
    private final Access access;

    public GUIAccessDateFormattedField(Locale locale, Access access)
    {
        super(locale);
        this.access = access;
    }

    @Override
    public JToolTip createToolTip()
    {
        JToolTip toolTip = super.createToolTip();
        TooltipsUtils.updateColors(toolTip, access);
        return toolTip;
    }

    @Override
    public void setToolTipText(String text)
    {
        if(access == null || access.isAllowed())
        {
            super.setToolTipText(text);
        }
        else
        {
            super.setToolTipText(access.getFailedMessageAsString());
        }
    }

    @Override
    public void setEnabled(boolean b)
    {
        if(access == null)
        {
            super.setEnabled(b);
            return;
        }
        if(!access.isAllowed())
        {
            setToolTipText(access.getFailedMessageAsString());
        }
        // Enabling is refused while access is denied, whatever the caller passes; disabling always
        // works.
        super.setEnabled(b && access.isAllowed());
    }

}
