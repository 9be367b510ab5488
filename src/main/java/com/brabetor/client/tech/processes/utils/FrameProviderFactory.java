package com.brabetor.client.tech.processes.utils;

/**
 * This is a factory used to create frame providers for results.
 */
public class FrameProviderFactory {

    /**
     * Checked by ResultsFrameProvider before both opening and initialising a frame.
     */
    public interface PreconditionFunctor {

        /**
         * A precondition functor always acceptable.
         */
        public static final PreconditionFunctor NO_PRECONDITION = new PreconditionFunctor() {

            @Override
            public boolean isAcceptable() {
                return true;
            }
        };

        /**
         * Return true if the frame can be open.
         * 
         * @return true if the frame can be open.
         */
        boolean isAcceptable();
    }

    private PreconditionFunctor preconditionFunctor = PreconditionFunctor.NO_PRECONDITION;

    /**
     * Sets the precondition functor.
     * 
     * @param preconditionFunctor the precondition functor.
     */
    public void setPreconditionFunctor(PreconditionFunctor preconditionFunctor) {
        this.preconditionFunctor = preconditionFunctor;
    }

    /**
     * Creates a new frame provider using the current precondition functor.
     * 
     * @return a {@link FrameProvider}
     */
    public FrameProvider get() {
        // Each provider keeps the functor current at creation time. A later setPreconditionFunctor
        // does not affect providers already built.
        return new ResultsFrameProvider(preconditionFunctor);
    }
}
