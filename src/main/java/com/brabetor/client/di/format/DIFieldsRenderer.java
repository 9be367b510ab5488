/*
 * Chooses the icon, font and text colour for nodes of a tree of managed objects; the icon and font
 * are set only for nodes whose object type is StreamsFieldType. A field counts as mapped when the
 * shared moSet holds a SourceMappingType object whose FIELD equals the field's NAME, and as
 * param-added when it holds a SourceParametersType object matching the same way. The text colour
 * also reads the field's definition from the dictionary, reached through the stream MO the field
 * links to.
 */
package com.brabetor.client.di.format;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.resources.IconsResource;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Sets the icons, fonts and colors of the stream fields in the fields tree
 */
class DIFieldsRenderer implements JMoTreeBuilder.ItemRenderer {
	
	private static final ImageIcon FIELD_ICON = IconsResource.getImageIcon("field");
	private static final ImageIcon MAPPING_ICON = IconsResource.getImageIcon("mapping");
	private static final ImageIcon PARAM_ADDED_ICON = IconsResource.getImageIcon("transco");
	
	private final Dictionary dictionary;
	private final MoSet moSet;
	
	DIFieldsRenderer(final Dictionary dictionary, final MoSet moSet) {
		this.dictionary = dictionary;
		this.moSet = moSet;
	}

	/**
	 * Mapping is tested first, so a field that is both mapped and param-added shows MAPPING_ICON;
	 * nodes of any other object type get null.
	 */
	public ImageIcon getIcon(final ManagedObject streamFieldMo, final boolean selected, final boolean expanded, final boolean leaf) {
		if (StreamsFieldType.INSTANCE.equals(streamFieldMo.getObjectType())) {
			if (isFieldMapped(streamFieldMo)) {
				return MAPPING_ICON;
			} else if (isFieldParamAdded(streamFieldMo)) {
				return PARAM_ADDED_ICON;
			} else {
				return FIELD_ICON;
			}
		}
		return null;
	}

	/**
	 * Transposition fields are bold whatever their mapping state; otherwise mapped or param-added
	 * fields are italic, and every other node gets null rather than a derived font.
	 */
	public Font getFont(final Font defaultFont, final ManagedObject streamFieldMo, final boolean selected, final boolean expanded, final boolean leaf) {
		if (StreamsFieldType.INSTANCE.equals(streamFieldMo.getObjectType())) {
			if (StreamsFieldType.isTranspositionField(streamFieldMo)) {
				return defaultFont.deriveFont(Font.BOLD);
			// Mapped or param-added field
			} else if (isFieldMapped(streamFieldMo) || isFieldParamAdded(streamFieldMo)) {
				return defaultFont.deriveFont(Font.ITALIC);
			}
		}
		return null;
	}

	/**
	 * Colours are tried in a fixed order: white when selected, green for transposition fields,
	 * dark gray for param-added fields, then red for mandatory and blue for one-of-many fields
	 * from the dictionary; a field matching none of these gets null. Unlike getIcon and getFont,
	 * no object type check is made here.
	 */
	public Color getTextColor(final ManagedObject streamFieldMo, final boolean selected, final boolean expanded, final boolean leaf) {
		// If the current field is selected :
		if (selected) {
			return Color.WHITE;
		}
		// The transposition fields are in green
		if (StreamsFieldType.isTranspositionField(streamFieldMo)) {
			return Color.GREEN.darker();
		}
		
		// The others fields are colored
		// - param-added fields
		final boolean paramAdded = isFieldParamAdded(streamFieldMo);
		if (!paramAdded) {
			// Only fields that are not param-added reach the dictionary: the stream MO is found by
			// following the field's STREAM_ID link in moSet, then the stream and field definitions
			// are looked up by their NAME values.
			final ManagedObject streamMo = MoLinkUtils.findTargetMo(streamFieldMo, StreamsFieldType.STREAM_ID, moSet);
			final Dictionary.Stream stream = dictionary.getStream(streamMo.get(StreamsType.NAME));
			final Dictionary.StreamField field = stream.getField(streamFieldMo.get(StreamsFieldType.NAME));
			
			// - mandatory fields
			if (field.isMandatory()) {
				return Color.RED;
				// - one-of-many field group
			} else if (StringUtils.isNotEmpty(field.getOneOfMany())) {
				return Color.BLUE;
			}
		} else {
			return Color.DARK_GRAY;
		}
		
		return null;
	}

	/**
	 * The lookup is given only the field's NAME, so any mapping whose FIELD holds that name
	 * counts.
	 */
	private boolean isFieldMapped(final ManagedObject streamFieldMo) {
		return moSet.hasObjects(SourceMappingType.INSTANCE, SourceMappingType.FIELD, streamFieldMo.get(StreamsFieldType.NAME));
	}

	private boolean isFieldParamAdded(final ManagedObject streamFieldMo) {
		return moSet.hasObjects(SourceParametersType.INSTANCE, SourceParametersType.FIELD, streamFieldMo.get(StreamsFieldType.NAME));
	}
}
