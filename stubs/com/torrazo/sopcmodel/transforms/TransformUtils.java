/* Stand-in for the host CAD tool's transform helpers: only the members the generator calls. */
package com.torrazo.sopcmodel.transforms;

public class TransformUtils {

    private static final String TOP_LEVEL_TRANSFORM_NAME = "avalon_transform";

    public static String getTopLevelTransformName() {
        return TOP_LEVEL_TRANSFORM_NAME;
    }
}
