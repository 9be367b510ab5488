/*
 * Checks a stream's object type against the live database schema and reports problems as error
 * messages instead of throwing. If the table is missing, the check stops at a single message and
 * skips the columns. Otherwise it builds one message for each field whose column is absent.
 */
package com.brabetor.di.utils;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.Db;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DictionaryChecker {
	
	private static final Log log = LogFactory.getLog(DictionaryChecker.class);
		
	/**
	 * Look only for : 
	 * <ul>
	 * <li>Stream : is the table in the database ?</li>
	 * <li>Fields : are all columns matching ?</li>
	 * </ul>
	 */
	public static Message[] checkStream(final Db db, final String stream, final ObjectType streamObjectType) {
		final String tableName = streamObjectType.getTableName();
		if(!db.getMetaData().isTableExists(tableName)) {
			// The columns can't be checked without their table, so this single message is the
			// whole result.
			final Message message = Message.error("msg.di.streamTableNotExist").set("STREAM", stream).set("TABLE", tableName);
			return new Message[]{message};
		}
		else {
			final List<Message> messages = new ArrayList<Message>();
			for(final Field fld:streamObjectType.getFields()) {
				if(!db.getMetaData().isColumnExists(tableName, fld.getColumnName())) {
					final Message message = Message.error("msg.di.streamFieldNotExist").set("STREAM", stream).set("TABLE", tableName).set("COLUMN", fld.getColumnName());
					messages.add(message);
				}
			}
			// Returns a zero-length array, never null, when every field's column exists, so an
			// empty result means the stream matches.
			return messages.toArray(new Message[0]);
		}
	}
}
