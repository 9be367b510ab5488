package com.brabetor.core.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * List helpers
 */

public class CollectionUtils {

    private static final Log log = LogFactory.getLog(CollectionUtils.class);

    /**
     * Return the intersection between two collections
     *
     * @param collection1 Le Collection passé en paramètre.
     * @param collection2 Le Collection passé en paramètre.
     * @return List résultat de l opération (a, b) -> {(1, 2), (1, 3) } ==> {1}
     */
    public static <T> List<T> intersection(Collection<T> collection1, Collection<T> collection2) {
        List<T> result = new ArrayList<T>();
        for (T value : collection1) {
            if (collection2.contains(value)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Return l'ensemble des éléments d'une liste qui ne sont pas présent dans l'autre et inversement
     *
     * @param collection1 Le Collection passé en paramètre.
     * @param collection2 Le Collection passé en paramètre.
     * @return ArrayList résultat de l operation (a, b) -> {(1, 2), (1, 3) } ==> {2,3}
     */
    public static <T> List<T> minus(Collection<T> collection1, Collection<T> collection2) {
        Set<T> minus = new HashSet<T>();
        for (T object : collection1) {
            if (!collection2.contains(object)) {
                minus.add(object);
            }
        }
        for (T object : collection2) {
            if (!collection1.contains(object)) {
                minus.add(object);
            }
        }
        return new ArrayList<T>(minus);
    }


    /**
     * Exécute iterByBlockFunctor sur des blocs successifs d'au plus blockSize éléments.
     * Les erreurs d'un bloc sont journalisées et n'interrompent pas les blocs suivants.
     */
    public static <T> void iterByBlock(List<T> values, int blockSize, IterByBlockFunctor<T> iterByBlockFunctor) {
        if (values.isEmpty()) {
            return;
        }
        final int size = values.size();
        if (size <= blockSize) {
            try {
                iterByBlockFunctor.run(values);
            } catch (Exception e) {
                log.error(e);
            }
        } else {
            for (int i = 0; i < size; i += blockSize) {
                int endIndex = i + blockSize;
                if (endIndex > size) {
                    endIndex = size;
                }
                try {
                    iterByBlockFunctor.run(values.subList(i, endIndex));
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
    }

    public interface IterByBlockFunctor<T> {

        void run(List<T> values) throws Exception;
    }


}
