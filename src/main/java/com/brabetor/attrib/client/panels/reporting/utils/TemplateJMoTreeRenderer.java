/*
 * Picks tree icons and text colour for report template nodes, using the generations stored in the
 * same MoSet. Each template's generations are looked up by its ID. A template with no generations
 * gets an "empty" icon, one with any generation that is not alive gets a "disable" icon, and
 * otherwise it gets the normal icon. BIRT and VRS templates use the BIRT icon set for each of the
 * three states. Selected text is white and all other text is black.
 */
package com.brabetor.attrib.client.panels.reporting.utils;

import com.brabetor.client.utils.icons.ReportingIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

public class TemplateJMoTreeRenderer implements JMoTreeBuilder.ItemRenderer {

   private final MoSet moSet;

   public TemplateJMoTreeRenderer(final MoSet moSet) {
      this.moSet = moSet;
   }

   @Override
   public ImageIcon getIcon(final ManagedObject repTemplateMo, final boolean selected, final boolean expanded,
         final boolean leaf) {
      final Integer integer = repTemplateMo.get(RepTemplateType.ID);
      // Finds every generation whose TEMPLATE_ID equals this template's ID; the result decides
      // which of the three icon states applies.
      final MoList generationMos = moSet.find(RepGenerationType.INSTANCE, RepGenerationType.TEMPLATE_ID, integer);
      final boolean isBirtTemplate = isBirtOrVrsTemplate(repTemplateMo);
      if (generationMos.isEmpty()) {
         if (isBirtTemplate) {
            return ReportingIcons.TEMPLATE_BIRT_EMPTY_ICON;
         } else {
            return ReportingIcons.TEMPLATE_EMPTY_ICON;
         }
      }
      // Returns at the first generation whose IS_ALIVE is false. For example, three generations
      // with one not alive still give the disable icon.
      for (final ManagedObject generationMo : generationMos) {
         if (!generationMo.get(RepGenerationType.IS_ALIVE)) {
            if (isBirtTemplate) {
               return ReportingIcons.TEMPLATE_BIRT_DISABLE_ICON;
            } else {
               return ReportingIcons.TEMPLATE_DISABLE_ICON;
            }
         }
      }
      if (isBirtTemplate) {
         return ReportingIcons.TEMPLATE_BIRT_ICON;
      } else {
         return ReportingIcons.TEMPLATE_ICON;
      }
   }

   /**
    * True when the template type id equals the id of either the BIRT or the VRS template type.
    */
   private boolean isBirtOrVrsTemplate(final ManagedObject repTemplateMo) {
      return TTemplateTypeType.MO_BIRT.getId().equals(repTemplateMo.get(RepTemplateType.TEMPLATE_TYPE_ID))
            || TTemplateTypeType.MO_VRS.getId().equals(repTemplateMo.get(RepTemplateType.TEMPLATE_TYPE_ID));
   }

   @Override
   public Font getFont(final Font defaultFont, final ManagedObject managedObject, final boolean selected,
         final boolean expanded, final boolean leaf) {
      // Returns null instead of a font for every node.
      return null;
   }

   @Override
   public Color getTextColor(final ManagedObject managedObject, final boolean selected, final boolean expanded,
         final boolean leaf) {
      if (selected) {
         return Color.WHITE;
      } else {
         return Color.BLACK;
      }
   }
}
