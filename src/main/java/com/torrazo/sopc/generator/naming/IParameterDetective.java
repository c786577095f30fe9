/*
 * Reports a parameter's hash string and a distance from its default.
 */
package com.torrazo.sopc.generator.Naming;

public interface IParameterDetective<DistanceType>
{
   String getParameterHash();

   DistanceType getParameterDistanceFromDefault();
}
