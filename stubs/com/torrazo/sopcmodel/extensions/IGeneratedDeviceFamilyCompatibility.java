/* Stand-in for the host CAD tool's extension naming the device families a generated system supports: only the members the generator calls. */
package com.torrazo.sopcmodel.extensions;

import java.util.Collection;

public interface IGeneratedDeviceFamilyCompatibility {

    Collection<String> getGeneratedDeviceFamilyCompatibility();
}
