package com.brabetor.client.components.entitiesloader;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.icon.BlinkingIcon;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EntitiesLoader.java<BR>
 * 
 * Charge les Objects des repertoires (lots de parametres, composites, ...)
 * 
 */
public class EntitiesLoader
{
    private static final Log LOG = LogFactory.getLog( EntitiesLoader.class );

    private final QueriesProvider queriesProvider;
    private final MoSet moSet;
    private final AbstractMultiTaskRunnerFactory.MultiTaskRunner multiTaskRunner;
    private final RotatingIconManager rotatingIconManager;
    private final Map<EntitySelectionMode, AbstractMultiTaskRunnerFactory.ExecutionListener> futureByEntitySelectionMode = new HashMap<>();
    private ObjectType[] previouslyLoadedObjectTypes = new ObjectType[0];

    /**
     * Ecouteurs de chargement d'Objects
     *
     */
    public interface LoadListener
    {
        /**
         * Methode executee avant le chargement des Objects
         */
        void beforeLoading();

        /**
         * Methode executee a la fin du chargement des Objects
         */
        void afterLoading();
    }

    /**
     * Objet permettant de creer les queries a executer en fonction du {@link EntitySelectionMode}
     */
    public interface QueriesProvider
    {
        /**
         * Permet de traiter l'objet metier
         *
         * @param selectedEntity objet metier selectionne
         */
        void processEntity( EntitySelectionMode selectedEntity );

        /** @return les donnees issues de la requete */
        List<ManagedObject> getEntityMos();

        /** @return l'ensemble des types d'object a recharger */
        ObjectType[] getEntitiesToReset();

        /**
         * Implementation ne faisant rien
         */
        QueriesProvider NULL = new QueriesProvider()
        {

            @Override
            public void processEntity( EntitySelectionMode selectedEntity )
            {
                // ne fait rien
            }

            @Override
            public List<ManagedObject> getEntityMos()
            {
                return Collections.emptyList();
            }

            @Override
            public ObjectType[] getEntitiesToReset()
            {
                return new ObjectType[0];
            }

        };
    }

    /**
     * Constructeur d'{@link EntitiesLoader}
     *
     * @param queriesProvider : fournisseur des requetes de chargement
     * @param moSet : MoSet dans lequel les entites sont chargees
     */
    public EntitiesLoader( QueriesProvider queriesProvider, MoSet moSet )
    {
        this.queriesProvider = queriesProvider;
        this.moSet = moSet;
        this.multiTaskRunner = AbstractMultiTaskRunnerFactory.getInstance().getMultiTaskRunner();
        this.rotatingIconManager = new RotatingIconManager();
    }

    /**
     * Permet de charger les entites dans le MoSet via un autre thread.
     *
     * @param loadListener : ecouteur du chargement
     * @param selectedEntity : type d'entite a selectionner
     */
    public void loadEntitiesIntoMoSetWithThread( final LoadListener loadListener,
                                                 final EntitySelectionMode selectedEntity )
    {
        // A null provider or the NULL provider makes the call a no-op; beforeLoading is not called
        // either.
        if ( this.queriesProvider == null || QueriesProvider.NULL.equals( this.queriesProvider ) )
            return;
        loadListener.beforeLoading();
        final ObjectType selectedItemObjectType = selectedEntity.getObjectType();
        // For ALL_PORTFOLIOS and EMPTY, afterLoading fires straight after beforeLoading, and no
        // job is recorded for waitForLoad.
        if ( EntitySelectionMode.ALL_PORTFOLIOS != selectedEntity && EntitySelectionMode.EMPTY != selectedEntity )
        {
            // Throws if no icon was registered for this type, because RotatingIconManager locks on
            // the looked-up icon.
            this.rotatingIconManager.startRotation( selectedItemObjectType );

            Runnable entityLoader = () -> {
                try
                {
                queriesProvider.processEntity( selectedEntity );
                synchronized ( EntitiesLoader.this.moSet )
                {
                    // Clears the types loaded by the previous run before querying, so the set
                    // never mixes results from two selections.
                    EntitiesLoader.this.moSet.reset( EntitiesLoader.this.previouslyLoadedObjectTypes, Collections.<ManagedObject> emptyList() );
                }
                List<ManagedObject> entityMos = queriesProvider.getEntityMos();
                // When the new queries return nothing, previouslyLoadedObjectTypes is left as it
                // was, so the next run clears those types again.
                if ( !entityMos.isEmpty() )
                {
                    // Written from the worker thread while outside the lock; the single-thread
                    // executor keeps runs in order.
                    EntitiesLoader.this.previouslyLoadedObjectTypes = queriesProvider.getEntitiesToReset();
                    synchronized ( EntitiesLoader.this.moSet )
                    {
                        EntitiesLoader.this.moSet.reset( EntitiesLoader.this.previouslyLoadedObjectTypes, entityMos );
                    }
                }
                }
                finally
                {
                    // Run even if an earlier step throws, so the icon stops rotating and
                    // afterLoading is called.
                    rotatingIconManager.stopRotation( selectedItemObjectType );
                    loadListener.afterLoading();
                }
            };

            // A second load of the same mode replaces the earlier listener, so waitForLoad waits
            // only for the most recent one.
            this.futureByEntitySelectionMode.put( selectedEntity, this.multiTaskRunner.submit( entityLoader ) );
        }
        else
        {
            loadListener.afterLoading();
        }
    }

    /**
     * Permet d'enregistrer une icone de rotation
     *
     * @param objectType : type d'objet associe a l'icone a faire pivoter
     * @param icon : icone permettant de montrer qu'un attente de chargement de l'objectType est active
     */
    public void registerRotatingIcon( ObjectType objectType, BlinkingIcon icon )
    {
        this.rotatingIconManager.registerRotatingIcon( objectType, icon );
    }

    /**
     * Permet d'attendre que le thread de chargement soit fini
     *
     * @param selectedEntity : entite a attendre (le thread associe)
     */
    public void waitForLoad( EntitySelectionMode selectedEntity )
    {
        AbstractMultiTaskRunnerFactory.ExecutionListener future = this.futureByEntitySelectionMode.get( selectedEntity );
        if ( future == null )
            return;
        try
        {
            // Failures of the load are logged and not rethrown to the caller.
            future.waitForExecutionEnd();
        }
        catch ( Exception e )
        {
            LOG.error( e );
        }
    }

    /**
     * Permet de liberer les ressources d'executions multi-threads.
     * A Appeler ne serait-ce qu'une fois par instance d'{@link EntitiesLoader}.
     */
    public void shutdown()
    {
        if ( this.multiTaskRunner != null )
        {
            this.multiTaskRunner.shutdown();
        }
    }

    private static class RotatingIconManager
    {
        private final Map<ObjectType, BlinkingIcon> rotatingIconsByObjectType = new HashMap<>();

        void registerRotatingIcon( ObjectType objectType, BlinkingIcon icon )
        {
            this.rotatingIconsByObjectType.put( objectType, icon );
        }

        void startRotation( ObjectType objectType )
        {
            BlinkingIcon rotatingIcon = this.rotatingIconsByObjectType.get( objectType );
            // Locking on a null icon throws NullPointerException, so every type loaded needs its
            // icon registered first.
            synchronized ( rotatingIcon )
            {
                rotatingIcon.startRotation( 1 );
                rotatingIcon.setVisible( true );
            }
        }

        void stopRotation( ObjectType objectType )
        {
            BlinkingIcon rotatingIcon = this.rotatingIconsByObjectType.get( objectType );
            synchronized ( rotatingIcon )
            {
                rotatingIcon.stopRotation();
                rotatingIcon.setVisible( false );
            }
        }
    }

}
