/* Stand-in for the host CAD tool's top-level interconnect transform (avalon_transform): the loaded designs connect interfaces point to point, so it leaves the system as it is. */
package com.torrazo.host;

import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.beanelement.BeanElementAnnotation;
import com.torrazo.sopcmodel.beanelement.BeanElementClass;
import com.torrazo.sopcmodel.transforms.SopcTransformStep;

@BeanElementAnnotation.Name("avalon_transform")
public class TopLevelTransform extends SopcTransformStep {

    public TopLevelTransform(BeanElementClass<?> elementClass) {
        super(elementClass);
    }

    @Override
    public void doExecute(IMessageLogger logger) {
    }
}
