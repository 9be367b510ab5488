/*
 * Chooses a horizontal cell alignment for a field from its data type. A fresh visitor starts at
 * LEFT, the field's data type dispatches to one visit method through safeVisit, and that method
 * may overwrite the value. Integer, long, long link, double, float and short types give RIGHT;
 * link and string types give LEFT.
 */
package com.brabetor.gui.mo.table.column;

import com.brabetor.core.metamodel.DataTypeVisitor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.datatypes.BlobType;
import com.brabetor.core.metamodel.datatypes.BooleanType;
import com.brabetor.core.metamodel.datatypes.DateType;
import com.brabetor.core.metamodel.datatypes.DoubleType;
import com.brabetor.core.metamodel.datatypes.FloatType;
import com.brabetor.core.metamodel.datatypes.IntegerType;
import com.brabetor.core.metamodel.datatypes.LinkType;
import com.brabetor.core.metamodel.datatypes.LongLinkType;
import com.brabetor.core.metamodel.datatypes.LongType;
import com.brabetor.core.metamodel.datatypes.ShortType;
import com.brabetor.core.metamodel.datatypes.StringType;

import javax.swing.SwingConstants;

class NumericDataTypeVisitor implements DataTypeVisitor {

    /**
     * LEFT is kept for date, boolean and blob types, whose visit methods do nothing, and for a
     * null field.
     */
    private int alignment = SwingConstants.LEFT;

    /**
     * Uses a new visitor per call, so no alignment carries over between fields; a null field skips
     * the visit and yields LEFT.
     */
    static int searchAlignment(Field field) {
        NumericDataTypeVisitor visitor = new NumericDataTypeVisitor();
        if (field != null) {
            field.getDataType().safeVisit(visitor);
        }
        return visitor.getAlignment();
    }

    int getAlignment() {
        return this.alignment;
    }

    public void visitLink(LinkType linkType) throws Exception {
        this.alignment = SwingConstants.LEFT;
    }

    public void visitInteger(IntegerType integerType) throws Exception {
        this.alignment = SwingConstants.RIGHT;
    }

    public void visitLong(LongType longType) throws Exception {
        this.alignment = SwingConstants.RIGHT;
    }

    public void visitLongLink(LongLinkType longLinkType) throws Exception {
        this.alignment = SwingConstants.RIGHT;
    }

    public void visitDouble(DoubleType doubleType) throws Exception {
        this.alignment = SwingConstants.RIGHT;
    }

    public void visitDate(DateType dateType) throws Exception {}

    public void visitString(StringType stringType) throws Exception {
        this.alignment = SwingConstants.LEFT;
    }

    public void visitBoolean(BooleanType booleanType) throws Exception {}

    public void visitFloat(FloatType floatType) throws Exception {
        this.alignment = SwingConstants.RIGHT;
    }

    public void visitShort(ShortType shortType) throws Exception {
        this.alignment = SwingConstants.RIGHT;
    }

    public void visitBlob(BlobType blobType) throws Exception {}

}
