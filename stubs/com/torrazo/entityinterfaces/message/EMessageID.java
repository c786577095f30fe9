/* Stand-in for the host CAD tool's message identifiers: only the members the generator calls. */
package com.torrazo.entityinterfaces.message;

public enum EMessageID {
    GenerationRelated,
    ReportGenerationRelated,
    DuplicateName,
    Other
}
