package com.brabetor.model.attr;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 * One recorded change of a property value, with old and new values, modification and effect dates,
 * the modifier and a map of comments.
 */
public class Modification implements Serializable {

    String className;

    String propertyName;

    String propertyType;

    String screen;

    String rubric;

    Object oldValue;

    Object newValue;

    Date modifDate;

    Date effectDate;

    Hashtable comments;

    /**
     * Primitive, so an unset modifier reads as 0 rather than null.
     */
    private int modifierId;

    /**
     * Shallow copy: the new instance shares the same comments Hashtable, Date objects and old/new
     * value objects, so mutating any of them through the copy also changes this instance.
     */
    public Modification duplicate() {
        Modification modification = new Modification();

        modification.setClassName(getClassName());
        modification.setComments(getComments());
        modification.setEffectDate(getEffectDate());
        modification.setModifDate(getModifDate());
        modification.setModifierId(getModifierId());
        modification.setNewValue(getNewValue());
        modification.setOldValue(getOldValue());
        modification.setPropertyName(getPropertyName());
        modification.setPropertyType(getPropertyType());
        modification.setRubric(getRubric());
        modification.setScreen(getScreen());

        return modification;
    }

    /**
     * @param newValue
     *            The newValue to set.
     */
    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }

    /**
     * @param oldValue
     *            The oldValue to set.
     */
    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    /**
     * @param rubric
     *            The rubric to set.
     */
    public void setRubric(String rubric) {
        this.rubric = rubric;
    }

    /**
     * @param screen
     *            The screen to set.
     */
    public void setScreen(String screen) {
        this.screen = screen;
    }

    /**
     * @param effectDate
     *            The effectDate to set.
     */
    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    /**
     * @param modifDate
     *            The modifDate to set.
     */
    public void setModifDate(Date modifDate) {
        this.modifDate = modifDate;
    }

    /**
     * @param comments
     *            The comments to set.
     */
    public void setComments(Hashtable comments) {
        this.comments = comments;
    }

    /**
     * @param modifierId
     *            The modifierId to set.
     */
    public void setModifierId(int modifierId) {
        this.modifierId = modifierId;
    }

    /**
     * @return Returns the newValue.
     */
    public Object getNewValue() {
        return newValue;
    }

    /**
     * @return Returns the oldValue.
     */
    public Object getOldValue() {
        return oldValue;
    }

    /**
     * @return Returns the rubric.
     */
    public String getRubric() {
        return rubric;
    }

    /**
     * @return Returns the screen.
     */
    public String getScreen() {
        return screen;
    }

    /**
     * @return Returns the effectDate.
     */
    public Date getEffectDate() {
        return effectDate;
    }

    /**
     * @return Returns the modifDate.
     */
    public Date getModifDate() {
        return modifDate;
    }

    /**
     * @return Returns the comments.
     */
    public Hashtable getComments() {
        return comments;
    }

    /**
     * @return Returns the modifierId.
     */
    public int getModifierId() {
        return modifierId;
    }

    /**
     * @return Returns the className.
     */
    public String getClassName() {
        return className;
    }

    /**
     * @param className
     *            The className to set.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @return Returns the propertyName.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @param propertyName
     *            The propertyName to set.
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * @return propertyType
     */
    public String getPropertyType() {
        return propertyType;
    }

    /**
     * @param propertyType
     *            a propertyType to set
     */
    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

}
