/*
 * Pairs an id with a lookup table whose rows hold an id in column 0 and a label in column 1.
 * Equality and hashing use the id alone.
 */
package com.brabetor.model;

public class Typology {
    private Object[][] typology;
    private Integer id;

    public Typology(Object[][] typology, Integer id) {
        this.setTypology(typology);
        this.setId(id);
    }

    public void setId(Integer id) {
        this.id = id;
    }
    void setTypology(Object[][] typology) {
        this.typology = typology;
    }
    public Integer getId() {
        return id;
    }
    public Object[][] getTypology() {
        return typology;
    }
    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Typology)) {
            return false; 
        }

        Typology otherTypology = (Typology)obj;
        // without an id, only the same instance is equal (matches hashCode)
        if (this.getId() == null) {
            return this == otherTypology;
        }
        return this.getId().equals(otherTypology.getId());
    }

    @Override
    public int hashCode() {
        return this.getId() != null ? this.getId().hashCode() : super.hashCode();
    }

    /**
     * Returns the label of the first row whose column 0 equals the id, or is null when the id is
     * null; a null label gives an empty string. With no matching row, a null id gives null, ids -1
     * and 0 give an empty string, and any other id gives its own digits, so id 7 gives "7".
     */
    String getName() {
        if(this.typology!=null) {
            for (Object[] typo : this.typology) {
                if ( this.getId()==null ? (typo[0]==null) : this.getId().equals(typo[0]) ) {
                    return typo[1]==null ? "" : typo[1].toString();
                }
            }
        }
        
        if ( this.id == null ) {
            return null;
        }
        if ( this.id instanceof Integer && -1 == (int) this.id ) {
            return "";
        }
        if ( this.id instanceof Integer && 0 == (int) this.id ) {
            return "";
        }
        return this.id.toString();
    }
}
