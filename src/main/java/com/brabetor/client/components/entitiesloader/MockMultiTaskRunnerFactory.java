package com.brabetor.client.components.entitiesloader;

/**
 * Permet de soumettre l'execution d'un travail, mais de façon synchrone.
 * Utilise quand on ne veut pas activer le multi-thread.
 */
class MockMultiTaskRunnerFactory extends AbstractMultiTaskRunnerFactory
{
    private static final MockMultiTaskRunnerFactory INSTANCE = new MockMultiTaskRunnerFactory();

    private MockMultiTaskRunnerFactory()
    {
    }

    /**
     * Permet d'obtenir l'instance de cette factory
     * @return instance creee
     */
    static MockMultiTaskRunnerFactory getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected MultiTaskRunner getMultiTaskRunner()
    {
        return new MockMultiTaskRunner();
    }

    /**
     * Permet de soumettre l'execution d'un travail, mais de façon synchrone.
     * Utilise quand on ne veut pas activer le multi-thread
     */
    private static class MockMultiTaskRunner implements MultiTaskRunner
    {
        @Override
        public ExecutionListener submit( Runnable runnable )
        {
            // Runs the job on the calling thread before returning, so by the time submit returns
            // the load has already happened, and any exception reaches the caller directly.
            runnable.run();
            return new ExecutionListener()
            {
                // Nothing to wait for, since the job already finished in submit.
                @Override
                public void waitForExecutionEnd() throws Exception
                {
                    // ne fait rien
                }
            };
        }

        /**
         * No thread to release.
         */
        @Override
        public void shutdown()
        {
            // ne fait rien
        }
    }
}
