package com.brabetor.gui.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionPerformer {

    private Object objectToReflect;

    public ReflectionPerformer(Object anObject) {
        setObject(anObject);
    }

    private Method getMethodWithArgs(String methodName, Object[] arguments) {
        if (arguments != null) {
            int numArgs = arguments.length;
            Class[] argTypes = new Class[numArgs];
            for (int i = 0; i < numArgs; i++) {
                // Each argument's runtime class is used, so a null element throws here, and a
                // method declared with a primitive or supertype parameter is never found.
                argTypes[i] = arguments[i].getClass();
            }
            return getMethodWithArgTypes(methodName, argTypes);
        } else {
            return getMethodWithArgTypes(methodName, null);
        }
    }

    private Method getMethodWithArgTypes(String methodName, Class[] argTypes) {
        Class<?> myClass = objectToReflect.getClass();
        try {
            // getMethod only finds public methods, including inherited ones; a null argTypes means
            // no parameters.
            return myClass.getMethod(methodName, argTypes);
        } catch (Exception e) {
            StringBuilder buffer = new StringBuilder("Class ")
                    .append(myClass)
                    .append(" does not implement method ")
                    .append(methodName)
                    .append(" with arguments ");

            if (argTypes != null) {
                for (Class argType : argTypes) {
                    buffer.append(argType.getName()).append(" ");
                }
            }

            // Any lookup failure, including a missing method, is rethrown unchecked with the
            // class, name and argument types in the message.
            throw new RuntimeException(buffer.toString());
        }
    }


    /**
     * Get the value of a named property.
     *
     * @param propertyName The name of the property.
     * @return The value of the property, as an Object; primitives
     * (like booleans and ints) will be wrapped in the appropriate
     * wrappers (like Boolean and Integer).  If no such property,
     * a RuntimeException is thrown.
     */
    public Object getPropertyValue(String propertyName) {
        // Construct Method name from property name
        StringBuilder getter = new StringBuilder("get")
                .append(propertyName.substring(0, 1).toUpperCase())
                .append(propertyName.substring(1));

        return perform(getter.toString());
    }

    /**
     * Call a method with no args.
     *
     * @param methodName The name of the method to call.
     * @return The return value, if any, as an Object; primitive
     * return values (like float or int) will be returned wrapped
     * as an appropriate wrapper class (like Float or Integer);
     * if return type is void, returns null.
     */
    Object perform(String methodName) {
        return performWithAll(methodName, null);
    }

    /**
     * Call a method with arbitrary arguments.
     *
     * @param methodName The name of the method to call.
     * @param arguments  The args to the method; the types of
     *                   these objects will be used to determine the call
     *                   site.
     * @return The return value, if any, as an Object; primitive
     * return values (like float or int) will be returned wrapped
     * as an appropriate wrapper class (like Float or Integer);
     * if return type is void, returns null.
     */
    Object performWithAll(String methodName, Object[] arguments) {
        Method method = getMethodWithArgs(methodName, arguments);
        try {
            // A null arguments array calls a no-arg method; primitive results come back wrapped
            // and void returns null.
            return method.invoke(objectToReflect, arguments);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Can not access class " + objectToReflect.getClass() + "'s method " + method);
        } catch (InvocationTargetException e) {
            Throwable target = e.getTargetException();

            // ThreadDeath is rethrown as is so thread stopping still works; every other failure in
            // the target becomes a RuntimeException.
            if (target instanceof ThreadDeath) {
                throw (ThreadDeath) target;
            } else {
                throw new RuntimeException("** Perform Error **\n"
                        + target.toString()
                        + "\n   at "
                        + method.getDeclaringClass().getName()
                        + "." + methodName + "()");
            }
        }
    }

    void setObject(Object anObject) {
        objectToReflect = anObject;
    }

}
