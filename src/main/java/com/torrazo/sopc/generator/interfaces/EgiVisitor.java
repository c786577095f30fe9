/*
 * Callback that receives an IGenerationInfo when that info's accept method is called.
 */
package com.torrazo.sopc.generator.interfaces;

public interface EgiVisitor {

	void visit(IGenerationInfo egi);

}
