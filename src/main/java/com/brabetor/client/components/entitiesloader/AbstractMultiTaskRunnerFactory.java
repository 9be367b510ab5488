package com.brabetor.client.components.entitiesloader;

/**
 * Permet d'obtenir l'implementation a exploiter pour l'execution multi-threads (chargement des ObjectTypes).
 * La methode utilisee depend de la propriete systeme {@link #NOT_MULTI_THREADING_LOADING}.
 */
public abstract class AbstractMultiTaskRunnerFactory
{
    /** Marqueur indiquant un lancement n'utilisant pas le multi-thread **/
    public static final String NOT_MULTI_THREADING_LOADING = "com.brabetor.entitiesloader.multithreading";

    /**
     * Permet d'obtenir l'instance de la factory a utiliser.
     * @return instance de factory
     */
    static AbstractMultiTaskRunnerFactory getInstance()
    {
        // Boolean.getBoolean reads a system property, not the constant's text; only the value
        // "true" (any case) selects the synchronous runner, while an absent or other value keeps
        // the threaded one.
        boolean isMultiThreadingModeNotEnabled = Boolean.getBoolean( NOT_MULTI_THREADING_LOADING );
        if ( isMultiThreadingModeNotEnabled )
            return MockMultiTaskRunnerFactory.getInstance();
        else
            return ActualMultiTaskRunnerFactory.getInstance();
    }

    /**
     * Each call yields a new runner, so each caller owns its runner and must call shutdown on it
     * when finished.
     */
    protected abstract MultiTaskRunner getMultiTaskRunner();

    /**
     * Objet permettant de lancer un travail.
     * {@link #submit} renvoie un ecouteur qui permet de savoir si l'execution s'est terminee correctement ou non.
     */
    interface MultiTaskRunner
    {
        /**
         * Permet de soumettre un travail dans un thread
         * @param runnable job a effectuer
         * @return listener permettant de savoir quand le travail est termine
         */
        ExecutionListener submit( Runnable runnable );

        /**
         * Permet de liberer les ressources utilisees par ce runner.
         */
        void shutdown();
    }

    /**
     * Ecouteur permettant de savoir quand un travail s'execute correctement.
     */
    interface ExecutionListener
    {
        /**
         * Permet d'attendre que le travail ait ete execute correctement
         * @throws Exception : quand une exception s'est produite dans le travail a execute
         */
        void waitForExecutionEnd() throws Exception;
    }

}
