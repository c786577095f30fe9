/*
 * Declares a single accessor that supplies a parameter string.
 */
package com.torrazo.sopc.generator.tree;

public interface IParameterDetective {
    String getParameterString();
}
