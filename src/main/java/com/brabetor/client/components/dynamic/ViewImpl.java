/*
 * Read-only view over fields grouped by section, built by ViewBuilder. The read-only flag and the
 * row limit are not stored here but read each time from additional data on the object type under
 * the two keys below. Each section gets an integer id at construction, and the panel uses it to
 * group and toggle columns.
 */
package com.brabetor.client.components.dynamic;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.sql.xml.Section;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;

public class ViewImpl implements View {
    /**
     * Type-level settings: a true value makes views of the type read-only, and an integer replaces
     * the 10000 default row limit.
     */
    public static final KeyInfo<Boolean> READ_ONLY_KEY = TypeKeyInfoGenerator.createKey();
    public static final KeyInfo<Integer> ROW_LIMIT_KEY = TypeKeyInfoGenerator.createKey();
    private final MultiValuesHashMap<Section, Field> fieldsBySection;
    private final List<Field> filterFields;
    private final Map<Section, Integer> idBysection;
    private final ObjectType objectType;

    /**
     * Ids run from 0 in the key iteration order of the map, not in name order, so an id says
     * nothing about where a section sits in the combo.
     */
    ViewImpl(ObjectType objectType, List<Field> filterFields, MultiValuesHashMap<Section, Field> fieldsBySection) {
        this.idBysection = new HashMap<>();
        this.objectType = objectType;
        this.filterFields = filterFields;
        this.fieldsBySection = fieldsBySection;
        int sectionId = 0;

        for (Section section : fieldsBySection.keySet()) {
            this.idBysection.put(section, sectionId++);
        }

    }

    public boolean isReadOnly() {
        return BooleanUtils.getBoolean(READ_ONLY_KEY.getAdditionalData(this.objectType));
    }

    /**
     * Falls back to 10000 when the object type carries no row limit.
     */
    public int getRowLimit() {
        return Optional.ofNullable(ROW_LIMIT_KEY.getAdditionalData(this.objectType)).orElse(10000);
    }

    public boolean hasSections() {
        return !this.fieldsBySection.isEmpty();
    }

    public Iterable<Section> sections() {
        return this.fieldsBySection.keySet();
    }

    /**
     * Builds a new set on each call, ordered by localized name; since the set keeps only one of
     * any sections whose names compare equal, such sections appear once here.
     */
    public Iterable<Section> sortedSections(Locale locale) {
        SortedSet<Section> sections = new TreeSet<>((o1, o2) -> StringUtils.compare(o1.getName(locale), o2.getName(locale)));
        sections.addAll(this.fieldsBySection.keySet());
        return sections;
    }

    public Iterable<Field> filterFields() {
        return this.filterFields;
    }

    public Iterable<Field> fields(Section section) {
        return this.fieldsBySection.get(section);
    }

    /**
     * Throws for a section that was not among the map keys at construction.
     */
    public int getId(Section section) {
        Integer id = this.idBysection.get(section);
        if (id == null) {
            throw new InvalidCodeException("This section has not been registred: " + section.getCodeSection());
        } else {
            return id;
        }
    }

    public ObjectType getObjectType() {
        return this.objectType;
    }
}
