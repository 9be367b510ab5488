/*
 * Produces and registers foreign key names. NULL ignores checks and clears and returns a constant
 * name, while CHECKER is one shared FkCheckerImpl instance.
 */
package com.brabetor.core.metamodel;

public interface FkChecker {
    
    public static final FkChecker NULL = new FkChecker() {
        
        @Override
        public void clear() {
        }
        
        @Override
        public String getUniqueFkName(ObjectType from, ObjectType to) {
            return "";
        }
        
        @Override
        public void checkFkNameIsReallyUnique(String fkName) {
        }
    };
    
    public static final FkChecker CHECKER = new FkCheckerImpl();

    public String getUniqueFkName(ObjectType from, ObjectType to);
    
    public void checkFkNameIsReallyUnique(String name);

    public void clear();
}
