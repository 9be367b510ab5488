package com.brabetor.attrib.client.panels.reporting.book;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueFunctor;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;

/**
 * Visitor copying the visited changes (creations, updates and deletions) into a target MoSet.
 */
class CopyMoSetVisitor implements ChangeSetVisitor, FieldValueFunctor {

    private final MoSet moSet;
    private Key key;


    /**
     * Create visitor
     *
     * @param moSet Set where all visited changes are copied
     */
    public CopyMoSetVisitor( MoSet moSet ) {

        this.moSet = moSet;
    }

    /**
     * Copy creation into the target set
     *
     * @param key Mo key created
     * @param referenceSet field values of the created ManagedObject, copied into the target set
     * @param changeCount changes counter
     * @throws Exception all exceptions are thrown, please catch exceptions in top level if needed
     */
    public void visitCreate( final Key key, FieldValueSet referenceSet, int changeCount ) throws Exception {

        this.key = key;
        if ( !moSet.contains( key ) ) {
            moSet.create( key );
        }
        referenceSet.safeApplyOnFields( this );
    }

    /**
     * Copy update into the target set, only if the ManagedObject exists there
     *
     * @param key Mo key updated
     * @param referenceSet updated field values of the ManagedObject
     * @param changeCount changes counter
     * @throws Exception all exceptions are thrown, please catch exceptions in top level if needed
     */    
    public void visitUpdate( final Key key, FieldValueSet referenceSet, int changeCount ) throws Exception {

        this.key = key;
        if ( moSet.contains( key ) ) {
            referenceSet.safeApplyOnFields( this );
        }
    }    

    /**
     * Copy deletion into the target set
     *
     * @param key Mo key deleted
     * @throws Exception all exceptions are thrown, please catch exceptions in top level if needed
     */    
    public void visitDelete( final Key key ) throws Exception {

        if ( moSet.contains( key ) ) {
            moSet.delete( key );
        }
    }

    /**
     * Save the new field value into the target set
     * 
     * @param field field updated
     * @param newValue new value for the field
     * @param oldValue previous value for the field
     * @throws Exception all exceptions are thrown, please catch exceptions in top level if needed
     */    
    public void processField( Field field, Object newValue, Object oldValue ) throws Exception {

        moSet.update( key, field, newValue );
    }
}
