/*
 * Describes how tree nodes read and change a check state and an enabled state for managed objects,
 * plus an optional icon renderer. NULL reports everything as unchecked and disabled and ignores
 * setChecked.
 */
package com.brabetor.core.mo.hierarchy;

import com.brabetor.core.mo.ManagedObject;

import javax.swing.ImageIcon;

public interface MoCheckFunctor {

    MoCheckFunctor NULL = new MoCheckFunctor() {
        @Override
        public boolean isChecked(ManagedObject mo) {
            return false;
        }

        @Override
        public boolean isEnable(ManagedObject mo) {
            return false;
        }

        @Override
        public void setChecked(ManagedObject mo, boolean value) {
            //does nothing
        }

        @Override
        public CustomRenderer getCustomRenderer() {
            return CustomRenderer.NULL;
        }
    };

    boolean isChecked(ManagedObject mo);

    /**
     * The default ignores the hierarchy and defers to the one-argument form; implementations can
     * override it when the state depends on the tree.
     */
    default boolean isChecked(ManagedObject mo,HierarchyManager hierarchyManager) {
        return isChecked(mo);
    }

    boolean isEnable(ManagedObject mo);

    void setChecked(ManagedObject mo, boolean value);

    CustomRenderer getCustomRenderer();

    interface CustomRenderer {
        /**
         * Returns no icon for either selection state.
         */
        CustomRenderer NULL =  isSelected -> null;

        ImageIcon getIcon(boolean isSelected);
    }
}
