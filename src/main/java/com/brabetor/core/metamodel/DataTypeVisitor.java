/*
 * Callbacks for each kind of data type, one method per concrete type class, eleven in all,
 * including blobs, which FieldVisitor does not cover.
 */
package com.brabetor.core.metamodel;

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

public interface DataTypeVisitor {

    /**
     * Every callback declares Exception, so callers propagate it or use DataType.safeVisit, which
     * declares no checked exception.
     */
    void visitLink(LinkType field) throws Exception;

    void visitInteger(IntegerType field) throws Exception;

    void visitLong(LongType field) throws Exception;

    void visitLongLink(LongLinkType longLinkType) throws Exception;

    void visitDouble(DoubleType field) throws Exception;

    void visitDate(DateType field) throws Exception;

    void visitString(StringType type) throws Exception;

    void visitBoolean(BooleanType field) throws Exception;

    void visitFloat(FloatType field) throws Exception;

    void visitShort(ShortType field) throws Exception;

    void visitBlob(BlobType type) throws Exception;   
}
