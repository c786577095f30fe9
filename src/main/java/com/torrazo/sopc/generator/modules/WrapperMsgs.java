package com.torrazo.sopc.generator.modules;

/**
 * Validation messages of the module wrapper
 */
public enum WrapperMsgs {
	WRAPPER_NAME_COLLISION, NO_FIXED_NAME;
}
