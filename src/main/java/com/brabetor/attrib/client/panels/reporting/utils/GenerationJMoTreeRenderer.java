/*
 * Renders generation objects in a managed-object tree, with icon, font and colour all driven by
 * the generation's IS_ALIVE flag. The icon combines three tests, giving eight possible icons. The
 * first is alive or disabled. The second is expert or standard, where expert means the data input
 * type equals the SQL query type. The third is whether fusion variables are found in the shared
 * MoSet. Disabled generations also get an italic font and grey text.
 */
package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.client.utils.icons.ReportingIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.input.TDataInputTypeType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class GenerationJMoTreeRenderer implements JMoTreeBuilder.ItemRenderer
{
    /**
     * GenerationPanelUtils.isFusion searches this set on every getIcon call, so the icon reflects
     * the fusion variables the set holds when the node is drawn.
     */
    private final MoSet moSet;

    public GenerationJMoTreeRenderer(MoSet moSet)
    {
        this.moSet = moSet;
    }

    public ImageIcon getIcon(ManagedObject mo,
                             boolean selected,
                             boolean expanded,
                             boolean leaf)
    {
        Integer type = mo.get(RepGenerationType.DATA_INPUT_TYPE_ID);
        boolean withFusion = GenerationPanelUtils.isFusion(mo, moSet);

        if(mo.get(RepGenerationType.IS_ALIVE))
        {
            // Expert means the data input type ID equals the ID of the SQL query input type. Any
            // other value, including null, takes the standard branch. For example, a live standard
            // generation with fusion variables gets STANDARD_GENERATION_WITH_FUSION_ICON.
            if(TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID).equals(type))
            {
                if(withFusion)
                {
                    return ReportingIcons.EXPERT_GENERATION_WITH_FUSION_ICON;
                }
                return ReportingIcons.EXPERT_GENERATION_ICON;
            }
            if(withFusion)
            {
                return ReportingIcons.STANDARD_GENERATION_WITH_FUSION_ICON;
            }
            return ReportingIcons.STANDARD_GENERATION_ICON;
        }
        else
        {
            if(TDataInputTypeType.MO_SQL_QUERY_TYPE.get(TDataInputTypeType.ID).equals(type))
            {
                if(withFusion)
                {
                    return ReportingIcons.EXPERT_DISABLED_GENERATION_WITH_FUSION_ICON;
                }
                return ReportingIcons.EXPERT_DISABLED_GENERATION_ICON;
            }
            if(withFusion)
            {
                return ReportingIcons.DISABLED_STANDARD_GENERATION_WITH_FUSION_ICON;
            }
            return ReportingIcons.DISABLED_STANDARD_GENERATION_ICON;
        }

    }

    public Font getFont(Font defaultFont,
                        ManagedObject mo,
                        boolean selected,
                        boolean expanded,
                        boolean leaf)
    {
        if(!mo.get(RepGenerationType.IS_ALIVE))
        {
            // Disabled generations are drawn in an italic font derived from the default font
            // passed in. Live ones get null.
            return defaultFont.deriveFont(Font.ITALIC);
        }

        return null;
    }

    public Color getTextColor(ManagedObject mo,
                              boolean selected,
                              boolean expanded,
                              boolean leaf)
    {
        // Selection is tested before the disabled state, so a selected disabled generation is
        // drawn white rather than grey.
        if(selected)
        {
            return Color.WHITE;
        }
        if(!mo.get(RepGenerationType.IS_ALIVE))
        {
            return Color.GRAY;
        }
        return null;
    }
}
