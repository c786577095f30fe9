/* Stand-in for the host CAD tool's parameter descriptor: only the members the generator calls. */
package com.torrazo.sopcmodel.util;

import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.sopcmodel.extensions.IParameterAffectsElaboration;

public class ParameterDescriptor implements IParameterDescriptor {

    private final IParameterDescriptor base;
    private Boolean affectsGeneratedFiles;

    private ParameterDescriptor(IParameterDescriptor base) {
        this.base = base;
    }

    public static ParameterDescriptor create(IParameterDescriptor base) {
        return new ParameterDescriptor(base);
    }

    public boolean getAffectsElaboration() {
        IParameterAffectsElaboration affects = base.getExtension(IParameterAffectsElaboration.class);
        return affects == null || affects.getAffectsElaboration();
    }

    public void setAffectsGeneratedFiles(boolean affectsGeneratedFiles) {
        this.affectsGeneratedFiles = affectsGeneratedFiles;
    }

    @Override
    public String getName() {
        return base.getName();
    }

    @Override
    public String getDisplayName() {
        return base.getDisplayName();
    }

    @Override
    public Class<?> getType() {
        return base.getType();
    }

    @Override
    public Object getDefaultValue() {
        return base.getDefaultValue();
    }

    @Override
    public String getDefaultValueString() {
        return base.getDefaultValueString();
    }

    @Override
    public boolean isEnabled() {
        return base.isEnabled();
    }

    @Override
    public boolean hasExtension(Class<?> clazz) {
        return getExtension(clazz) != null;
    }

    @Override
    public <T> T getExtension(Class<T> clazz) {
        if (clazz == IParameterHDLPresence.class && affectsGeneratedFiles != null) {
            IParameterHDLPresence basePresence = base.getExtension(IParameterHDLPresence.class);
            boolean existsOnChildHdl = basePresence != null && basePresence.isExistsOnChildHdl();
            boolean affects = affectsGeneratedFiles;
            IParameterHDLPresence presence = new IParameterHDLPresence() {
                @Override
                public boolean isAffectsGeneratedFiles() {
                    return affects;
                }

                @Override
                public boolean isExistsOnChildHdl() {
                    return existsOnChildHdl;
                }
            };
            return clazz.cast(presence);
        }
        return base.getExtension(clazz);
    }
}
