package com.brabetor.core.mo;

public interface MoChangesListener {


    /**
     * triggered when changes are occuring in MoAccess
     * @param changes the changes that have occurred in the moAccess
     */
    void changesOccured(Changes changes);

    /**
     * Filter deciding which changed objects reach this listener.
     */
    ChangesFilter getFilter();


    interface ChangesFilter {
        /**
         * Filter that lets every change through.
         */
        ChangesFilter NO_FILTER = (moKey,initialMo) -> true;

        /**
         * @param moKey the key of the object that may propagate
         * @param initialMo the initial mo for changes
         * @return true if this object should propagate to listeners
         */
        boolean shouldPropagate(Key moKey, ManagedObject initialMo);
    }


}
