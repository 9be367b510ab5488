/*
 * Holds a table model's integer id, its nameFr and nameEn values, and an ordered, growable list of
 * fields appended through add; getFields returns that same list object, so changes made through it
 * show up here.
 */
package com.brabetor.core.mo.utils.tables.instances;

import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.List;

public class TableModelInstance {

    private final List<Field> fields = new ArrayList<>();

    public List<Field> getFields() {
        return fields;
    }

    private final int id;
    private final String nameFr;
    private final String nameEn;

    public TableModelInstance(int id, String nameFr, String nameEn) {
        this.id = id;
        this.nameFr = nameFr;
        this.nameEn = nameEn;
    }

    public void add(Field field) {
        fields.add(field);
    }

    public String getNameFr() {
        return nameFr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public int getId() {
        return id;
    }
}
