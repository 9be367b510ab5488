/*
 * Defines an in-memory object type of named separator characters and its fixed instances, each
 * built once when the class loads and registered with the type builder. Static initializers run in
 * text order: first the builder and type, then the two fields, then the key and stringifier, then
 * the instances. The instances' constructor needs all of these already set, so moving an instance
 * above them would hand it null fields. The lists group these instances into a full set, decimal
 * separators and grouping separators.
 */
package com.brabetor.client.model;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;

import java.util.Arrays;
import java.util.List;

public class CharactersType {
	public static class MoCharacters extends WritableManagedObject {
		/**
		 * Stores the character as a one-character string, so a tab becomes "\t", and adds the new
		 * object to the builder's instances.
		 */
		private MoCharacters(String name, char value) {
			super(CharactersType.INSTANCE);
			set((Field) CharactersType.NAME, name);
			set((Field) CharactersType.VALUE, ""+value);
			builder.add(this);
		}
	}

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Char").setNotInDatabase();
	private static final ObjectType INSTANCE = builder.getObjectType();

	public static final StringField NAME = FieldFactory.init(builder, "Name", "NAME").setNullAllowed(false).asString();
	public static final StringField VALUE = FieldFactory.init(builder, "value.label", "VALUE").setNullAllowed(false).asString();
	static {
		// VALUE is the key, so the character itself, not its name, identifies each object.
		builder.addKey((Field) VALUE);
		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				if (mo == null) {
					return "";
				}
				// The display text is the Name translated for the set's locale, with the type name
				// "Char" passed along, not the character.
				final ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());
				return resource.translate(INSTANCE.getName(), (String) mo.get((Field) NAME));
			}
		});
	}
	private static final MoCharacters MO_SEMI_COLON = new MoCharacters("SemiColon", ';');
	private static final MoCharacters MO_COLON = new MoCharacters("Colon", ':');
	public static final MoCharacters MO_SPACE = new MoCharacters("Space", ' ');
	private static final MoCharacters MO_COMMA = new MoCharacters("Comma", ',');
	
	private static final MoCharacters MO_TABULATION = new MoCharacters("Tabulation", '\t');
	
	private static final MoCharacters MO_SHARP = new MoCharacters("Sharp", '#');
	
	private static final MoCharacters MO_PERIOD = new MoCharacters("Period", '.');
	private static final MoCharacters MO_PIPE = new MoCharacters("Pipe", '|');
	/**
	 * MO_NONE stands outside ALL and the other lists.
	 */
	public static final MoCharacters MO_NONE = new MoCharacters("None", '*');
	public static final List<MoCharacters> ALL = Arrays.asList(MO_SEMI_COLON, MO_COLON, MO_SPACE, MO_COMMA, MO_PERIOD, MO_SHARP, MO_TABULATION, MO_PIPE);

	public static final List<MoCharacters> DECIMAL = Arrays.asList(MO_COMMA, MO_PERIOD);
	public static final List<MoCharacters> GROUPING = Arrays.asList(MO_COMMA, MO_PERIOD, MO_SPACE);
}
