/*
 * Records a change in a string field's length, keeping the old and new StringField. Its visit
 * calls visitChangeStringLenght, and the factory supplies the old field as from and the new one as
 * to.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.fields.StringField;

public class StringLengthChange implements RepositoryDiff {

    private final StringField fromField;
    private final StringField toField;

    public StringLengthChange(StringField fromField, StringField toField) {
        this.fromField = fromField;
        this.toField = toField;
    }

    public StringField getToField() {
        return toField;
    }

    public StringField getFromField() {
        return fromField;
    }


    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitChangeStringLenght(this);
    }
}
