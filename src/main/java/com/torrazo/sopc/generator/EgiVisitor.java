/*
 * Visitor callback that receives IGenerationInfo objects through visit.
 */
package com.torrazo.sopc.generator;

public interface EgiVisitor {
   void visit(IGenerationInfo egi);
}
