/* Stand-in for the host CAD tool's transform step (a plug-in that rewrites a system): only the members the generator calls. */
package com.torrazo.sopcmodel.transforms.interfaces;

import com.torrazo.entityinterfaces.message.IMessageLogger;

public interface ITransformStep {

    void execute(IMutableSystem system, IMessageLogger logger);
}
