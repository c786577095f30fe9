package com.torrazo.sopc.generator;

import com.torrazo.utilities.StringResource;

/**
 * The set of messages used in various places through the generator.
 * 
 */
public enum UtilMsgs
{
	/**
	 * Internal errors.
	 */
	INTERNAL_ERROR,
	/**
	 * This is an information-only notice.
	 */
	STARTING_GENERATION,
	/**
	 * This is an information-only notice.
	 */
	FINISHED_GENERATION,
	/**
	 * The instantiate just generated a source. This is an information-only notice.
	 */
	INSTANTIATED_ONE,
	/**
	 * The instantiate just has a way to reuse. This is an information-only notice.
	 */
	INSTANTIATING_REUSE,
	/**
	 * The instantiate just generated a source from a particular reuse reference file. This is an
	 * information-only notice.
	 */
	REUSING_FILE,
	/**
	 * When overwriting a file. This is an information-only notice.
	 */
	OVERWRITING_FILE,
	/**
	 * A warning which explains the resolution of like-named files.
	 */
	LIKE_NAMED_FILES,
	/**
	 * This module is not generatable.
	 */
	CANT_GENERATE_THAT,
	/**
	 * This module is not generatable because no file sets exist.
	 */
	CANT_GENERATE_THAT_NO_FILESETS,
	/**
	 * Errors writing files.
	 */
	FILE_WRITE_ERROR,
	/**
	 * When a transform is stopped mid-flight.
	 */
	STOPPED,
	/**
	 * Errors writing the HDL of an entity.
	 */
	HDL_WRITE_ERROR,

	/**
	 * This lone semicolon ends the constant list, and the trailing comma above is legal, so new
	 * constants can go just above it.
	 */
	;
	/**
	 * @see com.torrazo.utilities.StringResource#getResourceString
	 */
	@Override
	public String toString()
	{
		// The displayed text comes from StringResource for each constant, not from the constant's
		// name.
		return StringResource.getResourceString(this);
	}

}
