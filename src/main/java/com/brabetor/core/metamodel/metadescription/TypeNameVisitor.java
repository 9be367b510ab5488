/*
 * Field type visitor that stores the NAME value of the TFieldTypeType row matching the visited id,
 * read back through getName. Pass it to TFieldTypeType.visit first. For example, visit(7, visitor)
 * leaves getName() returning "date", the name given to the DATE row.
 */
package com.brabetor.core.metamodel.metadescription;

public class TypeNameVisitor implements TFieldTypeType.Visitor {

    /**
     * Keeps its initial value until a visit method runs. Each later visit replaces it, so a reused
     * instance reports only the last id visited.
     */
    private String name = "";

    @Override
    public void visitLink() {
        name = TFieldTypeType.LINK.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitInteger() {
        name = TFieldTypeType.INTEGER.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitLong() {
        name = TFieldTypeType.LONG.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitLongLink() {
        name = TFieldTypeType.LONG_LINK.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitDouble() {
        name = TFieldTypeType.DOUBLE.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitFloat() {
        name = TFieldTypeType.FLOAT.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitShort() {
        name = TFieldTypeType.SHORT.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitBoolean() {
        name = TFieldTypeType.BOOLEAN.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitDate() {
        name = TFieldTypeType.DATE.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitTimestamp() {
        name = TFieldTypeType.TIMESTAMP.get(TFieldTypeType.NAME);
    }

    @Override
    public void visitString() {
        name = TFieldTypeType.STRING.get(TFieldTypeType.NAME);
    }

    public String getName() {
        return name;
    }

}
