/*
 * Owns one external precision setting and the two toolbar actions that raise or lower it. Both
 * actions and applyPrecision change the same ExternalPrecision object and then call the
 * ApplyPrecisionFunctor given at construction, which lets the owner redraw. getPrecision hands out
 * that same object so stringifiers can read it.
 */
package com.brabetor.client.utils.precision;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

@SuppressWarnings("WeakerAccess")
public class PrecisionManager {

    /**
     * The field is final and created once, so anything holding the reference from getPrecision
     * sees every later change.
     */
    private final OpStringifierProperties.ExternalPrecision precision = new OpStringifierProperties.ExternalPrecision();
    private final ApplyPrecisionFunctor applyPrecisionFunctor;
    private final MorePrecisionAction morePrecisionAction;
    private final LessPrecisionAction lessPrecisionAction;

    public PrecisionManager(ApplyPrecisionFunctor applyPrecisionFunctor) {
        this.applyPrecisionFunctor = applyPrecisionFunctor;
        this.morePrecisionAction = new MorePrecisionAction();
        this.lessPrecisionAction = new LessPrecisionAction();
    }


    public MorePrecisionAction getMorePrecisionAction() {
        return morePrecisionAction;
    }

    public LessPrecisionAction getLessPrecisionAction() {
        return lessPrecisionAction;
    }

    public OpStringifierProperties.ExternalPrecision getPrecision() {
        return precision;
    }

    /**
     * Sets an exact value, for example 3, then notifies the functor just as the step actions do.
     */
    public void applyPrecision(int precision) {
        this.precision.setPrecision(precision);
        applyPrecisionFunctor.apply();
    }

    public interface ApplyPrecisionFunctor {
        void apply();
    }

    /**
     * This private inner class shadows the top-level MorePrecisionAction of the package, so the
     * getter returns this one, and outside code can use it only through its public supertypes.
     * Being non-static, it reaches the manager's precision and functor; LessPrecisionAction below
     * works the same way.
     */
    private class MorePrecisionAction extends CustomAbstractAction {
        private MorePrecisionAction() {
            this.putValue(SMALL_ICON, IconsResource.getImageIcon("more.precision"));
            this.putValue(LONG_DESCRIPTION, ATRResource.getString("more.precision"));
            this.putValue(SHORT_DESCRIPTION, ATRResource.getString("more.precision"));
        }

        @Override
        public void actionPerformed() {
            precision.increment();
            applyPrecisionFunctor.apply();
        }
    }

    private class LessPrecisionAction extends CustomAbstractAction {
        private LessPrecisionAction() {
            this.putValue(SMALL_ICON, IconsResource.getImageIcon("less.precision"));
            this.putValue(LONG_DESCRIPTION, ATRResource.getString("less.precision"));
            this.putValue(SHORT_DESCRIPTION, ATRResource.getString("less.precision"));
        }

        @Override
        public void actionPerformed() {
            precision.decrement();
            applyPrecisionFunctor.apply();
        }
    }
}
