/*
 * Renders exceptions as text for logs and for user-facing messages. Two methods print the full
 * stack trace, one of them cut to a length. getFilteredExceptionStack keeps only com.brabetor
 * frames and follows the cause chain. getExceptionContent walks the cause chain collecting
 * functional messages, found by reflection, and falls back to the top exception's own message.
 * convert wraps an exception in a BsmSystemException with the same stack trace.
 */
package com.brabetor.core.exception;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.StringUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExceptionUtils {

    private static final Log log = LogFactory.getLog(ExceptionUtils.class);

    public static String getExceptionStack(final Throwable exception, final int maxSize) {
        if (exception != null) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
            // The trace is cut to maxSize characters; a shorter trace is returned whole, and a
            // null exception gives null.
            return sw.toString().substring(0, Math.min(maxSize, sw.toString().length()));
        }
        return null;
    }

    public static String getFilteredExceptionStack(final Throwable exception, final int maxSize) {
        if (exception == null) {
            return null;
        }

        StackTraceElement[] stackTrace = exception.getStackTrace();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(exception.toString());
        stringBuilder.append("\n");
        for (StackTraceElement stackTraceElement : stackTrace) {
            String className = stackTraceElement.getClassName();
            if (className.startsWith("com.brabetor.")) {
                int index = className.lastIndexOf(".");
                String fileName = stackTraceElement.getFileName();
                stringBuilder.append(className.substring(index + 1)).append(".")
                        .append(stackTraceElement.getMethodName());
                // A frame without a file name has no source info, so the location is left out.
                if (fileName != null) {
                    stringBuilder.append(" ").append(fileName).append(":").append(stackTraceElement.getLineNumber());
                }
                stringBuilder.append("\n");
            }

        }

        if (exception.getCause() != null) {
            // Each cause is truncated to maxSize on its own, and the joined text is truncated
            // again below, so the result never exceeds maxSize.
            String cause = getFilteredExceptionStack(exception.getCause(), maxSize);
            stringBuilder.append("\n").append(cause);
        }

        String tmp = stringBuilder.toString();
        return tmp.substring(0, Math.min(maxSize, tmp.length()));
    }

    public static String getExceptionStack(final Throwable exception) {
        if (exception != null) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
            return sw.toString();
        }
        return null;
    }

    public static Message extractMessageIfPossible(final Throwable exception) {
        try {
            final Class aClass = exception.getClass();
            // Any failure during reflection is logged and gives null, so callers can read null as
            // "no message".
            return findMessage(aClass, exception);
        } catch (final Exception e) {
            log.error("Can not extract message", e);
        }
        return null;
    }

    private static String extractFunctionalStringMessageIfPossible(final Throwable exception) {
        try {
            // getDeclaredMethod looks only at the exact class and throws NoSuchMethodException
            // when the method is absent; that is logged and null is returned.
            final Method getFaultInfo = exception.getClass().getDeclaredMethod("getFaultInfo");
            String message = null;
            if (getFaultInfo != null) {
                final Object faultInfo = getFaultInfo.invoke(exception);
                final Class<?> returnType = getFaultInfo.getReturnType();
                // The second method is looked up on the declared return type of getFaultInfo, not
                // on the runtime class of the fault object.
                final Method getFunctionalMessage = returnType.getDeclaredMethod("getFunctionalMessage");
                if (getFunctionalMessage != null) {
                    message = (String) getFunctionalMessage.invoke(faultInfo);
                }
            }
            return message;
        } catch (Exception e) {
            log.error("Can not extract string message", e);
        }
        return null;
    }

    private static Message findMessage(final Class aClass, final Throwable exception) {
        // getDeclaredMethods returns methods in no fixed order, so if a class declares several
        // methods returning Message, which one is invoked is not determined. They are invoked with
        // no arguments; one that needs arguments or is not accessible throws, is logged and
        // skipped.
        Method[] methods = aClass.getDeclaredMethods();
        for (Method method : methods) {
            try {
                if (!Message.class.equals(method.getReturnType())) {
                    continue;
                }
                return (Message) method.invoke(exception);
            } catch (Exception e) {
                log.error("Can not extract message", e);
            }
        }
        // When the class yields no message, the search repeats on the superclass up to Object,
        // whose superclass is null.
        final Class superclass = aClass.getSuperclass();
        if (superclass != null) {
            return findMessage(superclass, exception);
        }
        return null;
    }

    /**
     * Return the content of an exception. Check some interfaces to find whether a functional message is available.
     */
    public static String getExceptionContent(final Throwable exception) {
        final StringBuilder audit = new StringBuilder();
        Throwable ex = exception;
        Set<String> alreadyDislayed = new HashSet<String>();
        while (ex != null) {
            // A BaseException or InvocationTargetException is stepped over to its cause or target,
            // so the wrapper's own message is not collected. Only one wrapper is stepped over per
            // round.
            if (ex instanceof BaseException) {
                ex = ex.getCause();
            } else if (ex instanceof InvocationTargetException) {
                ex = ((InvocationTargetException) ex).getTargetException();
            }

            if (ex != null) {
                Message functionalMessage = extractMessageIfPossible(ex);
                if (functionalMessage != null) {
                    String str = functionalMessage.toString();
                    // Messages are deduplicated by their text, so the same message wrapped at
                    // several levels appears only once.
                    if (!alreadyDislayed.contains(str)) {
                        alreadyDislayed.add(str);
                        audit.append(str).append("\n");
                    }
                } else {
                    String message = extractFunctionalStringMessageIfPossible(ex);
                    if (message != null && !alreadyDislayed.contains(message)) {
                        alreadyDislayed.add(message);
                        audit.append(message).append("\n");
                    }
                }
                // Moving to the cause here, together with the null check above, ends the loop when
                // the chain ends.
                ex = ex.getCause();
            }
        }

        String content = audit.toString();
        // When nothing functional was found, the top exception's own message is returned, and it
        // may be null.
        if (StringUtils.isEmptyString(content) && exception != null) {
            content = exception.getMessage();
        }
        return content;
    }

    /**
     * Convert a checked exception into a runtime exception. The returned exception has the same stack trace as the
     * parameter exception.
     */
    public static RuntimeException convert(Exception exception) {
        // Only the message text is kept, as the MSG parameter of a msg.none message. Copying the
        // stack trace makes the new exception point at the original throw site.
        Message message = Message.error("msg.none").set("MSG", exception.getMessage());
        BsmSystemException exceptionConverted = new BsmSystemException(message);
        exceptionConverted.setStackTrace(exception.getStackTrace());
        return exceptionConverted;
    }
}
