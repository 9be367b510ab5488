/*
 * Reports an error with key "msg.empty.not.allowed" on a managed object whose configured field has
 * no value. The field dispatches to a visitor that picks the test by field type: string fields go
 * through StringUtils.isEmptyString, while date, boolean, numeric and link fields count as empty
 * only when null. The check targets the object type the field belongs to, passed to the
 * superclass.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;

import java.util.Date;

public class NotEmptyFieldMoCheck extends AbstractMoCheck {

    private final Field fieldToCheck;

    public NotEmptyFieldMoCheck(Field fieldToCheck) {
        super(fieldToCheck.getObjectType());
        this.fieldToCheck = fieldToCheck;
    }

    @Override
    public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // A new visitor is made for each call so it carries this object and report; each visit
        // method ignores its field argument and tests fieldToCheck.
        this.fieldToCheck.safeVisitField(new NotEmptyFieldVisitor(mo, report));
    }

    private void processStringField(ManagedObject mo, MoReport report) {
        // The raw value is cast to String, which holds because only the string visit method calls
        // this.
        if (StringUtils.isEmptyString((String) mo.get(this.fieldToCheck))) {
            addMessage(mo, report);
        }
    }

    private void addMessage(ManagedObject mo, MoReport report) {
        // The message is tied to fieldToCheck, so the resulting ReportMessage names the field.
        report.addMessage(mo.getKey(), this.fieldToCheck,
                Message.error("msg.empty.not.allowed"));
    }

    private void processField(ManagedObject mo, MoReport report) {
        // Only null counts as empty here, so a value of zero or false is accepted.
        if (mo.get(this.fieldToCheck) == null) {
            addMessage(mo, report);
        }
    }

    /**
     * Holds the object and report for one process call so the visit methods, which receive only
     * the field, can reach them.
     */
    private class NotEmptyFieldVisitor implements FieldVisitor {

        private final ManagedObject mo;

        private final MoReport report;

        private NotEmptyFieldVisitor(ManagedObject mo, MoReport report) {
            this.mo = mo;
            this.report = report;
        }

        @Override
        public void visitDate(DateField field) throws Exception {
            processField(this.mo, this.report);
        }

        @Override
        public void visitBoolean(BooleanField field) throws Exception {
            processField(this.mo, this.report);
        }

        @Override
        public void visitInteger(IntegerField field) throws Exception {
            processField(this.mo, this.report);
        }

        @Override
        public void visitShort(ShortField field) throws Exception {
            processField(this.mo, this.report);
            
        }

        @Override
        public void visitString(StringField field) throws Exception {
            processStringField(this.mo, this.report);
        }

        @Override
        public void visitFloat(FloatField field) throws Exception {
            processField(this.mo, this.report);
        }

        @Override
        public void visitDouble(DoubleField field) throws Exception {
            processField(this.mo, this.report);
        }

        @Override
        public void visitLink(LinkField field) throws Exception {
            processField(this.mo, this.report);
        }

        @Override
        public void visitLong(LongField field) throws Exception {
            processField(this.mo, this.report);
            
        }

        @Override
        public void visitLongLink(LongLinkField field) throws Exception {
            processField(this.mo, this.report);
            
        }

    }

}
