/*
 * Reads two parameter rows by name from ATTRParamType once, at construction, and answers the menu
 * visibility questions from the stored values. Later changes to the rows are not seen by this
 * instance. Example: "OLD" shows only the old comment menus, "BOTH" shows both, and a missing row
 * or any other value shows only the new ones.
 */
package com.brabetor.attrib.client.menus;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.misc.ATTRParamType;

public class DefaultMenuBuilderHelper implements MenuBuilderHelper {

    /**
     * Stays FALSE when no legacy composite control parameter row exists.
     */
    private Boolean showLegacyCompositeControlScreen = Boolean.FALSE;
    /**
     * Stays null when the comment mode row is missing; the checks below then treat it like any
     * value other than "OLD" or "BOTH".
     */
    private String commentModeValue = null;

    public DefaultMenuBuilderHelper(MoAccess moAccess) {
        initCommentModeValue(moAccess);
        initShowLegacyCompositeControlScreen(moAccess);
    }

    private void initShowLegacyCompositeControlScreen(MoAccess moAccess) {
        MoList paramMos = getParam(moAccess, ATTRParamType.MO_LEGACY_COMPOSITE_CTRL_RES.getParamName());
        // If several rows share the name, only the first one returned is used.
        if (paramMos.isNotEmpty()) {
            ManagedObject paramMo = paramMos.get(0);
            String paramStrValue = paramMo.get(ATTRParamType.ATTR_VALUE);
            this.showLegacyCompositeControlScreen = BooleanUtils.getBoolean(paramStrValue);
        }
    }

    private void initCommentModeValue(MoAccess moAccess) {
        MoList paramMos = getParam(moAccess, ATTRParamType.MO_REPORTING_COMMENT_MODE.getParamName());
        if (paramMos.isNotEmpty()) {
            ManagedObject paramMo = paramMos.get(0);
            this.commentModeValue = paramMo.get(ATTRParamType.ATTR_VALUE);
        }
    }

    private MoList getParam(MoAccess moAccess, String paramName) {
        // Selects every row whose name equals the given parameter name exactly.
        return moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, paramName))
                .selectAll()
                .execute();
    }

    @Override
    public boolean showOldCommentMenus() {
        return "OLD".equals(commentModeValue) || "BOTH".equals(commentModeValue);
    }

    @Override
    public boolean showNewCommentMenus() {
        // True for every value except "OLD", including null and "BOTH".
        return !"OLD".equals(commentModeValue);
    }

    @Override
    public boolean showLegacyCompositeControlScreen() {
        return this.showLegacyCompositeControlScreen;
    }
}
