/*
 * Builds JMoButton instances through two fluent builders. One binds buttons to object types and
 * acts on the selected managed objects through a single-object or multiple-object functor; the
 * other wraps a MoAction. Callers start from initWithObjectType or init, chain the with-methods
 * and call build, while the package-private setters let other code in the package inject a
 * read-only functor and a fallback selection handler. Each built button is an anonymous JMoButton
 * subclass that overrides enabling and tooltip creation.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MultipleMosFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JButtonUtils;
import com.brabetor.gui.mo.utils.TooltipsUtils;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 * Common base: every builder yields a JMoButton through build and accepts the two package-level
 * hooks, even when it ignores them.
 */
public abstract class JMoButtonBuilder {
   /**
    * Collects the settings for a button that acts on the selected objects of the given types; the
    * fields keep their defaults until build reads them.
    */
   public static class JMoButtonBuilderWithObjectType extends JMoButtonBuilder {
      private final ObjectType[] objectTypes;
      private MoFunctor functor = MoFunctor.NULL;
      /**
       * Starts as ReadOnlyFunctor.NULL so the enabled overrides in build can call isReadOnly
       * without a null check unless null is set explicitly.
       */
      private ReadOnlyFunctor readOnlyFunctor = ReadOnlyFunctor.NULL;
      private String label = "";
      private Icon icon = null;
      /**
       * The explicit handler from withSelectionHandler wins over this editor-factory one; see
       * getSelectionHandler.
       */
      private MoSelectionHandler selectionHandlerOfEditorFactory = null;
      private MoSelectionHandler selectionHandler = null;
      private String buttonName = null;
      private String tooltip = null;
      private Dimension buttonDimension = null;
      /**
       * Left null by default, so build takes the single-object path unless withMultipleMosFunctor
       * was called.
       */
      private MultipleMosFunctor multifunctor;
      private JMoButton.Functor updateFunctor = null;

      /**
       * The varargs array is kept as given; the multiple-objects path reads objectTypes[0], so it
       * needs at least one type.
       */
      private JMoButtonBuilderWithObjectType(ObjectType...objectTypes) {
         this.objectTypes = objectTypes;
      }
      
      public JMoButtonBuilderWithObjectType withLabel(String label) {
         this.label = label;
         return this;
      }
      
      public JMoButtonBuilderWithObjectType withIcon(Icon icon) {
         this.icon = icon;
         return this;
      }
      
      public JMoButtonBuilderWithObjectType withSelectionHandler(MoSelectionHandler selectionHandler) {
         this.selectionHandler = selectionHandler;
         return this;
      }
      
      public JMoButtonBuilderWithObjectType withActionFunctor(MoFunctor functor) {
         this.functor = functor;
         // Clearing the multifunctor makes build use the single-object constructor.
         this.multifunctor = null;
         return this;
      }
      
      public JMoButtonBuilderWithObjectType withUpdateFunctor(JMoButton.Functor updateFunctor) {
         this.updateFunctor = updateFunctor;
         return this;
      }
      
      public JMoButtonBuilderWithObjectType withMultipleMosFunctor(MultipleMosFunctor multifunctor) {
         this.multifunctor = multifunctor;
         // The two functor setters clear each other, so the last call wins:
         // withActionFunctor(a).withMultipleMosFunctor(m) builds the multiple-objects button with
         // m.
         this.functor = null;
         return this;
      }
      
      public JMoButtonBuilderWithObjectType withTooltip(String tooltip) {
         this.tooltip = tooltip;
         return this;
      }
      
      public JMoButtonBuilderWithObjectType withName(String name) {
         this.buttonName = name;
         return this;
      }
      
      public JMoButtonBuilder withDimensions(Dimension buttonDimension) {
         this.buttonDimension = buttonDimension;
         return this;
      }

      @Override
      void setReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor) {
         // The anonymous buttons read this field through the builder at every enabling call, so
         // changing it later also affects buttons already built.
         this.readOnlyFunctor = readOnlyFunctor;
      }
      
      @Override
      void setSelectionHandlerOfEditorFactory(MoSelectionHandler selectionHandlerOfEditorFactory) {
         // Read through getSelectionHandler inside build, so it only takes effect if set before
         // build.
         this.selectionHandlerOfEditorFactory = selectionHandlerOfEditorFactory;
      }
      
      @Override
      public JMoButton build() {
         JMoButton button;
         // The multiple-mos constructor takes a single object type, so it is bound to the first
         // one and listens to the others below. Without a multifunctor the single-mo path is used
         // with the action functor.
         if (multifunctor != null) {
            button = new JMoButton(label, objectTypes[0], getSelectionHandler(), multifunctor) {
               @Override
               public void setEnabled(boolean enabled) {
                  // The button is enabled only when the caller asks for it and the read-only
                  // functor currently reports false.
                  super.setEnabled(enabled && !readOnlyFunctor.isReadOnly());
               }
               
               @Override
               public boolean isEnabled() {
                  // Checking again here makes the button report disabled as soon as read-only
                  // turns true, even without a new setEnabled call.
                  return super.isEnabled() && !readOnlyFunctor.isReadOnly();
               }
               
               @Override
               public JToolTip createToolTip() {
                  // A plain JToolTip attached to this button is used instead of the one from the
                  // superclass.
                  JToolTip tip = new JToolTip();
                  tip.setComponent(this);
                  return tip;
               }
            };
            // Index 0 already went to the constructor, so listening starts at 1: for types A, B, C
            // the button is bound to A and registered for B and C; with one type the loop does
            // nothing.
            for (int i = 1; i < objectTypes.length; i++) {
               getSelectionHandler().addListener(objectTypes[i], button);
            }
         } else {
            // The single-object path passes every object type together with the action and update
            // functors.
            button = new JMoButton(label, objectTypes, getSelectionHandler(), functor, updateFunctor) {
               @Override
               public void setEnabled(boolean enabled) {
                  super.setEnabled(enabled && !readOnlyFunctor.isReadOnly());
               }
               
               @Override
               public boolean isEnabled() {
                  return super.isEnabled() && !readOnlyFunctor.isReadOnly();
               }
               
               @Override
               public JToolTip createToolTip() {
                  JToolTip tip = new JToolTip();
                  tip.setComponent(this);
                  return tip;
               }
            };
         }
         // Applied after construction for both paths, with whatever values were set, null
         // included.
         JButtonUtils.setIcon(button, icon);
         JButtonUtils.setName(button, buttonName);
         JButtonUtils.setTooltip(button, tooltip);
         JButtonUtils.setDimensions(button, buttonDimension);
         return button;
      }

      /**
       * Returns the explicit handler if one was set, otherwise the editor-factory one, which is
       * null if neither was given.
       */
      MoSelectionHandler getSelectionHandler() {
         if (selectionHandler == null) {
            return selectionHandlerOfEditorFactory;
         } else {
            return selectionHandler;
         }
      }
   }

   /**
    * Builds a button driven by a MoAction; its enabled state and tooltip come from the action, so
    * the read-only and selection-handler hooks do nothing here.
    */
   public static class JMoButtonBuilderAction extends JMoButtonBuilder {
      private MoAction moAction = null;
      private String buttonName = null;
      private Icon icon;
      
      private JMoButtonBuilderAction() {
      }
      
      public JMoButtonBuilderAction withName(String buttonName) {
         this.buttonName = buttonName;
         return this;
      }
      
      public JMoButtonBuilderAction withIcon(Icon icon) {
         this.icon = icon;
         return this;
      }
      
      public JMoButtonBuilderAction withMoAction(MoAction moAction) {
         this.moAction = moAction;
         return this;
      }
      
      @Override
      public JMoButton build() {
         JButton button = null;
         if (moAction != null) {
            button = createButtonWithMoAction();
         }
         JButtonUtils.setName(button, buttonName);
         JButtonUtils.setIcon(button, icon);
         return (JMoButton) button;
      }

      private JMoButton createButtonWithMoAction() {
         return new JMoButton(moAction) {
            @Override
            public void setEnabled(boolean b) {
               // Enabled only if requested and the action is enabled; each call also refreshes the
               // tooltip, showing the access failure message when access is denied, or the
               // action's short description otherwise.
               super.setEnabled(b && moAction.isEnabled());
               if (!moAction.getAccess().isAllowed()) {
                  setToolTipText(moAction.getAccess().getFailedMessageAsString());
               } else {
                  setToolTipText((String) moAction.getValue(Action.SHORT_DESCRIPTION));
               }
            }
            
            @Override
            public JToolTip createToolTip() {
               // Unlike the object-type builder, this keeps the superclass tooltip and recolours
               // it from the action's access state.
               JToolTip tip = super.createToolTip();
               TooltipsUtils.updateColors(tip, moAction.getAccess());
               return tip;
            }
         };
      }

      @Override
      void setReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor) {
      }
      
      @Override
      void setSelectionHandlerOfEditorFactory(MoSelectionHandler selectionHandlerOfEditorFactory) {
      }
   }

   public static JMoButtonBuilderWithObjectType initWithObjectType(ObjectType...objectTypes) {
      return new JMoButtonBuilderWithObjectType(objectTypes);
   }

   public static JMoButtonBuilderAction init() {
      return new JMoButtonBuilderAction();
   }
   
   abstract JMoButton build();

   abstract void setReadOnlyFunctor(ReadOnlyFunctor readOnlyFunctor);

   abstract void setSelectionHandlerOfEditorFactory(MoSelectionHandler selectionHandlerOfEditorFactory);
}
