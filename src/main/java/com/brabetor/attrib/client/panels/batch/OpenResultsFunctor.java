/*
 * Wraps the opening of a results frame. FrameInfo holds either a frame class or a FrameBuilder,
 * and the constructor turns it into a single or many Frame tagged with the action command. run
 * opens that frame through the FrameProvider and, if it gets a frame name back, hands the name to
 * a PostProcessFunctor. AbstractPostProcessFunctor gives post-processors a local MoSet holding the
 * execution's description rows, any extra query results and the cached frequency types.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.Functor;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.functors.Frame;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

public class OpenResultsFunctor implements Functor
{

    private final PostProcessFunctor functor;
    private final FrameProvider frameProvider;
    private final FrameInfo frameInfo;
    private final Frame frame;
    private boolean isEnabled = true;

    interface PostProcessFunctor
    {
        /**
         * Does nothing, for callers that need no work after the frame opens.
         */
        PostProcessFunctor NULL = new PostProcessFunctor()
        {
            @Override
            public void process(String frameName) throws Exception {

            }
        };

        void process(String frameName) throws Exception;
    }

    public static abstract class AbstractPostProcessFunctor
            implements PostProcessFunctor
    {

        protected ReadOnlyMoSet localMoSet;

        /**
         * All queries, the description query plus any extras, run in one runQueries call.
         * localMoSet is replaced on every call, not appended to.
         */
        protected void loadParameters(ManagedObject execMo, MoAccess moAccess,
                MoQuery... additionalQueries) {
            List<MoQuery> queries = new ArrayList<MoQuery>();

            queries.add(moAccess.startQuery(TreatmentExecDescriptionType.INSTANCE,
                    Constraints.equal(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID,
                            execMo.get(TreatmentExecType.ID)))
                    .selectAll());

            Collections.addAll(queries, additionalQueries);

            localMoSet = MoSetBuilder.init(moAccess.getLocale()).
                    addAll(moAccess.getFromCache(new ObjectType[]{TFrequencyType.INSTANCE})).
                    addAll(moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]))).
                    getMoSet();
        }
    }

    public OpenResultsFunctor(FrameInfo frameInfo,
            PostProcessFunctor functor, FrameProvider frameProvider,
            boolean isManyFrame) {
        this.frameInfo = frameInfo;
        this.functor = functor;
        this.frameProvider = frameProvider;
        // A frame class takes priority. The builder is used only when no class was given.
        if (frameInfo.frameClass != null) {
            frame = isManyFrame ? Frame.many(frameInfo.frameClass) : Frame
                    .single(frameInfo.frameClass);
        } else {
            frame = isManyFrame ? Frame.many(frameInfo.frameBuilder)
                    : Frame.single(frameInfo.frameBuilder);
        }
        frame.setCommandName(frameInfo.actionCommand);
    }

    @Override
    public void run() throws Exception {
        frameProvider.open(frame, frameInfo.rightMo, frameInfo.imageIcon,
                frameInfo.frameClass);
        // With no frame name, post-processing is skipped, because the functor needs the name to
        // act on the frame.
        String frameName = frame.getFrameName();
        if (frameName == null) {
            return;
        }
        functor.process(frameName);
    }

    /**
     * Only stores the flag. Nothing in run reads it.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public TechUnitRightType.MoTechUnitRight getRightMo() {
        return this.frameInfo.rightMo;
    }

    /**
     * Falls back to the default results icon when FrameInfo has no icon.
     */
    public ImageIcon getIcon() {
        if (frameInfo.imageIcon == null) {
            return IconRepository.DEFAULT_RESULTS;
        }
        return frameInfo.imageIcon;
    }

    /**
     * Exactly one of frameClass and frameBuilder is set, depending on the constructor used. The
     * builder constructor leaves frameClass null.
     */
    public static class FrameInfo
    {
        private final Class frameClass;
        private final TechUnitRightType.MoTechUnitRight rightMo;
        private final ImageIcon imageIcon;
        private final FrameBuilder frameBuilder;
        private final String actionCommand;

        public FrameInfo(Class frameClass, TechUnitRightType.MoTechUnitRight rightMo,
                ImageIcon imageIcon, String actionCommand) {
            this.actionCommand = actionCommand;
            this.frameClass = frameClass;
            this.imageIcon = imageIcon;
            this.rightMo = rightMo;
            this.frameBuilder = null;
        }

        FrameInfo(FrameBuilder frameBuilder, TechUnitRightType.MoTechUnitRight rightMo,
                ImageIcon imageIcon, String actionCommand) {
            this.frameBuilder = frameBuilder;
            this.actionCommand = actionCommand;
            this.frameClass = null;
            this.imageIcon = imageIcon;
            this.rightMo = rightMo;
        }

        /**
         * Uses the "b-one.appli" icon when the caller supplies none.
         */
        FrameInfo(Class frameClass, TechUnitRightType.MoTechUnitRight rightMo,
                String actionCommand) {
            this(frameClass, rightMo,
                    IconsResource.getImageIcon("b-one.appli"), actionCommand);
        }
    }
}
