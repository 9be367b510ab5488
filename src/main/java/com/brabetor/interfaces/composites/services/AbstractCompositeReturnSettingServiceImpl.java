/*
 * Turns stored composite return setting objects into CompositeReturnSetting values for a
 * composition. Subclasses supply the raw settings and the fee category objects. Each setting's ID,
 * CODE, NAME and XML are expanded by CompositeReturnSettingUtils.xmlToXmlMo against those fee
 * categories, and the expanded object is wrapped with the setting's code and name.
 */
package com.brabetor.interfaces.composites.services;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.gips.CompositeReturnSetting;
import com.brabetor.gips.CompositeReturnSettingService;
import com.brabetor.gips.CompositeReturnSettingUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite Return Setting service implementation.
 */
public abstract class AbstractCompositeReturnSettingServiceImpl implements CompositeReturnSettingService {

    /**
     * Supplies the raw setting objects for a composition; each one must carry the ID, CODE, NAME
     * and XML fields read below.
     */
    protected abstract MoList getCompositeReturnSettingsFor(Integer composition);

    /**
     * Fee category objects passed to every XML expansion.
     */
    protected abstract MoList getFeeCategoryMos();

    @Override
    public List<CompositeReturnSetting> getSettings(Integer composition) {
        List<CompositeReturnSetting> result = new ArrayList<CompositeReturnSetting>();

        MoList settings = getCompositeReturnSettingsFor(composition);

        // Fetched once per getSettings call and shared by every setting in the loop.
        MoList feeCategoryMos = getFeeCategoryMos();

        // One output entry per input setting, in the list's iteration order; an empty settings
        // list yields an empty result.
        for (ManagedObject setting : settings) {
            ManagedObject settingMo = CompositeReturnSettingUtils.xmlToXmlMo(setting.get(CompositeReturnSettingType.ID),
                setting.get(CompositeReturnSettingType.CODE), setting.get(CompositeReturnSettingType.NAME),
                setting.get(CompositeReturnSettingType.XML), feeCategoryMos);
            result.add(new CompositeReturnSetting(setting.get(CompositeReturnSettingType.CODE),
                setting.get(CompositeReturnSettingType.NAME), settingMo));
        }

        return result;
    }

    /**
     * Same conversion as one pass of the getSettings loop, for a single object, but it fetches fee
     * categories afresh on each call.
     */
    protected CompositeReturnSetting getCompositeReturnSettingFromMo(ManagedObject setting) {
        ManagedObject settingMo = CompositeReturnSettingUtils.xmlToXmlMo(setting.get(CompositeReturnSettingType.ID),
            setting.get(CompositeReturnSettingType.CODE), setting.get(CompositeReturnSettingType.NAME),
            setting.get(CompositeReturnSettingType.XML), getFeeCategoryMos());
        return new CompositeReturnSetting(setting.get(CompositeReturnSettingType.CODE),
            setting.get(CompositeReturnSettingType.NAME), settingMo);
    }

}
