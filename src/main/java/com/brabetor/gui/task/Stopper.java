package com.brabetor.gui.task;

/**
 * Class Stopper
 * 
 * 
 */
public interface Stopper {

    /**
     * Return true if the looper should stop
     * 
     * @return
     * @stereotype query
     */
    public boolean shouldStop();

    /**
     * Called when the looper is finished
     */
    public void finished();

    /** a default and neutral stopper */
    public static Stopper NONE = new Stopper() {

        /**
         * @see com.brabetor.gui.task.Stopper#shouldStop()
         */
        @Override
        public boolean shouldStop() {
            // Never stops, so a looper given this runs until interrupted by something other than
            // this stopper.
            return false;
        }

        /**
         * @see com.brabetor.gui.task.Stopper#finished()
         */
        @Override
        public void finished() {
            // nothing to do
        }
    };

}
