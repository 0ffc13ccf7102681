/*
 * An IllegalArgumentException that carries a ParameterErrorDescriptor built at construction: a
 * parameter name, its value, a description and a type. The constructors differ in where each of
 * these comes from, which may be the explicit arguments, the message, or the cause's message
 * through getParameterName. The type is 1 except in the two constructors taking aType and the
 * null-cause case of the first one.
 */
package com.id.idlogik.app;

public class ParameterErrorException extends IllegalArgumentException {
    private final ParameterErrorDescriptor parameterErrorDescriptor;

    /**
     * With a null cause the descriptor comes from its no-argument constructor. Otherwise the
     * cause's message fills both the name and the description, and the value is empty.
     */
    public ParameterErrorException(Throwable cause) {
        super(cause);

        if (cause != null) {
            parameterErrorDescriptor = new ParameterErrorDescriptor(getParameterName(cause),
                    "",
                    cause.getMessage(),
                    1);
        } else {
        	parameterErrorDescriptor = new ParameterErrorDescriptor();
        }
    }

    /**
     * The cause's message is used three times here: as the exception message, the parameter name
     * and the description. A null cause makes all three empty strings.
     */
    public ParameterErrorException(Throwable cause, String aParameterValue) {
        super(getParameterName(cause), cause);
        parameterErrorDescriptor = new ParameterErrorDescriptor(getParameterName(cause), aParameterValue, getParameterName(cause), 1);
    }

    /**
     * The description is the cause's message, or empty if the cause is null.
     */
    public ParameterErrorException(Throwable cause, String aParameterName, String aParameterValue) {
        super(cause);
        parameterErrorDescriptor = new ParameterErrorDescriptor(aParameterName, aParameterValue, getParameterName(cause), 1);
    }

    public ParameterErrorException(String message, String aParameterName, String aParameterValue) {
        super(message);
        parameterErrorDescriptor = new ParameterErrorDescriptor(aParameterName, aParameterValue, message, 1);
    }

    public ParameterErrorException(Throwable cause, String aParameterName, String aParameterValue, int aType) {
        super(cause);
        parameterErrorDescriptor = new ParameterErrorDescriptor(aParameterName, aParameterValue, getParameterName(cause), aType);
    }

    /**
     * The cause's message becomes the parameter name, while the given message becomes the
     * description.
     */
    public ParameterErrorException(String message, Throwable cause) {
        super(message, cause);
        parameterErrorDescriptor = new ParameterErrorDescriptor(getParameterName(cause),
                "",
                message,
                1);
    }

    public ParameterErrorException(String message, Throwable cause, String aParameterValue) {
        super(message, cause);
        parameterErrorDescriptor = new ParameterErrorDescriptor(getParameterName(cause), aParameterValue, message, 1);
    }

    public ParameterErrorException(String message, String aParameterName, String aParameterValue, int aType) {
        super(message);
        parameterErrorDescriptor = new ParameterErrorDescriptor(aParameterName, aParameterValue, message, aType);
    }

    /**
     * Never null, because every constructor assigns a new descriptor.
     */
    public ParameterErrorDescriptor getParameterErrorDescriptor() {
        return parameterErrorDescriptor;
    }

    /**
     * A null cause gives an empty string, but a cause whose message is null gives null.
     */
    public static String getParameterName(Throwable cause) {
        if (cause != null) {
            return cause.getMessage();
        } else {
            return "";
        }
    }
}
