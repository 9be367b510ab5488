package com.brabetor.core.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.ThreadContext;

/**
 * A thread context which contains functional and technical thread specific information.
 * <br/>
 * Note that child threads will inherit its parent context.
 */
public class ApplicationThreadContext {

    //==== attribut
    private static final InheritableThreadLocal<Map<String, Object>> local = new InheritableThreadLocal<Map<String, Object>>() {
        //==== pour gérer l'héritage
        @Override
        protected Map<String, Object> childValue(Map<String, Object> parentValue) {
            // The child thread gets its own copy of the parent's map, so its later puts and
            // removes do not reach the parent.
            Map<String, Object> childValue = super.childValue(parentValue);
            return (childValue == null ? null : new HashMap<>(childValue));
        }
    };

    public enum Visibility {
        /**
         * l'information n'est disponible que dans l'application, Log4j ne la voit pas.
         */
        APP_ONLY,
        /**
         * l'information est disponible dans l'application et visible dans les logs.
         */
        APP_AND_LOG4J
    }

    //==== information sur le contexte

    /**
     * Ajoute une clé de contexte avec une valeur visible par log4j
     */
    public static void put(String key, Object value) {
        //on force la visibilité log4j
        put(key, value, Visibility.APP_AND_LOG4J);
    }

    /**
     * Ajoute une clé de contexte avec la valeur spécifiée
     */
    public static void put(String key, Object value, Visibility visibility) {
        //si log4j est concerné
        if (visibility == Visibility.APP_AND_LOG4J) {
            // Log4j only stores strings, so the value is stringified; null becomes "null".
            ThreadContext.put(key, String.valueOf(value));
        }
        //dans l'instance app
        storage().put(key, value);
    }

    /**
     * Renvoi la valeur nonStringifiée de la clé de l'élement recherché.
     * Si elle n'existe pas, renvoie <code>null</code>
     */
    public static Object getRaw(String key) {
        return storage().get(key);
    }

    /**
     * Renvoi l'élement cherché. Si il n"existe pas, renvoie <code>null</code>
     */
    public static <T> T get(String key) {
        return (T) getRaw(key);
    }

    //==== nettoyage du context

    /**
     * Supprime les clés associées au thread de log4j ET de l'application
     */
    public static void clear() {
        // Only removes log4j keys this class knows about. Keys put directly into ThreadContext
        // survive, unlike clearAll.
        ThreadContext.removeAll(storage().keySet());
        local.set(null);
    }

    /**
     * Supprime TOUTES les clés log4j et de l'instance associées au thread
     */
    public static void clearAll() {
        ThreadContext.clearAll();
        local.set(null);
    }

    /**
     * Supprime la valeur de la clé de log4j et de l'application
     */
    public static void remove(String key) {
        ThreadContext.remove(key);
        storage().remove(key);
    }

    //==== méthode privée

    private static Map<String, Object> storage() {
        // Creates the map lazily, so reads never see null, even after clear.
        if (local.get() == null) {
            local.set(new HashMap<>());
        }
        return local.get();
    }
}
