package com.brabetor.client.components.entitiesloader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Permet de soumettre l'execution d'un travail dans un thread.
 * Utilisation :
 * <pre>
 * <code>
 *     MultiTaskRunner multiTaskRunner = AbstractMultiTaskRunnerFactory.getInstance().getMultiTaskRunner();
 *     ExecutionListener exec = multiTaskRunner.submit( new TaslToExecute() );
 *     exec.waitForExecutionEnd(); // si on veut attendre que l'execution soit terminee
 *     multiTaskRunner.shutdown(); // a la fin, quand le multi-thread n'est plus exploite
 * <code>
 * <pre>
 */
class ActualMultiTaskRunnerFactory extends AbstractMultiTaskRunnerFactory
{
    private static final ActualMultiTaskRunnerFactory INSTANCE = new ActualMultiTaskRunnerFactory();

    private ActualMultiTaskRunnerFactory()
    {
    }

    /**
     * Permet d'obtenir le singleton de cet objet
     * @return runner de tache
     */
    static ActualMultiTaskRunnerFactory getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected MultiTaskRunner getMultiTaskRunner()
    {
        // A new runner per call, each with its own thread, so one loader's shutdown leaves other
        // loaders running.
        return new ActualMultiTaskRunner();
    }

    private static class ActualMultiTaskRunner implements MultiTaskRunner
    {
        /**
         * A single thread runs submitted jobs one at a time in submission order, so two loads
         * never overlap and a later load always sees the state left by the earlier one.
         */
        private final ExecutorService service = Executors.newSingleThreadExecutor();

        @Override
        public ExecutionListener submit( Runnable runnable )
        {
            // An exception thrown by the job is held by the Future and comes back only when get is
            // called; it is never thrown at submit.
            Future<?> submit = this.service.submit( runnable );
            return new ExecutionListener()
            {
                @Override
                public void waitForExecutionEnd() throws Exception
                {
                    // Blocks until the job ends; a failure in the job is rethrown wrapped in an
                    // ExecutionException.
                    submit.get();
                }
            };
        }

        @Override
        public void shutdown()
        {
            // Lets jobs already queued finish but refuses new ones; a submit after this throws
            // RejectedExecutionException.
            this.service.shutdown();
        }
    }
}
