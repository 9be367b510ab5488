package com.brabetor.core.util;

import com.brabetor.core.exception.InvalidCodeException;

import java.util.Date;
import java.util.Iterator;

/**
 * Classe utilitaire permettant d'obtenir l'élement le plus représentatif d'une date parmis un liste d'élements proposant une date
 */
public class DateFinder {

    /**
     * Itérateur sur une liste d'éléments, capable de fournir la date de l'élément courant.
     * La suppression n'est pas supportée.
     */
    public abstract static class ElementProcessor implements Iterator {
        /**
         * @return La date correspondant à l'element courant
         */
        public abstract Date getDate();

        @Override
        public final void remove() {
            throw new InvalidCodeException("Not available");
        }
    }

    /**
     * Retourne 'élement le plus representatif pour la date donnée.
     * Un élement étant representatif si il correspond à
     * - l'element de même date si il existe
     * - l'element avec une date supérieur la plus proche
     * - l'element avec une date inferieur la plus proche
     *
     * @param endDate          La date référence
     * @param elementProcessor Le processeur capable d'extraire la date utile d'un element d'une liste.
     */

    public static Object findElementFromCalculDate(Date endDate, ElementProcessor elementProcessor) {
        // Comparison uses calendar days only, with time of day ignored.
        Date targetDate = DateUtils.removeTimeFromDate(endDate);

        Date beforeDate = null;
        Date afterDate = null;

        Object foundElement = null;
        // Preference order: an exact day match, then the nearest later date, then the nearest
        // earlier date. Returns null when there are no elements.
        while (elementProcessor.hasNext()) {
            Object element = elementProcessor.next();
            Date currentDate = DateUtils.removeTimeFromDate(elementProcessor.getDate());
            int pos = DateUtils.compare(currentDate, targetDate);
            if (pos == 0) {
                return element; //==== valeur exact
            }
            // Despite its name, beforeDate holds the nearest date after the target.
            if (pos > 0) {
                //========= valeur supérieur à la date cible
                if (beforeDate == null || DateUtils.compare(currentDate, beforeDate) < 0) {
                    //==== valeur supérieure est la date la plus proche actuellement
                    beforeDate = currentDate;
                    foundElement = element;
                }
                //==== element supérieur moins proche
            } else {
                //=========== valeur inferieur à la date cible
                if (afterDate == null || DateUtils.compare(currentDate, afterDate) > 0) {
                    //==== valeur inferieur est la date la plus proche actuellement
                    afterDate = currentDate;
                    //si aucune valeur superieur n'a été trouvé on garde cet élement
                    //sinon, il faut garder celui de la date supérieur (qui sera plus proche
                    //sauf si une valeur exact est trouvé)
                    if (beforeDate == null) {
                        // An earlier date is kept only while no later date has been found, because
                        // later dates win regardless of distance.
                        foundElement = element;
                    }
                }
                //==== element inferieur moins proche
            }
        }
        return foundElement;
    }
}
