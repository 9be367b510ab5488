/*
 * Holds a floor value that the user sets from a numeric text box, either by pressing Enter in the
 * box or by triggering the exposed apply action. Both routes run the same step: validate the box
 * input, copy its number into the Floor object, then call the functor given at construction so the
 * caller can react. The Floor instance is created once and handed out by its getter, so callers
 * read the new value from that same object once the functor fires.
 */
package com.brabetor.client.risk.multifactor.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;

public class FloorManager {
    
    /**
     * Callback run after each new floor value has been stored, so an implementation can read the
     * updated value through getFloor.
     */
    public interface ApplyFloorFunctor {
        void apply();
    }
    
    private final OpStringifierProperties.Floor floor;
    private final GUINumericField floorTextBox;
    private final ApplyFloorAction applyFloorAction;
    private final ApplyFloorFunctor applyFloorFunctor;
    
    public FloorManager(ApplyFloorFunctor applyFloorFunctor) {
        this.floor = new OpStringifierProperties.Floor();
        this.applyFloorFunctor = applyFloorFunctor;
        this.floorTextBox = createFloorTextBox();
        this.applyFloorAction = new ApplyFloorAction();
    }
    
    public GUINumericField getFloorTextBox() {
        return floorTextBox;
    }
    
    public Action getApplyFloorAction() {
        return applyFloorAction;
    }
    
    public OpStringifierProperties.Floor getFloor() {
        return floor;
    }

    private GUINumericField createFloorTextBox() {
        GUINumericField floorTextBox = new GUINumericField();
        floorTextBox.setName("floorTextBox");
        floorTextBox.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e) {
                // Only Enter commits the typed value; other keys just edit the box and leave the
                // stored floor unchanged.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    applyFloorValue();
                }
            }
        });
        JComponentUtils.resizeComponent(floorTextBox, new Dimension(80, 20));
        return floorTextBox;
    }
    
    private void applyFloorValue() {
        floorTextBox.validateInput();
        double doubleValue = floorTextBox.getValue();
        // The floor is updated before the functor runs, so the callback already sees the new
        // value.
        floor.setValue(doubleValue);
        applyFloorFunctor.apply();
    }

    /**
     * Button-style action whose icon and both tooltip texts come from resource keys; running it
     * does exactly what pressing Enter in the box does.
     */
    class ApplyFloorAction extends CustomAbstractAction {
        /**
         * Private constructor, so only the enclosing manager creates the single instance it
         * exposes.
         */
        private ApplyFloorAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("refresh.icon"));
            putValue(Action.LONG_DESCRIPTION, ATRResource.getString("apply.floor"));
            putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("apply.floor"));
        }
        @Override
        public void actionPerformed() {
            applyFloorValue();
        }
    }

}
