/*
 * Combines ordered child transcos into one lookup over a longer external code. Each child reads
 * its own consecutive slice of the code, sized by that child's input field count. A lookup returns
 * the first non-null result in child order. Association writes go to every child with the same
 * slicing, but only when cache synchronization is on.
 */
package com.brabetor.di.engine.transcos;

import com.brabetor.di.engine.transcos.ExternalTranscoManager.ExternalTransco;

import java.util.List;

public class CompositeTransco implements ExternalTransco {

    private final TranscoInputsFields inputFields;
    private final String name;
    private final List<ExternalTransco> childrenTranscos;
    private final boolean synchronizeCache;

    public CompositeTransco(final TranscoInputsFields inputFields,
            final String name,
            final List<ExternalTransco> childrenTranscos,
            final boolean synchronizeCache) {
        this.inputFields = inputFields;
        this.name = name;
        this.childrenTranscos = childrenTranscos;
        this.synchronizeCache = synchronizeCache;
    }

    @Override
    public Object getTranscodedValue(final TranscoExternalCode externalCode) {
        int count = 0;
        for (final ExternalTransco transco : this.childrenTranscos)
        {
            final int inputsNb =  transco.getInputFields().length();
            final Object transcodedValue =  transco.getTranscodedValue(this.getNeededExternalCode(externalCode, count, inputsNb));
            if (transcodedValue != null)
            {
                return transcodedValue;
            }
            // The offset moves forward even when the child finds nothing, so the next child reads
            // its own slice. For example, children with 2 and 1 inputs read values 0-1 and then
            // value 2.
            count += inputsNb;
        }

        return null;
    }

    @Override
    public void setAssociation(final TranscoExternalCode externalCode, final Object transcodedValue) {
        // With synchronization off, new associations are dropped, so no child learns values set at
        // run time.
        if (!this.synchronizeCache){
            return;
        }
        int count = 0;
        for (final ExternalTransco childrenTransco : this.childrenTranscos)
        {
            final int inputsNb =  childrenTransco.getInputFields().length();
            childrenTransco.setAssociation(this.getNeededExternalCode(externalCode, count, inputsNb), transcodedValue);
            count+= inputsNb;
        }
    }

    /**
     * Copies the parent values at positions count to count+length-1, in order. For example, values
     * (a,b,c,d) with count 1 and length 2 give (b,c). If the parent holds fewer values, the slice
     * comes out shorter or empty.
     */
    private TranscoExternalCode getNeededExternalCode(final TranscoExternalCode parentExtCode, final int count, final int length) {
        final TranscoExternalCode childTranscoExternalCode = new TranscoExternalCode();
        int inputCount = 0;
        for (final Object value : parentExtCode.orderedValues)
        {
            if ((inputCount >= count) && (inputCount < (count+ length)))
            {
                childTranscoExternalCode.addValue(value);
            }
            inputCount++;
        }
        return childTranscoExternalCode;
    }


    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public TranscoInputsFields getInputFields() {
        return this.inputFields;
    }
}
