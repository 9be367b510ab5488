/*
 * Type of a field's data, dispatched to a DataTypeVisitor; NULL is a placeholder whose two visit
 * methods do nothing.
 */
package com.brabetor.core.metamodel;

public interface DataType {
    
    public static final DataType NULL = new DataType() {
        @Override
        public void visit(final DataTypeVisitor visitor) throws Exception {
        }
        
        @Override
        public void safeVisit(final DataTypeVisitor visitor) {
        }
    };
    
    void visit(final DataTypeVisitor typeVisitor) throws Exception;
    
    void safeVisit(final DataTypeVisitor visitor);
}
