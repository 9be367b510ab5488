/*
 * Generates SQL text fragments shared by the dialect-specific generators: column type declarations
 * with DEFAULT and NULL clauses, index column lists handed to a caller-supplied Functor, default
 * values converted to SQL literals, and the sorted list of a type's initial objects. Field-type
 * dispatch goes through FieldVisitor implementations that either write into a DumpIndentBuffer or
 * record a value. getColumnsToAdd fills a column list up to a per-dialect character limit. That
 * limit comes from MaxCaracAddTableGeneratorSqlVisitor after the GeneratorSql data visits it. The
 * method removes each column it writes from the caller's collection, so the remainder can be
 * passed again. Subclasses can supply a DefaultDateValueConverter by overriding
 * createDefaultDateValueConverter.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectType.Index;
import com.brabetor.core.metamodel.ObjectType.IndexElement;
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
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.DbMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

public abstract class AbstractGeneratorSQL {
    /**
     * Length of the comma that ends every column line except the last; it is counted when
     * estimating whether the next column still fits.
     */
    private static final int SIZE_COMMA = String.valueOf(',').length();

    private static final MoFilter INITIAL_MO_FILTER = MoFilter.ALL;
    private static final Field FILTERING_FIELD = null;

    public static interface Functor {
        void writeIndex(String tableName, String columnsList, String includedColumnsList, Index index);
    }

    public static final String DIEZ = "#";

    /**
     * Shared across getColumnsToAdd calls; each call re-runs the visit on its GeneratorSql, so the
     * limit matches that dialect before it is read.
     */
    private final MaxCaracAddTableGeneratorSqlVisitor maxCaracAddTableVisitor = new MaxCaracAddTableGeneratorSqlVisitor();

    /**
     * Either "#" or the empty string, chosen by the constructor flag; written after statements by
     * subclasses and passed on to GenerateAddDataPatch.
     */
    protected final String recordDelimiter;

    AbstractGeneratorSQL(final boolean withDiez) {
        recordDelimiter = withDiez ? DIEZ : "";
    }

    /**
     * Keeps the initial objects accepted by INITIAL_MO_FILTER, in their original order, then sorts
     * them; the sort acts on a new list, so the type's own list is not reordered.
     */
    @SuppressWarnings("boxing")
    List<ManagedObject> getFilteredInitialMos(final ObjectType objectType) {
        List<ManagedObject> filteredMos = new ArrayList<ManagedObject>();

        List<ManagedObject> initialMos = objectType.getInitialMos();
        for (ManagedObject mo : initialMos) {
            if (INITIAL_MO_FILTER.accept(mo)) {
                filteredMos.add(mo);
            }
        }

        if (FILTERING_FIELD != null) {
            filteredMos.sort(new Comparator<ManagedObject>() {

                @SuppressWarnings("unchecked")
                @Override
                public int compare(final ManagedObject mo1, final ManagedObject mo2) {
                    return ((Comparable<Object>) mo1.get(FILTERING_FIELD)).compareTo(mo2.get(FILTERING_FIELD));
                }
            });
        } else {
            // With a single key field and an IntegerField id, objects are ordered by ascending id,
            // e.g. ids 7, 2, 5 come out as 2, 5, 7; any other key shape keeps the filtered order.
            if (objectType.getKeyFields().size() == 1 && objectType.getIdField() instanceof IntegerField) {
                final IntegerField keyField = (IntegerField) objectType.getIdField();
                filteredMos.sort(new Comparator<ManagedObject>() {
                    @Override
                    public int compare(final ManagedObject mo1, final ManagedObject mo2) {
                        return mo1.get(keyField).compareTo(mo2.get(keyField));
                    }
                });
            }
        }
        return filteredMos;
    }

    /**
     * FULL adds the DEFAULT clause when the field has one; WITHOUT_DEFAULT_VALUE writes only the
     * type and the nullability.
     */
    public static enum FieldTypeGeneration {
        FULL, WITHOUT_DEFAULT_VALUE
    }

    /**
     * Appends the type, an optional DEFAULT and NULL or NOT NULL to whatever the caller already
     * wrote on the line. E.g. a nullable non-text StringField of max length 50 writes
     * metaData.getString(), then "(50)", then " NULL".
     */
    void generateFieldType(final Field field, final FieldTypeGeneration generation, final DbMetaData metaData,
            final DumpIndentBuffer dumpBuffer) {
        field.safeVisitField(new OutTypeFieldVisitor(metaData, dumpBuffer));
        // Creation and modification dates are excluded by hasDefaultValue because
        // OutTypeFieldVisitor already wrote their DEFAULT, so the clause is not doubled.
        if (generation == FieldTypeGeneration.FULL && hasDefaultValue(field)) {
            dumpBuffer.write(" DEFAULT " + convertDefaultValueToSql(field));
        }
        if (!field.isNullAllowed()) {
            dumpBuffer.write(" NOT NULL");
        } else {
            dumpBuffer.write(" NULL");
        }
    }

    /**
     * Writes the dialect type name from DbMetaData for each field kind; LinkField columns use the
     * integer type, while LongLinkField has its own type.
     */
    private static class OutTypeFieldVisitor implements FieldVisitor {
        private final DbMetaData metaData;
        private final DumpIndentBuffer dumpBuffer;

        private OutTypeFieldVisitor(final DbMetaData metaData, final DumpIndentBuffer dumpBuffer) {
            this.metaData = metaData;
            this.dumpBuffer = dumpBuffer;
        }

        @Override
        public void visitLong(final LongField field) throws Exception {
            dumpBuffer.write(metaData.getLong());
        }

        @Override
        public void visitLongLink(final LongLinkField field) throws Exception {
            dumpBuffer.write(metaData.getLongLink());
        }

        @Override
        public void visitDate(final DateField field) throws Exception {
            if (field.isDateTime()) {
                dumpBuffer.write(metaData.getDateTime());
            } else {
                dumpBuffer.write(metaData.getDate());
            }
            // Creation and modification dates get the dialect's date default here, as part of the
            // type, whatever the FieldTypeGeneration mode.
            if (field.isCreationDate() || field.isModificationDate()) {
                dumpBuffer.write(" DEFAULT " + metaData.getDefaultForDate());
            }
        }

        @Override
        public void visitBoolean(final BooleanField field) throws Exception {
            dumpBuffer.write(metaData.getBoolean());
        }

        @Override
        public void visitInteger(final IntegerField field) throws Exception {
            dumpBuffer.write(metaData.getInteger());
        }

        @Override
        public void visitShort(final ShortField field) throws Exception {
            dumpBuffer.write(metaData.getShort());
        }

        @Override
        public void visitString(final StringField field) throws Exception {
            if (field.isText()) {
                dumpBuffer.write(metaData.getText());
            } else {
                // Non-text strings carry their length, e.g. max length 80 gives the string type
                // followed by "(80)"; text fields have no length.
                dumpBuffer.write(metaData.getString() + "(" + field.getMaxLength() + ")");
            }
        }

        @Override
        public void visitFloat(final FloatField field) throws Exception {
            dumpBuffer.write(metaData.getFloat());
        }

        @Override
        public void visitDouble(final DoubleField field) throws Exception {
            dumpBuffer.write(metaData.getDouble());
        }

        @Override
        public void visitLink(final LinkField field) throws Exception {
            dumpBuffer.write(metaData.getInteger());
        }
    }

    /**
     * Index names are visited in sorted order, so the generated script does not depend on the
     * map's iteration order.
     */
    void writeIndexes(final ObjectType objectType, final Functor functor) {
        Map<String, Index> indexes = objectType.getIndexes();
        TreeSet<String> sortedIndexNames = new TreeSet<String>(indexes.keySet());
        for (String indexName : sortedIndexNames) {
            writeIndex(objectType, functor, indexes.get(indexName));
        }
    }

    /**
     * Joins the index element column names and the include column names with ", " and hands both
     * strings to the functor, which decides the statement syntax. E.g. elements A, B and include C
     * give "A, B" and "C"; an index without include fields passes an empty string.
     */
    void writeIndex(final ObjectType objectType, final Functor functor, final Index index) {
        String columnList = "";
        List<IndexElement> indexColumns = index.getIndexElements();
        for (Iterator<IndexElement> iterator = indexColumns.iterator(); iterator.hasNext();) {
            IndexElement indexElement = iterator.next();

            columnList += indexElement.getField().getColumnName();
            if (iterator.hasNext()) {
                columnList += ", ";
            }
        }

        String columnIncludedList = "";
        List<Field> includedColumns = index.getIncludeFields();
        for (Iterator<Field> iterator = includedColumns.iterator(); iterator.hasNext();) {
            Field includeField = iterator.next();

            columnIncludedList += includeField.getColumnName();
            if (iterator.hasNext()) {
                columnIncludedList += ", ";
            }
        }

        functor.writeIndex(objectType.getTableName(), columnList, columnIncludedList, index);
    }

    /**
     * Stores a field's default in SQL form in defaultValue, which getDefaultValue reads back after
     * the visit; a new instance is created for each conversion.
     */
    private static class ConvertDefaultValueToSqlFieldVisitor implements FieldVisitor {
        private final DefaultDateValueConverter defaultDateValueConverter;

        private Object defaultValue;

        ConvertDefaultValueToSqlFieldVisitor(final DefaultDateValueConverter defaultDateValueConverter) {
            this.defaultDateValueConverter = defaultDateValueConverter;
        }

        @Override
        public void visitLong(final LongField field) throws Exception {
            defaultValue = field.getDefaultValue();
        }

        @Override
        public void visitLongLink(final LongLinkField field) throws Exception {
            defaultValue = field.getDefaultValue();
        }

        /**
         * A creation date becomes the literal getdate(); other dates go through the converter when
         * the subclass supplies one, and otherwise keep the raw default object.
         */
        @Override
        public void visitDate(final DateField field) throws Exception {
            if (field.isCreationDate()) {
                defaultValue = "getdate()"; //$NON-NLS-1$
            } else {
                if (defaultDateValueConverter != null) {
                    defaultValue = defaultDateValueConverter.convert(field);
                } else {
                    defaultValue = field.getDefaultValue();
                }
            }
        }

        @Override
        public void visitBoolean(final BooleanField field) throws Exception {
            // Booleans become "1" or "0".
            defaultValue = field.getDefaultValue().booleanValue() ? "1" : "0"; //$NON-NLS-1$//$NON-NLS-2$
        }

        @Override
        public void visitInteger(final IntegerField field) throws Exception {
            defaultValue = field.getDefaultValue();
        }

        @Override
        public void visitShort(final ShortField field) throws Exception {
            defaultValue = field.getDefaultValue();
        }

        @Override
        public void visitString(final StringField field) throws Exception {
            // The default is wrapped in doubled single quotes, e.g. a default of abc gives
            // ''abc''.
            defaultValue = "''" + field.getDefaultValue() + "''"; //$NON-NLS-1$//$NON-NLS-2$
        }

        @Override
        public void visitFloat(final FloatField field) throws Exception {
            defaultValue = field.getDefaultValue();
        }

        @Override
        public void visitDouble(final DoubleField field) throws Exception {
            defaultValue = field.getDefaultValue();
        }

        @Override
        public void visitLink(final LinkField field) throws Exception {
            defaultValue = field.getDefaultValue();
        }

        public Object getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * True only for a non-null default on a field that is not a creation or modification date.
     */
    protected boolean hasDefaultValue(final Field field) {
        return field.getDefaultValue() != null && !isModificationOrCreationDateField(field);
    }

    private static boolean isModificationOrCreationDateField(final Field field) {
        return field instanceof DateField
                && (((DateField) field).isCreationDate() || ((DateField) field).isModificationDate());
    }

    /**
     * Hook for subclasses; returning null makes date defaults use the field's raw default value.
     */
    protected DefaultDateValueConverter createDefaultDateValueConverter() {
        return null;
    }

    /**
     * Returns a String for booleans, strings and creation or converted dates, and otherwise the
     * field's own default object, which the caller concatenates into SQL.
     */
    Object convertDefaultValueToSql(final Field field) {
        ConvertDefaultValueToSqlFieldVisitor visitor = new ConvertDefaultValueToSqlFieldVisitor(
                createDefaultDateValueConverter());
        field.safeVisitField(visitor);
        return visitor.getDefaultValue();
    }

    /**
     * Writes every key field, then as many other fields as fit within the dialect limit, one
     * column per line with trailing commas. Each other field that is written is removed from
     * otherFields, so that collection must support iterator removal, and the caller can repeat
     * with what is left. With no other fields, the key columns are returned as they are.
     */
    String getColumnsToAdd(final Collection<Field> keyFields, final Collection<Field> otherFields,
            final GeneratorSql data, final DbMetaData metaData) {
        DumpIndentBuffer buffer = new DumpIndentBuffer();
        data.visit(maxCaracAddTableVisitor);
        for (Iterator<Field> iterator = keyFields.iterator(); iterator.hasNext();) {
            Field field = iterator.next();

            buffer.write(field.getColumnName());
            generateFieldType(field, FieldTypeGeneration.FULL, metaData, buffer);
            if (iterator.hasNext()) {
                buffer.writeLn(",");
            }
        }
        if (otherFields.isEmpty()) {
            return buffer.dump();
        }
        if (!keyFields.isEmpty()) {
            buffer.writeLn(",");
        }

        // The fit check adds one indentation per line already in the buffer, plus the indentation
        // and comma of the line being tried. E.g. with an indent of 3, a 21-character column
        // counts as 25; a buffer of 2 lines totalling 60 characters counts as 66, and the column
        // fits while 66 + 25 stays within 3000 for SQL Server.
        int indentLg = DumpIndentBuffer.STRING_OF_INDENTATION.length();
        for (Iterator<Field> iterator = otherFields.iterator(); iterator.hasNext();) {
            Field field = iterator.next();

            DumpIndentBuffer tempIndentBuffer = new DumpIndentBuffer();
            tempIndentBuffer.write(field.getColumnName());
            generateFieldType(field, FieldTypeGeneration.FULL, metaData, tempIndentBuffer);

            int lengthOfNextLine = tempIndentBuffer.dump().length() + indentLg + SIZE_COMMA;
            if (getLengthWithAnotherIndent(buffer, indentLg) + lengthOfNextLine > maxCaracAddTableVisitor
                    .getMaxCharac()) {
                // On overflow the buffer ends with the "," and newline written after the previous
                // column; dropping the last two characters ends the list on a complete column.
                String dumped = buffer.dump();
                return dumped.substring(0, dumped.length() - 2);
            } else {
                if (iterator.hasNext()) {
                    tempIndentBuffer.writeLn(",");
                }
                buffer.writeLines(tempIndentBuffer.dump());
                // Removal marks the column as emitted; fields left in otherFields are the ones
                // that did not fit.
                iterator.remove();
            }

        }
        return buffer.dump();
    }

    /**
     * Buffer length as if each line got one more indentation. split drops a trailing empty piece,
     * so a buffer ending in a newline counts only its filled lines, and an empty buffer counts as
     * one line.
     */
    private int getLengthWithAnotherIndent(final DumpIndentBuffer buffer, final int indentLg) {
        int nbOfLines = buffer.dump().split("\n").length;
        return buffer.dump().length() + (nbOfLines * indentLg);
    }

    String stringifyColumnList(final List<String> fields) {
        return fields.stream().collect(Collectors.joining(", "));
    }

    /**
     * Records the column-list character limit for the dialect it is dispatched to: 4000 for Oracle
     * and 3000 for SQL Server, HSql and Postgre.
     */
    static class MaxCaracAddTableGeneratorSqlVisitor implements GeneratorSqlVisitor {
        private int maxCharac;

        @Override
        public void visit(final OracleGeneratorSql oracleGeneratorSql) {
            maxCharac = 4000;
        }

        @Override
        public void visit(final SqlServerGeneratorSql sqlServerGeneratorSql) {
            maxCharac = 3000;
        }

        @Override
        public void visit(final HSqlGeneratorSql hSqlGeneratorSql) {
            maxCharac = 3000;
        }

        @Override
        public void visit(final PostgreGeneratorSql postgreGeneratorSql) {
            maxCharac = 3000;
        }

        @Override
        public void setObjectType(final ObjectType objectType) {
        }

        @Override
        public String getSql() {
            return "";
        }

        public int getMaxCharac() {
            return maxCharac;
        }

    }
}
