/* Stand-in for the host CAD tool's parameter extension requesting system info: only the members the generator calls. */
package com.torrazo.entityinterfaces.parameterext;

public interface IParameterRequestSystemInfo {

    enum ESystemInfoType {
        DEVICE,
        DEVICE_FAMILY,
        GENERATION_ID,
        PART_TRAIT
    }

    ESystemInfoType getSystemInfoType();

    String getSystemInfoArg();
}
