package com.brabetor.attrib.client.panels.reporting.book;

import com.brabetor.core.message.Message;
import com.brabetor.core.util.StringUtils;
import com.brabetor.interfaces.reporting.types.inputdata.InputDataException;

import java.util.ArrayList;
import java.util.List;

public class PageIntervalChecker {

    /**
     * Le parametre contient soit une liste de numeros, soit des plages de numeros.
     *
     * Syntaxe: -Les differents elements sont separes entre eux par un ";".
     *          -Un element est soit un numero, soit une plage "debut-fin" dont les bornes sont des numeros.
     *
     * Exemples
     *  1;2;3;4;6 : Identique a 1-4;6
     *  1;2-6;8   : [1,2,3,4,5,6,8]
     *
     *  Si l'un des nombres n'est pas un nombre, une exception est envoyée avec la référence msg.reportGenerator.nonNumericValue
     *  Si l'un des intervalles est incorrect une exception est envoyée avec la référence msg.reportGenerator.invalidRange
     * @param variableValue La chaine de caractere definissant la plage des pages
     * @return La liste des pages définie par la chaine de caractere
     * @throws InputDataException L'une des conditions suivantes a été remplie:
     *                                   *Si l'intervalle n'est pas défini par des nombres
     *                                   *Si l'intervalle n'a pas exactement deux bornes
     */
    public static List<Integer> getIndexes( String variableValue )
        throws InputDataException {

        List<Integer> result = new ArrayList<Integer>();
        List<String> values = StringUtils.split( variableValue, ";" );
        for ( String value : values ) {
            if ( value.indexOf( '-' ) >= 0 ) {
                generateIntegerRangeValues( value, result );

            } else {
                try {
                    result.add( Integer.valueOf( value ) );

                } catch ( NumberFormatException e ) {
                    throw new InputDataException( Message.error( "msg.reportGenerator.nonNumericValue" ).set( "RANGE", value ) );
                }
            }
        }
        return result;
    }


    /**
     * Permet de generer tous les entiers d'une plage d'entiers definie avec un tiret entre les deux bornes.
     *
     * @param value La plage d'entiers definie avec "-"
     * @param result La liste a laquelle les entiers de la plage sont ajoutes
     * @throws InputDataException Si l'intervalle n'est pas defini par des nombres ou n'a pas exactement deux bornes
     */
    private static void generateIntegerRangeValues( String value, List<Integer> result )
        throws InputDataException {

        List<String> numericValues = StringUtils.split( value, "-" );

        if ( numericValues.size() != 2 ) {
            throw new InputDataException( Message.error( "msg.reportGenerator.invalidRange" ).set( "RANGE", value ) );
        }

        try {
            int beginValue = Integer.parseInt( numericValues.get( 0 ) );
            int endValue = Integer.parseInt( numericValues.get( 1 ) );
            if ( endValue < beginValue ) {
                throw new InputDataException( Message.error( "msg.reportGenerator.invalidRange" ).set( "RANGE", value ) );
            }
            for ( int i = beginValue; i <= endValue; ++i ) {
                result.add( Integer.valueOf( i ) );
            }
        } catch ( NumberFormatException x ) {
            throw new InputDataException( Message.error( "msg.reportGenerator.nonNumericValue" ).set( "RANGE", value ) );
        }

    }
}
