/*
 * Holds attribution results for one actor id and one modification date as plain float fields in
 * four groups, each read and written through its own getter and setter, with no calculation done
 * here. Callers fill the object through the setters, and it then serves as a value: clone gives an
 * independent copy of every value except the shared audits collection, and equals compares every
 * float, the actor id and the date, but not audits. hashCode returns the actor id alone, which
 * stays consistent with equals because equal objects must have the same actor id. Every float
 * starts at 0.0f until a setter runs.
 */
package com.brabetor.interfaces.datamgt.types.model.performances;

import com.brabetor.interfaces.datamgt.types.model.util.Comparators;
import com.brabetor.interfaces.datamgt.types.model.util.SelectedDate;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Attribution results for one actor and date: relative effects, absolute (Abs) effects, hierarchy
 * effects and per-instrument (Instr) effects.
 */
public class AttrCalc implements Serializable, Cloneable {

    // ///////////////////
    // Attributs réels //
    // //////////////////
    private int attribActorId;
    /**
     * The Date is mutable and is kept by reference; the setter stores the caller's object and the
     * getter hands it back, so changes made to it outside reach this object, and clone is the only
     * place that takes a copy.
     */
    private Date modifDate;
    /**
     * With a package-private setter, code outside this package cannot change this value through a
     * setter, so it holds 0.0f unless code in the package sets it; equals still compares it like
     * every other float.
     */
    private float assetAlloc;
    private float curEffect;
    private float excessReturn;
    private float interact;
    private float stockPicking;
    private float allocEffect;
    /**
     * Raw collection held as given; clone shares it with the copy.
     */
    private Collection audits;

    // absolute
    private float assetAllocAbs;
    /**
     * The misspelt name is used by the getter and setter as it stands.
     */
    private float excessResturnAbs;
    private float interactAbs;
    private float stockPickingAbs;
    private float allocEffectAbs;
    private float curEffectAbs;

    // ..... add-on hiera

    // hiera relative
    private float assetAllocationHiera;
    private float stockPickingHiera;
    private float interactionHiera;
    private float currencyEffectHiera;

    // hiera combined
    private float fifRelResidualEffect;
    /**
     * Although it sits in the combined hierarchy group, its relative counterpart
     * pureCurrencyEffect is declared with the instrument fields below; equals checks each in the
     * matching group.
     */
    private float pureCurrencyEffectAbs;

    // .. add-on hiera
    private float assetAllocationInstrAbs;
    /**
     * These fourteen fields all have public getters and setters, and equals compares each of them.
     */
    private float assetAllocationInstr;
    private float stockPickingInstrAbs;
    private float excessReturnInstrAbs;
    private float benchValoEffectInstrAbs;
    private float benchValoEffectInstr;
    private float stockPickingInstr;
    private float excessReturnInstr;
    private float pureCurrencyEffect;
    private float fifResidualInstr;
    private float fifResidualInstrAbs;
    private float benchValoEffect;
    private float benchValoEffectAbs;
    private float fifResidualEffectAbs;

    // ///////////////////////////////////
    // Setteurs //
    // //////////////////////////////////
    public void setAttribActorId(int attribActorId) {
        // The actor id is also the hash code, so changing it on an object already held in a
        // HashSet or used as a HashMap key leaves it filed under the old hash and lookups will
        // miss it.
        this.attribActorId = attribActorId;
    }

    public void setModifDate(Date modifDate) {
        // The Date passed in is stored as it is, so a caller that later changes it also changes
        // this object's date and, with it, the result of equals.
        this.modifDate = modifDate;
    }

    /**
     * Package-private, unlike the other setters, so outside code cannot set assetAlloc.
     */
    void setAssetAlloc(float assetAlloc) {
        this.assetAlloc = assetAlloc;
    }

    public void setCurEffect(float curEffect) {
        this.curEffect = curEffect;
    }

    public void setExcessReturn(float excessReturn) {
        this.excessReturn = excessReturn;
    }

    public void setInteract(float interact) {
        this.interact = interact;
    }

    public void setStockPicking(float stockPicking) {
        this.stockPicking = stockPicking;
    }

    public void setAllocEffect(float allocEffect) {
        this.allocEffect = allocEffect;
    }

    public void setAudits(Collection audits) {
        // The collection is stored as given and takes no part in equals or hashCode, so two
        // objects with different audits can still be equal.
        this.audits = audits;
    }

    public void setAllocEffectAbs(float allocEffectAbs) {
        this.allocEffectAbs = allocEffectAbs;
    }

    public void setAssetAllocAbs(float assetAllocAbs) {
        this.assetAllocAbs = assetAllocAbs;
    }

    public void setExcessResturnAbs(float excessResturnAbs) {
        this.excessResturnAbs = excessResturnAbs;
    }

    public void setInteractAbs(float interactAbs) {
        this.interactAbs = interactAbs;
    }

    public void setStockPickingAbs(float stockPickingAbs) {
        this.stockPickingAbs = stockPickingAbs;
    }

    public void setCurEffectAbs(float curEffectAbs) {
        this.curEffectAbs = curEffectAbs;
    }

    // ///////////////////////////////////
    // Getteurs //
    // //////////////////////////////////
    public int getAttribActorId() {
        return attribActorId;
    }

    public Date getModifDate() {
        // The stored Date itself is returned, not a copy, so changing it through this reference
        // changes this object.
        return modifDate;
    }

    public float getAssetAlloc() {
        return assetAlloc;
    }

    public float getCurEffect() {
        return curEffect;
    }

    public float getExcessReturn() {
        return excessReturn;
    }

    public float getInteract() {
        return interact;
    }

    public float getStockPicking() {
        return stockPicking;
    }

    public float getAllocEffect() {
        return allocEffect;
    }

    /**
     * Returns the held collection itself; changes made through it are seen by this object and by
     * any clone, since clones share the same collection.
     */
    public Collection getAudits() {
        return audits;
    }

    public float getAllocEffectAbs() {
        return allocEffectAbs;
    }

    public float getAssetAllocAbs() {
        return assetAllocAbs;
    }

    public float getExcessResturnAbs() {
        return excessResturnAbs;
    }

    public float getInteractAbs() {
        return interactAbs;
    }

    public float getStockPickingAbs() {
        return stockPickingAbs;
    }

    public float getCurEffectAbs() {
        return curEffectAbs;
    }

    public float getAssetAllocationHiera() {
        return assetAllocationHiera;
    }

    public void setAssetAllocationHiera(float assetAllocationHiera) {
        this.assetAllocationHiera = assetAllocationHiera;
    }

    /**
     * Reads the same field as getCurrencyEffectHiera; both setter pairs write currencyEffectHiera.
     */
    public float getCurEffectHiera() {
        return currencyEffectHiera;
    }

    /**
     * Writes the same field as setCurrencyEffectHiera, so when both are called the later call
     * decides the value.
     */
    public void setCurEffectHiera(float currencyEffectHiera) {
        this.currencyEffectHiera = currencyEffectHiera;
    }

    public float getInteractionHiera() {
        return interactionHiera;
    }

    public void setInteractionHiera(float interactionHiera) {
        this.interactionHiera = interactionHiera;
    }

    public float getStockPickingHiera() {
        return stockPickingHiera;
    }

    public void setStockPickingHiera(float stockPickingHiera) {
        this.stockPickingHiera = stockPickingHiera;
    }

    public float getCurrencyEffectHiera() {
        return currencyEffectHiera;
    }

    public void setCurrencyEffectHiera(float currencyEffectHiera) {
        this.currencyEffectHiera = currencyEffectHiera;
    }

    public float getFifRelResidualEffect() {
        return fifRelResidualEffect;
    }

    public void setFifRelResidualEffect(float fifRelResidualEffect) {
        this.fifRelResidualEffect = fifRelResidualEffect;
    }

    public float getPureCurrencyEffectAbs() {
        return pureCurrencyEffectAbs;
    }

    public void setPureCurrencyEffectAbs(float pureCurrencyEffectAbs) {
        this.pureCurrencyEffectAbs = pureCurrencyEffectAbs;
    }

    // add-on hiera

    public float getAssetAllocationInstrAbs() {
        return assetAllocationInstrAbs;
    }

    public void setAssetAllocationInstrAbs(float assetAllocationInstrAbs) {
        this.assetAllocationInstrAbs = assetAllocationInstrAbs;
    }

    public float getAssetAllocationInstr() {
        return assetAllocationInstr;
    }

    public void setAssetAllocationInstr(float assetAllocationInstr) {
        this.assetAllocationInstr = assetAllocationInstr;
    }

    public float getStockPickingInstrAbs() {
        return stockPickingInstrAbs;
    }

    public void setStockPickingInstrAbs(float stockPickingInstrAbs) {
        this.stockPickingInstrAbs = stockPickingInstrAbs;
    }

    public float getExcessReturnInstrAbs() {
        return excessReturnInstrAbs;
    }

    public void setExcessReturnInstrAbs(float excessReturnInstrAbs) {
        this.excessReturnInstrAbs = excessReturnInstrAbs;
    }

    public float getBenchValoEffectInstrAbs() {
        return benchValoEffectInstrAbs;
    }

    public void setBenchValoEffectInstrAbs(float benchValoEffectInstrAbs) {
        this.benchValoEffectInstrAbs = benchValoEffectInstrAbs;
    }

    public float getBenchValoEffectInstr() {
        return benchValoEffectInstr;
    }

    public void setBenchValoEffectInstr(float benchValoEffectInstr) {
        this.benchValoEffectInstr = benchValoEffectInstr;
    }

    public float getStockPickingInstr() {
        return stockPickingInstr;
    }

    public void setStockPickingInstr(float stockPickingInstr) {
        this.stockPickingInstr = stockPickingInstr;
    }

    public float getExcessReturnInstr() {
        return excessReturnInstr;
    }

    public void setExcessReturnInstr(float excessReturnInstr) {
        this.excessReturnInstr = excessReturnInstr;
    }

    public float getPureCurrencyEffect() {
        return pureCurrencyEffect;
    }

    public void setPureCurrencyEffect(float pureCurrencyEffect) {
        this.pureCurrencyEffect = pureCurrencyEffect;
    }

    public float getFifResidualInstr() {
        return fifResidualInstr;
    }

    public void setFifResidualInstr(float fifResidualInstr) {
        this.fifResidualInstr = fifResidualInstr;
    }

    public float getFifResidualInstrAbs() {
        return fifResidualInstrAbs;
    }

    public void setFifResidualInstrAbs(float fifResidualInstrAbs) {
        this.fifResidualInstrAbs = fifResidualInstrAbs;
    }

    public float getBenchValoEffect() {
        return benchValoEffect;
    }

    public void setBenchValoEffect(float benchValoEffect) {
        this.benchValoEffect = benchValoEffect;
    }

    public float getBenchValoEffectAbs() {
        return benchValoEffectAbs;
    }

    public void setBenchValoEffectAbs(float benchValoEffectAbs) {
        this.benchValoEffectAbs = benchValoEffectAbs;
    }

    public float getFifResidualEffectAbs() {
        return fifResidualEffectAbs;
    }

    public void setFifResidualEffectAbs(float fifResidualEffectAbs) {
        this.fifResidualEffectAbs = fifResidualEffectAbs;
    }

    // ///////////////////////////////////
    // Autres Méthodes publiques //
    // ///////////////////////////////////

    public Object clone() {
        // The shallow super.clone copies every float; only modifDate is copied again, so changing
        // the Date on the copy leaves the original as it was.
        try {
            // Object.clone builds the new AttrCalc without running a constructor; primitive fields
            // get the same values and reference fields point at the same objects, which is why the
            // Date needs the extra step below.
            AttrCalc cloned = (AttrCalc) super.clone();
            // A null date is already null on the copy, and calling clone on null would throw a
            // NullPointerException, so the copy step runs only when a date is present.
            if (this.modifDate != null) {
                // After this, calling setTime on the copy's Date leaves the original's Date
                // unchanged, and the reverse also holds.
                cloned.modifDate = (Date) this.modifDate.clone();
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            // Cannot happen as the class implements Cloneable, but callers would get null if it
            // did.
            return null;
        }
    }

    /**
     * Compares floats through Comparators and the date through SelectedDate; hashCode uses
     * attribActorId alone.
     */
    public boolean equals(final Object obj) {

        // Returning false here keeps the contract that no object equals null and avoids the cast
        // below.
        if (obj == null) {
            return false;
        }

        // instanceof also accepts subclasses, so a subclass instance whose compared fields match
        // counts as equal.
        if (!(obj instanceof AttrCalc)) {
            return false;
        }

        AttrCalc calc =
                (AttrCalc) obj;

        // Fields are checked one at a time and the first mismatch returns false; the order only
        // changes how early the method stops, never the result.
        if (!Comparators.equals(allocEffect, calc.allocEffect)) {
            return false;
        }
        if (!Comparators.equals(assetAlloc, calc.assetAlloc)) {
            return false;
        }
        if (!Comparators.equals(curEffect, calc.curEffect)) {
            return false;
        }
        if (!Comparators.equals(excessReturn, calc.excessReturn)) {
            return false;
        }
        if (!Comparators.equals(interact, calc.interact)) {
            return false;
        }
        if (!Comparators.equals(stockPicking, calc.stockPicking)) {
            return false;
        }
        // The absolute fields follow the same rule as the relative ones, including the misspelt
        // excessResturnAbs, which is compared under its own name.
        if (!Comparators.equals(allocEffectAbs, calc.allocEffectAbs)) {
            return false;
        }
        if (!Comparators.equals(assetAllocAbs, calc.assetAllocAbs)) {
            return false;
        }
        if (!Comparators.equals(curEffectAbs, calc.curEffectAbs)) {
            return false;
        }
        if (!Comparators.equals(excessResturnAbs, calc.excessResturnAbs)) {
            return false;
        }
        if (!Comparators.equals(interactAbs, calc.interactAbs)) {
            return false;
        }
        if (!Comparators.equals(stockPickingAbs, calc.stockPickingAbs)) {
            return false;
        }

        // add-on hiera
        if (!Comparators.equals(this.assetAllocationHiera, calc.assetAllocationHiera)) {
            return false;
        }
        if (!Comparators.equals(this.stockPickingHiera, calc.stockPickingHiera)) {
            return false;
        }
        if (!Comparators.equals(this.interactionHiera, calc.interactionHiera)) {
            return false;
        }
        if (!Comparators.equals(this.currencyEffectHiera, calc.currencyEffectHiera)) {
            return false;
        }
        // fifRelResidualEffect and pureCurrencyEffectAbs are compared here with the hierarchy
        // fields, matching where they are declared.
        if (!Comparators.equals(this.fifRelResidualEffect, calc.fifRelResidualEffect)) {
            return false;
        }
        if (!Comparators.equals(this.pureCurrencyEffectAbs, calc.pureCurrencyEffectAbs)) {
            return false;
        }

        // The fourteen instrument, bench and residual fields are checked in a different order from
        // their declaration, which does not change the outcome.
        if (!Comparators.equals(this.assetAllocationInstrAbs, calc.assetAllocationInstrAbs)) {
            return false;
        }
        if (!Comparators.equals(this.assetAllocationInstr, calc.assetAllocationInstr)) {
            return false;
        }
        if (!Comparators.equals(this.stockPickingInstrAbs, calc.stockPickingInstrAbs)) {
            return false;
        }
        if (!Comparators.equals(this.excessReturnInstrAbs, calc.excessReturnInstrAbs)) {
            return false;
        }
        if (!Comparators.equals(this.benchValoEffectInstrAbs, calc.benchValoEffectInstrAbs)) {
            return false;
        }
        if (!Comparators.equals(this.benchValoEffectInstr, calc.benchValoEffectInstr)) {
            return false;
        }
        if (!Comparators.equals(this.stockPickingInstr, calc.stockPickingInstr)) {
            return false;
        }
        if (!Comparators.equals(this.excessReturnInstr, calc.excessReturnInstr)) {
            return false;
        }
        if (!Comparators.equals(this.pureCurrencyEffect, calc.pureCurrencyEffect)) {
            return false;
        }
        if (!Comparators.equals(this.fifResidualInstr, calc.fifResidualInstr)) {
            return false;
        }
        if (!Comparators.equals(this.fifResidualInstrAbs, calc.fifResidualInstrAbs)) {
            return false;
        }
        if (!Comparators.equals(this.benchValoEffect, calc.benchValoEffect)) {
            return false;
        }
        if (!Comparators.equals(this.benchValoEffectAbs, calc.benchValoEffectAbs)) {
            return false;
        }
        if (!Comparators.equals(this.fifResidualEffectAbs, calc.fifResidualEffectAbs)) {
            return false;
        }

        // Exact int comparison; since hashCode returns this id, this check is what keeps equal
        // objects hashing alike. For example, two objects with identical floats and dates but
        // actor ids 7 and 8 are unequal, with hashes 7 and 8.
        if (this.attribActorId != calc.attribActorId) {
            return false;
        }

        // Dates are compared by SelectedDate, not Date.equals, so the rule for dates is the same
        // as in TreatError.
        if (SelectedDate.compare(modifDate, calc.modifDate) != 0) {
            // The two dates go to SelectedDate.compare rather than Date.equals, and only a result
            // of 0 lets the objects stay equal.
            return false;
        }

        // Reached only when every float, the actor id and the date have all matched.
        return true;
    }

    public int hashCode() {
        // Every result for one actor id hashes alike; for example, results for actor 42 on many
        // dates all hash to 42, so a HashSet of them lands in one bucket and tells them apart only
        // through equals.
        return attribActorId;
    }

}
