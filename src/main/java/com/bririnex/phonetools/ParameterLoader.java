package com.bririnex.phonetools;

/**
 * Access to the configuration parameters, by name.
 */
public interface ParameterLoader {

    /**
     * Get a string parameter.
     * @param name Parameter name.
     * @return The parameter value.
     */
    String getString(String name);

    /**
     * Get a boolean parameter.
     * @param name Parameter name.
     * @return The parameter value.
     */
    boolean getBoolean(String name);
}
