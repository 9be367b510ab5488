/*
 * Callback with one do-nothing default method per managed-object component class, each taking the
 * field and the newly created component. Implementers override only the overloads they care about,
 * and the overload called is picked by the static type of the component argument. NULL implements
 * none of them, so passing it ignores every notification.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.combo.JMoDateComboBox;
import com.brabetor.gui.mo.combo.JMoMonthComboBox;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.field.JMoDelayDayAndHours;
import com.brabetor.gui.mo.field.JMoDoubleField;
import com.brabetor.gui.mo.field.JMoFloatField;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.field.JMoTextArea;
import com.brabetor.gui.mo.field.JMoTextField;

public interface JMoComponentCreationListener {
   /**
    * Instance relying only on the empty defaults, usable wherever no listener is needed.
    */
   public final static JMoComponentCreationListener NULL = new JMoComponentCreationListener() {
   };

   default public void newComponentCreated(Field field, JMoCheckBox component) {
   }

   default public void newComponentCreated(Field field, JMoDoubleField component) {
   }

   default public void newComponentCreated(Field field, JMoFloatField component) {
   }

   default public void newComponentCreated(Field field, JMoNumberField component) {
   }

   default public void newComponentCreated(Field field, JMoTextArea component) {
   }

   default public void newComponentCreated(Field field, JMoTextField component) {
   }

   default public void newComponentCreated(Field field, JMoComboBox component) {
   }

   default public void newComponentCreated(Field field, JMoDateComboBox component) {
   }

   default public void newComponentCreated(Field field, JMoMonthComboBox component) {
   }

   default public void newComponentCreated(Field field, JMoDelayDayAndHours component) {
   }

   public default void newComponentCreated(Field field, JMoFilterableCombo component) {
   };
}
