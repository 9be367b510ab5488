/*
 * Tree node that wraps one performance-effects record and derives one name from it: the instrument
 * name when the record has an instrument, otherwise the user-defined group id as text. toString
 * shows that name unless an explicit label was set, and compareTo orders by the name alone, so
 * labels never affect ordering.
 */
package com.brabetor.attribtaux.client.restitution;

import com.brabetor.core.util.Utils;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.model.attr.AttxPerfEffects;

import javax.swing.tree.DefaultMutableTreeNode;

public class PochesNode extends DefaultMutableTreeNode implements Comparable
{
   /**
    * When non-null this wins over the derived name in toString; the frame sets it to the group's
    * text for group-level nodes.
    */
   private String label;

   public PochesNode(AttxPerfEffects effects)
   {
      super(effects);
   }

   @Override
   public String toString()
   {
      if (label != null)
      {
         return label;
      }
      else if (userObject == null)
      {
         return null;
      }

      final String effectName = getEffectName();
      return effectName != null ? effectName : userObject.toString();
   }

   public void setLabel(String label)
   {
      this.label = label;
   }

   public int compareTo(Object o)
   {
      // A null argument sorts before this node, since this node reports itself as greater.
      if (o == null)
      {
         return 1;
      }

      // Compares derived names and ignores labels, so two group nodes with different labels but
      // the same group id compare by that id only.
      return Utils.compare(getEffectName(), ((PochesNode) o).getEffectName());
   }

   private String getEffectName()
   {
      if (userObject == null)
      {
         return null;
      }
      // Only AttxPerfEffects user objects yield a name; for any other user object toString falls
      // back to the object's own toString.
      if (userObject instanceof AttxPerfEffects)
      {
         AttxPerfEffects effects = (AttxPerfEffects) userObject;
         ATTRInstrRef instrument = effects.getInstrument();
         if (instrument != null)
         {
            return instrument.getName();
         }
         else
         {
            // A record without an instrument is group-level and is named by its group id; for
            // example, group 42 gives "42".
            final Integer udGroup = effects.getUserDefinedGroupId();
            if (udGroup != null)
            {
               return udGroup.toString();
            }
         }
      }
      return null;
   }
}
