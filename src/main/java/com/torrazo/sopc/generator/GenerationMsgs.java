/*
 * Lists the generation progress and error messages, each of which displays as text looked up from
 * a string resource keyed by its constant.
 */
package com.torrazo.sopc.generator;

import com.torrazo.utilities.StringResource;

public enum GenerationMsgs {

    NO_NAMING_METHOD,
    DOING_TRANSFORM,
    DOING_NAMING, 
    DONE_GENERATION,
    PROCESSING_QUEUE,
    STOPPED_GENERATION, 
    GENERATING_MODULE,
    WRITING_FILE,
    COULD_NOT_WRITE_FILE,
    COULD_NOT_WRITE_REPORT,
    GENERATING_CMP,
    DOING_PRETRANSFORM, 
    VIEW_TRANSFORM_MISMATCHED_INTERFACES,
    NO_TRANSFORM_IN_LIBRARY;
    
    @Override
    public String toString() {
        // The text comes from the resource rather than the constant name, so use name() to get the
        // identifier.
        return StringResource.getResourceString(this); 
    }   
}
