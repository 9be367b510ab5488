/*
 * Opens Swing internal frames for managed objects by reflecting over the frame class. openFrame
 * first works out a frame name, from a static FrameName method or else the class name. In single
 * mode it reuses a frame already registered under that name; in multi mode it always builds a new
 * one through the FrameBuilder constructor, registers it with the GUIApplication and shows it. The
 * constructor, the name method and the init methods all get their arguments from build, which
 * reads the MO field named by each FrameParameter in parameter order. Once a frame exists, the
 * FrameInit methods picked by the init qualifier run on it, and reflection errors are logged
 * rather than thrown to the caller.
 */
package com.brabetor.client.framemanager.genericframefunctor;

import com.brabetor.client.framemanager.OpenFrameFunctor;
import com.brabetor.core.exception.ExceptionUtils;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.google.common.base.Predicate;

import java.awt.Component;
import java.awt.Frame;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.swing.JInternalFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.reflections.ReflectionUtils;

/**
 *
 * Implementation of {@link OpenFrameFunctor} that will introspect the frame class to extract the information it needs in order to
 * open it
 * <p>
 * The frame must have a constructor annotated with {@link FrameBuilder} that builds
 * the frame to open given its MO. The parameters must be annotated with {@link FrameParameter} with the field name
 * its MO value should be fetched from
 * <pre>
 * {@code
 * @literal @FrameBuilder
 * public ViewClientForm(@FrameParameter("clientId") long clientId) {
 *      ...
 * }}
 * </pre>
 * <p>
 * The methods annotated with {@link FrameInit} within the frame will be called with their parameters fetched from the frameMO
 * Their parameters must also be annotated with {@link FrameParameter}
 * <pre>
 * {@code
 * @literal @FrameInit
 * public void init(@FrameParameter("clientId") long clientId) {
 *      ...
 * }}
 * </pre>
 *
 * The name of the frame is fetched either via a method annotated with {@link FrameName} or using the frame' classname.
 * The frame will be openend by the cardinality it got during construction. If {@link Cardinality#ONE_FRAME} and
 * a frame with that name is already open then it is shown. Otherwise a new one is created.
 * </p>
 *
 */
public class GenericOpenFrameFunctor implements OpenFrameFunctor {
    private static final Log LOG = LogFactory.getLog(GenericOpenFrameFunctor.class);

    /**
     * Object type this functor opens frames for; the qualified factories also use its name as the
     * init qualifier.
     */
    private final ObjectType type;
    /**
     * Decides whether a frame already open under the same name is reused (ONE_FRAME) or a fresh
     * frame is always built (MANY_FRAMES).
     */
    private final Cardinality cardinality;
    private final Class<? extends JInternalFrame> frameClass;
    /**
     * Empty selects every FrameInit method; any other text selects only methods whose FrameInit
     * qualifier equals it.
     */
    private final String initQualifier;

    private enum Cardinality {
        ONE_FRAME, MANY_FRAMES
    }

    public static GenericOpenFrameFunctor many(ObjectType type, Class<? extends JInternalFrame> frameClass) {
        return new GenericOpenFrameFunctor(type, Cardinality.MANY_FRAMES, frameClass);
    }

    public static GenericOpenFrameFunctor one(ObjectType type, Class<? extends JInternalFrame> frameClass) {
        return new GenericOpenFrameFunctor(type, Cardinality.ONE_FRAME, frameClass);
    }

    public static GenericOpenFrameFunctor manyQualified(ObjectType type, Class<? extends JInternalFrame> frameClass) {
        return new GenericOpenFrameFunctor(type, Cardinality.MANY_FRAMES, frameClass, type.getName());
    }

    public static GenericOpenFrameFunctor oneQualified(ObjectType type, Class<? extends JInternalFrame> frameClass) {
        return new GenericOpenFrameFunctor(type, Cardinality.ONE_FRAME, frameClass, type.getName());
    }

    private GenericOpenFrameFunctor(ObjectType type, Cardinality cardinality, Class<? extends JInternalFrame> frameClass) {
        this(type, cardinality, frameClass, "");
    }

    private GenericOpenFrameFunctor(ObjectType type, Cardinality cardinality, Class<? extends JInternalFrame> frameClass, String initQualifier) {
        this.type = type;
        this.cardinality = cardinality;
        this.frameClass = frameClass;
        this.initQualifier = initQualifier;
    }

    @Override
    public ObjectType getType() {
        return type;
    }

    @Override
    public String getInitQualifier() {
        return initQualifier;
    }

    public Class<? extends JInternalFrame> getFrameClass() {
        return frameClass;
    }

    @Override
    public void openFrame(ManagedObject frameMo, GUIApplication guiApplication) {
        JInternalFrame jInternalFrame;
        if (cardinality == Cardinality.ONE_FRAME) {
            jInternalFrame = openOneFrame(frameMo, guiApplication);
        } else {
            jInternalFrame = openManyFrame(frameMo, guiApplication);
        }
        // Init methods run on new and reused frames alike, so a reopened ONE_FRAME frame is
        // initialised again with the current MO; null means no frame could be built, and init is
        // skipped.
        if (jInternalFrame != null) {
            callInitMethods(frameMo, jInternalFrame, guiApplication);
        }
    }

    /**
     * Only frames are handled here; every dialog request ends in InvalidCodeException.
     */
    @Override
    public void showDialog(ManagedObject dialogMo, Component parentPanel) {
        throw new InvalidCodeException("Should not be there");
    }

    /**
     * A new frame is built and registered on every call, even when frames with the same name are
     * already open, so several frames can share one name.
     */
    private JInternalFrame openManyFrame(ManagedObject frameMo, GUIApplication guiApplication) {
        String frameName = getFrameName(frameMo);
        JInternalFrame internalFrameByName = createFrame(frameMo);
        if (internalFrameByName == null) {
            return null;
        }
        internalFrameByName.setName(frameName);
        guiApplication.addInternalFrame(internalFrameByName);
        JComponentUtils.showFrame(internalFrameByName);
        return internalFrameByName;
    }

    private JInternalFrame openOneFrame(ManagedObject frameMo, GUIApplication guiApplication) {
        String frameName = getFrameName(frameMo);
        JInternalFrame internalFrameByName;
        // When showInternalFrame reports true for the name, the registered frame is fetched and
        // reused instead of building one; with the class-name fallback, every MO of this functor
        // maps to that single frame.
        if (guiApplication.showInternalFrame(frameName)) {
            internalFrameByName = guiApplication.getInternalFrameByName(frameName);
        } else {
            // Otherwise a new frame is built and registered under the name; if construction fails,
            // nothing is added and openFrame gets null.
            internalFrameByName = createFrame(frameMo);
            if (internalFrameByName == null) {
                return null;
            }
            internalFrameByName.setName(frameName);
            guiApplication.addInternalFrame(internalFrameByName);
        }
        JComponentUtils.showFrame(internalFrameByName);
        return internalFrameByName;
    }

    private JInternalFrame createFrame(ManagedObject frameMo) {
        try {
            // The constructors are narrowed to those carrying FrameBuilder; if there are none, the
            // loop never runs and null comes back without any log entry.
            Set<Constructor> ctors = ReflectionUtils.getAllConstructors(frameClass, ReflectionUtils.withAnnotation(FrameBuilder.class));

            // only the first annotated constructor is used
            for (Constructor<? extends JInternalFrame> ctor : ctors) {
                // Every constructor parameter needs a FrameParameter, since build adds no argument
                // for a parameter without one; the array length then differs from the
                // constructor's arity, and newInstance throws into the catch below.
                Object[] params = build(frameMo, ctor.getParameterAnnotations());
                return ctor.newInstance(params);
            }
        } catch (Exception e) {
            // Failures are only logged; null is then returned and the caller abandons the open.
            LOG.error("An error occured while creating Frame using Annotations", e);
        }
        return null;
    }

    private String getFrameName(ManagedObject frameMo) {
        try {
            Set<Method> withName = ReflectionUtils.getAllMethods(frameClass, ReflectionUtils.withAnnotation(FrameName.class));

            // only the first annotated (static) method is used
            for (Method method : withName) {
                Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                Object[] params = build(frameMo, parameterAnnotations);
                // The target passed to invoke is null, so the FrameName method must be static; an
                // instance method throws here, and so does a non-String result at the cast, and
                // either way the name falls back to the class name.
                return (String) method.invoke(null, params);
            }
        } catch (Exception e) {
            LOG.error("An error occured while retrieving Frame Name using Annotations", e);
        }
        // The fallback is the fully qualified class name, which is the same for every MO, so in
        // ONE_FRAME mode all MOs share one frame.
        return frameClass.getName();
    }

    private void callInitMethods(ManagedObject frameMo, JInternalFrame jInternalFrame, GUIApplication guiApplication) {
        // Declared outside the try so the catch can report which method, annotations and arguments
        // were in use when the failure happened.
        Method actualMethod = null;
        Annotation[][] parameterAnnotations = null;
        Object[] params = null;
        try {
            Set<Method> initMethods = ReflectionUtils.getAllMethods(frameClass, getInitMethodPredicate(initQualifier));
            for (Method method : initMethods) {
                actualMethod = method;
                parameterAnnotations = method.getParameterAnnotations();
                params = build(frameMo, parameterAnnotations);
                // The try wraps the whole loop, so the first failing init method stops all later
                // ones, while the frame itself stays open and registered.
                method.invoke(jInternalFrame, params);
            }
        } catch (Exception e) {
            logStack(frameMo, jInternalFrame, guiApplication, actualMethod, parameterAnnotations, params, e);
        }
    }

    /**
     * Writes a single ERROR entry for a failed init call: stack traces of all live threads, the
     * application and main frame, the frame's name and class, every MO field value, the failing
     * method with its parameter types, its annotations, the built arguments and the exception.
     */
    private void logStack(ManagedObject frameMo, JInternalFrame jInternalFrame, GUIApplication guiApplication, Method actualMethod,
                          Annotation[][] parameterAnnotations, Object[] params, Exception e) {
        StringBuilder builder = new StringBuilder("\n");
        builder.append("\n##################### STACK TRACES #########################\n");
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            builder.append("\n%%%%%%%%%%%%%% ").append(entry.getKey().getName()).append("\n");
            StackTraceElement[] stackTraceElements = entry.getValue();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                builder.append(stackTraceElement.toString()).append("\n");
            }
            builder.append("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%\n");
        }
        builder.append("\n##################### INFO #########################\n");
        builder.append("guiApplication = ").append(guiApplication.getClass().getName()).append("\n");

        Frame mainFrame = guiApplication.getMainFrame();
        if (mainFrame != null) {
            builder.append("MainFrame = ").append(mainFrame.getClass().getName()).append("\n");
            builder.append("MainFrame = ").append(mainFrame.getName()).append("\n");
        }

        builder.append("jInternalFrame = ").append(jInternalFrame.getName()).append("\n");
        builder.append("jInternalFrame = ").append(jInternalFrame.getClass().getName()).append("\n");

        builder.append("FrameType = ").append(frameMo.getObjectType().getName()).append("\n");
        for (Field field : frameMo.getObjectType().getFields()) {
            builder.append("\t").append(field.getName()).append(" = ").append(frameMo.get(field)).append("\n");
        }

        builder.append("\n##################### METHOD #########################\n");
        // Can be null when the failure happened before the first method was reached, for example
        // while the init methods were being collected.
        if (actualMethod != null) {
            builder.append(frameClass.getName()).append(".").append(actualMethod.getName()).append("\n");
            for (Class<?> aClass : actualMethod.getParameterTypes()) {
                builder.append("\t").append(aClass.getName()).append("\n");
            }
        }

        builder.append("\n##################### ANNOTATIONS #########################\n");
        if (parameterAnnotations != null) {
            for (Annotation[] parameterAnnotation : parameterAnnotations) {
                for (Annotation annotation : parameterAnnotation) {
                    builder.append("\t").append(annotation.toString()).append("\n");
                }
            }
        }

        builder.append("\n##################### PARAMETERS #########################\n");
        if (params != null) {
            for (Object param : params) {
                builder.append("\t").append(param == null ? "null" : param.toString()).append("\n");
            }
        }
        builder.append("");

        builder.append("\n##############################################\n");
        builder.append(ExceptionUtils.getExceptionContent(e));
        builder.append(ExceptionUtils.getExceptionStack(e));
        builder.append("\n##############################################");

        builder.append("\n##############################################");
        LOG.error(builder.toString(), e);
    }

    private Object[] build(ManagedObject frameMo, Annotation[][] parameterAnnotations) {
        List<Object> params = new ArrayList<>();
        for (Annotation[] parameterAnnotation : parameterAnnotations) {
            for (Annotation annotation : parameterAnnotation) {
                if (annotation instanceof FrameParameter) {
                    FrameParameter frameParameter = (FrameParameter) annotation;
                    String fieldName = frameParameter.value();
                    // The field is looked up by name on the MO's own object type, so the name must
                    // match a field of that type.
                    params.add(frameMo.get(frameMo.getObjectType().getField(fieldName)));
                }
            }
        }
        return params.toArray(new Object[params.size()]);
    }

    /**
     * Public, so other code can select init methods the same way. The empty qualifier matches any
     * FrameInit method whatever qualifier it declares.
     */
    public static Predicate<Method> getInitMethodPredicate(String initQualifier) {
        if ("".equals(initQualifier)) {
            // The reflections predicate is adapted to the Guava Predicate type through its test
            // method.
            return ReflectionUtils.withAnnotation(FrameInit.class)::test;
        } else {
            return new FrameInitQualifiedPredicate(initQualifier);
        }
    }

    private static class FrameInitQualifiedPredicate implements Predicate<Method> {
        private final String initQualifier;

        private FrameInitQualifiedPredicate(String initQualifier) {
            this.initQualifier = initQualifier;
        }

        @Override
        public boolean apply(@Nullable Method method) {
            if (method == null) {
                return false;
            }
            // Returns at the first FrameInit annotation found; a method without FrameInit gives
            // false, and so does a plain @FrameInit (qualifier "") against the qualifier "Client".
            for (Annotation annotation : method.getAnnotations()) {
                if (annotation instanceof FrameInit) {
                    FrameInit frameInitAnnotation = (FrameInit) annotation;
                    return initQualifier.equals(frameInitAnnotation.qualifier());
                }
            }
            return false;
        }
    }
}
