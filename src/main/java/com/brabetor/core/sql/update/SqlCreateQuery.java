/*
 * Runs one parameterised INSERT for a fixed set of fields, either executing each create at once or
 * adding it to a JDBC batch that applyAll sends. The statement is prepared once in the constructor
 * from the field map, and create binds the current operand values in the same map order, so the
 * map must not change afterwards. With auto-close the statement is closed after the first create.
 * A readable form of the insert, with its values, is written for trace logs and error messages.
 */
package com.brabetor.core.sql.update;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.JdbcDb;
import com.brabetor.core.sql.select.InfoToLog;
import com.brabetor.core.sql.select.ReadableWhereConstraintVisitor;
import com.brabetor.core.sql.utils.FormatedQueryWriter;
import com.brabetor.core.sql.utils.QueryWriter;
import com.brabetor.core.sql.utils.StringQueryWriter;
import com.brabetor.core.util.StringUtils;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlCreateQuery implements BatchCreator, ValueSetStatement.DebugInfo {
    private static final Log log = LogFactory.getLog(SqlCreateQuery.class);

    private final JdbcDb jdbcDb;
    private final ObjectType type;
    private final Map<Field, UpdateOperand> fields;
	private final boolean isBatch;
	private final boolean autoClose;
	private final boolean silent;
	private final PreparedStatement preparedStatement;
	private final String tableName;
    /**
     * Rows added with addBatch since the last applyAll; zero means executeBatch is skipped.
     */
    private int batchDone=0;

    SqlCreateQuery(JdbcDb jdbcDb, ObjectType type, Map<Field, UpdateOperand> fields,
                   boolean isBatch, boolean autoClose, boolean silent) {
        this.jdbcDb = jdbcDb;
        this.type = type;
        this.fields = fields;
        this.isBatch = isBatch;
        this.autoClose = autoClose;
		this.silent = silent;
        // An INSERT with no columns is refused before any statement is prepared; the error message
        // names the table.
        if (fields.isEmpty()) {
            throw new InvalidDataException(Message.error("msg.sql.noDataForCreateQuery").set("TABLE", type.getTableName()));
        }
        tableName = type.getTableName();
        preparedStatement =prepareStatementForCreate(tableName, fields);
    }

    public void create() {
        try {
            // JDBC parameters are 1-based; the loop walks entrySet in the same order
            // prepareStatementForCreate walked keySet, so the n-th placeholder receives the n-th
            // field's value.
            int paramIndex = 1;
            ValueSetStatement fieldSetVisitor = new ValueSetStatement(preparedStatement, this);
            for (Map.Entry<Field, UpdateOperand> entry : fields.entrySet()) {
                // Accessor operands are read here, at create time, so each call picks up the
                // accessor's current value.
                Object value = entry.getValue().getValue();
                Field field = entry.getKey();
                // The visitor is given the index and value first, then the field visits it to bind
                // that value.
                fieldSetVisitor.set(paramIndex, value);
                field.safeVisitField(fieldSetVisitor);
                paramIndex++;
            }
            // In batch mode nothing reaches the database until applyAll.
            if (isBatch) {
                preparedStatement.addBatch();
                batchDone++;
            } else {
	            preparedStatement.executeUpdate();
            }
			log.trace(new InfoToLog() {
	            public void complete(StringBuilder buffer) {
	                QueryWriter queryWriter = new FormatedQueryWriter(buffer);
	                SqlCreateQuery.this.getDebugRequest(queryWriter);
	                queryWriter.append("' DONE ");
	            }
	        });
        } catch (SQLException e) {
            // The failure text holds the readable insert and the driver message; it is logged
            // unless silent, but always thrown as an InvalidCodeException.
            FormatedQueryWriter buffer = new FormatedQueryWriter();
            getDebugRequest(buffer);
            buffer.append("\nFAILED: "+e.getLocalizedMessage());
			if (!silent){
				log.error(buffer.toString());
			}
			throw new InvalidCodeException(buffer.toString(), e);
		} finally {
			// Runs on success and failure alike, so an auto-closed query serves a single create.
			if (autoClose){
				close();
			}
        }
    }

    public void close() {
        try{
            preparedStatement.close();
        } catch (SQLException e){
            FormatedQueryWriter buffer = new FormatedQueryWriter();
            buffer.append("Fail to close statement for request : ");
            getDebugRequest(buffer);
            log.error(buffer.toString(), e);
        }
    }

    /**
     * Writes the insert with its readable values; values are read again from the operands, so
     * accessors are called once more.
     */
    public void getDebugRequest(QueryWriter buffer) {
        buffer.append("'INSERT INTO ").append(type.getTableName());
        buffer.append(" ( ");
        for (Iterator<Field> iterator = fields.keySet().iterator(); iterator.hasNext();) {
            Field field = iterator.next();
            buffer.appendWithComma(field.getColumnName(), iterator.hasNext());
        }
        buffer.newLine().append(" ) VALUES ( ");
        ReadableWhereConstraintVisitor readableWhereConstraintVisitor = new ReadableWhereConstraintVisitor(buffer);
        for (Iterator<Map.Entry<Field, UpdateOperand>> iterator = fields.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry<Field, UpdateOperand> entry = iterator.next();
            Object value = entry.getValue().getValue();
            Field field = entry.getKey();
            buffer.appendWithComma(readableWhereConstraintVisitor.getReadableValue(field, value), iterator.hasNext());
        }
        buffer.append(" )");
    }
    
    private PreparedStatement prepareStatementForCreate(
			String tableName, Map fields) {
		try{
			QueryWriter writer = new StringQueryWriter();
			writer.append("INSERT INTO ").append(tableName);

			writer.append("( ");
			for (Iterator iterator = fields.keySet().iterator(); iterator.hasNext();) {
				Field field = (Field) iterator.next();
				writer.appendWithComma(field.getColumnName(), iterator.hasNext());
			}
			writer.newLine().append(" ) VALUES ( ");

			// Writes one placeholder per field, comma-separated, so three fields give three
			// placeholders in the same order as the columns.
			for (Iterator iterator = fields.keySet().iterator(); iterator.hasNext();) {
				iterator.next();
				writer.appendWith(" ? ", iterator.hasNext(), ", ");
			}
			writer.append(" )");
			return jdbcDb.getConnection().prepareStatement(writer.getQuery());
		} catch (SQLException e) {
			log.error("SQL Error while executing insert query on table "+tableName+" with fields : "+stringifyFields(), e);
			throw new InvalidCodeException(e);
		}
	}

	public BatchCount applyAll() {
	     // Called on a non-batch query, this only logs and returns empty counts.
	     if (!isBatch) {
	         log.error("Apply on non batch ");
	         return new BatchCount(new int[0]);
	     }
	     try {
	    	 // With no queued rows, executeBatch is not called and empty counts are returned.
	    	 if (batchDone>0){
	    		 return new BatchCount(preparedStatement.executeBatch());
	    	 } else {
	    		 return new BatchCount(new int[0]);
	    	 }
	     } catch (BatchUpdateException bue){
	             logInsertError(bue);
	             return new BatchCount(bue.getUpdateCounts(), bue);
	     } catch (SQLException e) {
			logInsertError(e);
			throw new InvalidCodeException(e);
	    } finally {
	        // The counter resets even on failure, so the next applyAll starts from zero.
	        batchDone=0;
	    }
	}

	/**
	 * Debug lookup of one field's value; it returns null when the field is not part of this
	 * insert, and an accessor is evaluated again on each call.
	 */
	public <T> T getValue(Field<T> field) {
		UpdateOperand updateOperand = fields.get(field);
		if (updateOperand == null){
			return null;
		}
		return (T) updateOperand.getValue();
	}
	
	private void logInsertError(SQLException e) {
		log.error("SQL Error while executing insert query on table "+tableName+" with fields : "+stringifyFields(), e);
		
	}

    /**
     * Builds column=value pairs separated by "; " for error logs; an operand whose getValue throws
     * is shown as whatever StringUtils.toString gives for null.
     */
    private String stringifyFields() {
        StringBuilder buffer = new StringBuilder();
        Iterator<Map.Entry<Field, UpdateOperand>> iterator = fields.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Field, UpdateOperand> entry = iterator.next();
            Object value = null;
            try {
            	value = entry.getValue().getValue();
            } catch (Exception e){
            	//do nothing
            }
            Field field = entry.getKey();
            buffer.append(field.getColumnName()).append("=").append(StringUtils.toString(value));
			if(iterator.hasNext()){
				buffer.append("; ");
			}
		}
		return buffer.toString();
	}

}
