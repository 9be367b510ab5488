/*
 * Text-field filters that match a total return setting by a string field of a related portfolio,
 * share, benchmark or composite index. The base class creates the field, calls the refresh functor
 * on every key release, and treats the filter as active whenever the text is not empty. Each
 * subclass's acceptSettingMo finds the related object from the setting and applies a
 * case-insensitive substring match through acceptMo. Empty text accepts every setting. The
 * subclasses differ on settings of another entity type: Share lets them pass, while Benchmark and
 * Index reject them.
 */
package com.brabetor.client.totalreturn.externalperf.filter;

import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Filter for a text field component and contains filter method for the different filter types
 */
@SuppressWarnings("squid:S1206")
abstract class TextFieldFilter implements ComponentFilter<JTextField>
{

    /**
     * Package-private so subclasses read the current text and matched field directly.
     */
    final JTextField textField;
    final StringField stringField;
    final MoSet moSet;

    TextFieldFilter(StringField stringField, MoSet moSet, RefreshFunctor refreshFunctor)
    {
        this.moSet = moSet;
        this.stringField = stringField;
        textField = new JTextField();
        // Refreshes on every key release, so the filtered view follows the text as it is typed;
        // keys that leave the text unchanged also trigger a refresh.
        textField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                refreshFunctor.refresh();
            }
        });
        // Keeps the field's natural height but fixes the width at 200 pixels.
        int height = (int) textField.getPreferredSize().getHeight();
        JComponentUtils.resizeComponent(textField, new Dimension(200, height));
        textField.setName(MoGuiUtils.getFieldFullName(stringField));
    }

    @Override
    public void clear()
    {
        textField.setText("");
    }

    @Override
    public JTextField getComponent()
    {
        return textField;
    }

    @Override
    public void refresh()
    {
        //no data input list to update
    }

    @Override
    public boolean isFilterEnabled()
    {
        return !StringUtils.isEmptyString(textField.getText());
    }

    @Override
    public void setEnabledForShareFilter(boolean isEnabled)
    {
        textField.setEnabled(isEnabled);
    }

    /**
     * Returns false for a missing related object or an empty field value. Otherwise both sides are
     * upper-cased and compared by substring; for example, text "abc" matches the value "xAbCy".
     */
    private static boolean acceptMo(ManagedObject mo, StringField field, String expectedText)
    {
        if (mo == null)
        {
            return false;
        }
        String value = mo.get(field);
        if (StringUtils.isEmptyString(value))
        {
            return false;
        }
        return value.toUpperCase().contains(expectedText.toUpperCase());
    }

    /* Portfolio filter type */
    static class Portfolio extends TextFieldFilter
    {

        Portfolio(StringField stringField, MoSet moSet, RefreshFunctor refreshFunctor)
        {
            super(stringField, moSet, refreshFunctor);
        }

        /**
         * No entity type check: any setting for which no portfolio is found fails once text is
         * entered, because acceptMo rejects null.
         */
        @Override
        public boolean acceptSettingMo(ManagedObject settingMo)
        {
            if (StringUtils.isEmptyString(textField.getText()))
            {
                return true;
            }
            ManagedObject portfMo = TotalReturnSettingsUtils.getPortfolioFromSetting(settingMo, moSet);
            return acceptMo(portfMo, stringField, textField.getText());
        }
    }

    /* Share filter type */
    static class Share extends TextFieldFilter
    {

        Share(StringField stringField, MoSet moSet, RefreshFunctor refreshFunctor)
        {
            super(stringField, moSet, refreshFunctor);
        }

        /**
         * Settings of any entity type other than 11 pass unchanged, so share text only narrows the
         * share-class settings.
         */
        @Override
        public boolean acceptSettingMo(ManagedObject settingMo)
        {
            if (StringUtils.isEmptyString(textField.getText()))
            {
                return true;
            }
            // entity type 11: portfolio share class
            if (!IntegerUtils.equals(Integer.valueOf(11), settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID)))
            {
                return true;
            }
            ManagedObject shareMo = TotalReturnSettingsUtils.getShareFromSetting(settingMo, moSet);
            return acceptMo(shareMo, stringField, textField.getText());
        }
    }

    /* Benchmark filter type */
    static class Benchmark extends TextFieldFilter
    {

        Benchmark(StringField stringField, MoSet moSet, RefreshFunctor refreshFunctor)
        {
            super(stringField, moSet, refreshFunctor);
        }

        /**
         * Once text is entered, settings whose entity type is not 2 are rejected, and a benchmark
         * is looked up through the ENTITY_ID link.
         */
        @Override
        public boolean acceptSettingMo(ManagedObject settingMo)
        {
            if (StringUtils.isEmptyString(textField.getText()))
            {
                return true;
            }
            // entity type 2: benchmark
            if (!IntegerUtils.equals(Integer.valueOf(2), settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID)))
            {
                return false;
            }
            ManagedObject benchMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.ENTITY_ID, BenchmarkType.INSTANCE, moSet);
            return acceptMo(benchMo, stringField, textField.getText());
        }
    }

    /* Index filter type */
    static class Index extends TextFieldFilter
    {

        Index(StringField stringField, MoSet moSet, RefreshFunctor refreshFunctor)
        {
            super(stringField, moSet, refreshFunctor);
        }

        /**
         * Once text is entered, settings whose entity type is not 4 are rejected, and the
         * composite index is found through the ENTITY_ID link.
         */
        @Override
        public boolean acceptSettingMo(ManagedObject settingMo)
        {
            if (StringUtils.isEmptyString(textField.getText()))
            {
                return true;
            }
            // entity type 4: composite index
            if (!IntegerUtils.equals(Integer.valueOf(4), settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID)))
            {
                return false;
            }
            ManagedObject benchMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.ENTITY_ID, CompositeIndexType.INSTANCE, moSet);
            return acceptMo(benchMo, stringField, textField.getText());
        }
    }
}
