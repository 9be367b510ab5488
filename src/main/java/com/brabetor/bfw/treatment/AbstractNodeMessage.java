/*
 * Base for node messages that keeps the client id and renders a message as a short JSON-like text.
 * toSimpleJson writes the client id first, then lets each subclass append its own properties
 * through fillJson, which subclasses override and chain to super. The nested builder appends
 * key-value pairs to one buffer and closes it when read.
 */
package com.brabetor.bfw.treatment;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.multitenant.ClientId;
import com.brabetor.core.util.StringUtils;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractNodeMessage implements NodeMessage {

	private ClientId clientId;

	@Override
	public final ClientId getClientId() {
		return clientId;
	}

	@Override
	public final void setClientId(ClientId clientId) {
		this.clientId = clientId;
	}

	public final String toSimpleJson() {

		final PseudoJsonBuilder json = new PseudoJsonBuilder();

		// A missing client id is written as the quoted string "null", not as a JSON null.
		json.property("clientId", clientId != null ? clientId.getId() : "null");

		fillJson(json);

		return json.get();
	}

	/**
	 * To be redefined if necessary to create a Json from object.
	 * @param json pre-initialized Json.
	 */
	protected void fillJson(PseudoJsonBuilder json) {
		//nothing to do
	}

	/**
	 * Output is JSON-like but not escaped: keys go in as given, and string values only have double
	 * quotes swapped for single quotes. For example, property("a", 1).property("b", "x\"y").get()
	 * yields {"a":1,\n"b":"x'y"}.
	 */
	public static class PseudoJsonBuilder {

		private final StringBuilder json = new StringBuilder("{");

		public PseudoJsonBuilder property(String key, boolean value) {
			addKey(key).append(value);
			return this;
		}

		public PseudoJsonBuilder property(String key, Boolean value) {
			if (value != null) {
				return property(key, value.booleanValue());
			}
			// A null boxed value is written unquoted as null, while a null String or ManagedObject
			// becomes the quoted string "null".
			return propertyRaw(key, "null");
		}

		public PseudoJsonBuilder property(String key, long value) {
			addKey(key).append(value);
			return this;
		}

		public PseudoJsonBuilder property(String key, Long value) {
			if (value != null) {
				return property(key, value.longValue());
			}
			return propertyRaw(key, "null");
		}

		public PseudoJsonBuilder property(String key, int value) {
			addKey(key).append(value);
			return this;
		}

		public PseudoJsonBuilder property(String key, Integer value) {
			if (value != null) {
				return property(key, value.intValue());
			}
			return propertyRaw(key, "null");
		}

		public PseudoJsonBuilder property(String key, String value) {

			final String cleanedValue = value == null ? "null" : value.replaceAll("\"", "'");

			addKey(key).append('"').append(cleanedValue).append('"');

			return this;
		}

		public PseudoJsonBuilder property(String key, ManagedObject mo) {

			if (mo == null) {
				return property(key, "null");
			}

			final PseudoJsonBuilder local = new PseudoJsonBuilder();

			// Writes a nested object with one string property for each field whose value is not
			// null; null fields are left out.
			final Collection<Field> fields = mo.getObjectType().getFields();
			for (Field field : fields) {
				if (mo.get(field) != null) {
					local.property(field.getName(), StringUtils.toString(mo.get(field)));
				}
			}

			return propertyRaw(key, local.get());
		}

		private PseudoJsonBuilder propertyRaw(String key, String value) {

			addKey(key).append(value);

			return this;
		}

		@NotNull
		private StringBuilder addKey(String key) {
			// A length of 1 means only the opening brace is in the buffer, so the comma separator
			// goes before every key but the first.
			if (json.length() > 1)
				json.append(",\n");

			return json.append('"').append(key).append("\":");
		}

		public String get() {
			// Each call appends another closing brace, so a builder is read once, after its last
			// property.
			return json.append('}').toString();
		}
	}
}
