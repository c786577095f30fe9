/* Stand-in for the host CAD tool's system helpers: only the members the generator calls. */
package com.torrazo.sopcmodel.ensemble;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.ILibrarian;
import com.torrazo.sopcmodel.transforms.SystemTransform;
import com.torrazo.sopcmodel.transforms.interfaces.ITransformStep;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class EnsembleUtils {

    private static final Set<String> ADDRESSABLE_TYPES = new HashSet<String>(Arrays.asList("avalon", "axi", "axi4", "axi4lite", "apb"));

    public static Ensemble doTransform(Ensemble ensemble, ITransformStep step, ILibrarian librarian, IMessageLogger logger) {
        if (ensemble == null || step == null) {
            return ensemble;
        }
        SystemTransform transform = new SystemTransform(ensemble, step, librarian, logger);
        return (Ensemble) transform.doRecursiveTransform();
    }

    public static boolean isAddressableMaster(IConnectionPoint connectionPoint) {
        return connectionPoint != null && connectionPoint.isStart() && ADDRESSABLE_TYPES.contains(connectionPoint.getType());
    }
}
