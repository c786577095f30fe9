/*
 * Presents one inner module as a one-module system, so that a variation wrapper file can be
 * generated around it. Parameter access, listeners, renaming and validation mostly forward to the
 * inner module. Connection points, and the ports under them, are wrapped again on every request so
 * that they report the wrapper, not the inner module, as their owner. File sets are built by
 * getFileSet, which passes the inner module and the wrapper's fixed name to a new
 * VariationWrapperFileSet of the requested kind. The cached innerModuleFixedName has to be
 * recomputed whenever innerModule changes, so that validateWrapper compares against the current
 * module.
 */
package com.torrazo.sopc.generator.modules;

import com.torrazo.entityinterfaces.IAssignment;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.entityinterfaces.moduleext.IVariationWrapper;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.GenerationFileSetInfo;
import com.torrazo.sopc.generator.GeneratorUtils;
import com.torrazo.sopcmodel.util.MessageUtils;
import com.torrazo.sopcmodel.util.ParameterDescriptor;
import com.google.common.collect.Lists;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Module wrapper. Presents a single inner module as a system so that a
 * variation wrapper can be generated for it.
 */
public class ModuleWrapper implements IModule,
                                      IModuleSystem2, // to be a system, but
                                                      // just return default
                                                      // implementations
                                      IModuleGenerateFileSets3,
                                      IVariationWrapper,
                                      IModuleGenerateFileSets2 {

    /**
     * The wrapped module. Every delegating method forwards to it. replaceInnerModule swaps it
     * together with innerModuleFixedName.
     */
    private IModule innerModule;
    /**
     * The element class for this wrapper.
     */
    private final IElementClass<ModuleWrapper> elementClass;

    /**
     * The inner module's fixed name. This is null if it doesn't have one.
     * Cache it here for collision detection
     */
    private String innerModuleFixedName;

    /**
     * The instance name of the system or wrapper
     */
    private String instanceName;

    /**
     * While true, getFixedName reports instanceName and getParameterDescriptors returns the inner
     * module's descriptors unchanged. While false, the wrapper has no fixed name and the
     * descriptors are rebuilt.
     */
    private boolean useFixedInstanceName;

    /**
     * Defaults to true and is carried into clones by the private constructor.
     */
    private boolean keepWithParent = true;

    /**
     * A wrapper built this way always starts with a fixed instance name and gets a new element
     * class made from the parent class name and version. It also caches the inner module's fixed
     * name for the collision check in validateWrapper.
     */
    public ModuleWrapper(IModule innerModule, String instanceName,
            String parentElementClassName, IVersion version) {
        this.innerModule = innerModule;
        this.instanceName = instanceName;
        this.useFixedInstanceName = true;
        // At this point innerModule and instanceName are already set, but innerModuleFixedName is
        // not, so create sees a partly built wrapper.
        this.elementClass = ModuleWrapperClass.create(parentElementClassName,
                this, version);
        this.innerModuleFixedName = fixedNameOf(innerModule);
    }

    /**
     * Used by clone. It reuses an existing element class instead of creating one, and takes the
     * fixed flag and keepWithParent as given.
     */
    private ModuleWrapper(IModule innerModule, String instanceName,
            IElementClass<ModuleWrapper> elementClass, boolean fixed,
            boolean keepWithParent) {
        this.innerModule = innerModule;
        this.instanceName = instanceName;
        this.elementClass = elementClass;
        this.useFixedInstanceName = fixed;
        this.innerModuleFixedName = fixedNameOf(innerModule);
        this.keepWithParent = keepWithParent;
    }

    public String getName() {
        return this.instanceName;
    }

    public IElementClass getElementClass() {
        return elementClass;
    }

    /**
     * With a fixed instance name, the inner module's descriptors are returned as they are.
     * Otherwise each descriptor goes through ParameterDescriptor.create, and any result that
     * affects elaboration is also flagged as affecting generated files. For example, a descriptor
     * with affectsElaboration true comes back with affectsGeneratedFiles true as well. The others
     * keep their flags.
     */
    public Collection<IParameterDescriptor> getParameterDescriptors() {
        if (!useFixedInstanceName) {
            Collection<IParameterDescriptor> pds = Lists.newArrayList();
            for (IParameterDescriptor pd : this.innerModule
                    .getParameterDescriptors()) {
                ParameterDescriptor wrapped = ParameterDescriptor.create(pd);
                if (wrapped.getAffectsElaboration()) {
                    wrapped.setAffectsGeneratedFiles(true);
                }
                pds.add(wrapped);
            }
            return pds;
        }
        return innerModule.getParameterDescriptors();
    }

    public void setValue(String parameterName, Object parameterValue) {
        innerModule.setValue(parameterName, parameterValue);
    }

    public void setValueString(String parameterName, String parameterValue) {
        innerModule.setValueString(parameterName, parameterValue);
    }

    public <T> T getValue(String parameterName, Class<T> clazz) {
        return innerModule.getValue(parameterName, clazz);
    }

    public String getValueString(String parameterName) {
        return innerModule.getValueString(parameterName);
    }

    /**
     * The && short-circuits. When the wrapper's own checks fail, the inner module is never
     * validated, so only the wrapper's error is logged.
     */
    @Override
    public boolean validate(IMessageLogger logger) {
        // check if the wrappers name is ok before validating the contained
        // component
        return (validateWrapper(logger) && innerModule.validate(logger));
    }

    /**
     * Validate the elements of the ModuleWrapper, but not the contained system
     * or module.
     * 
     * @param logger
     *            message logger
     * @return true if the module wrapper is valid.
     */
    public boolean validateWrapper(IMessageLogger logger) {
        // A fixed wrapper with no instance name fails. The message arguments are add_hdl_instance
        // and the inner module's name, or an empty string when innerModule is null.
        if (this.instanceName == null && this.useFixedInstanceName) {
            String moduleName = "";
            if (innerModule != null) {
                moduleName = innerModule.getName();
            }
            MessageUtils.errorF(
                    logger,
                    this,
                    EMessageID.Other,
                    WrapperMsgs.NO_FIXED_NAME,
                    new Object[] {
                            "add_hdl_instance", moduleName });
            return false;
        }

        // The wrapper may not share its name with the inner module's cached fixed name. For
        // example, an inner fixed name "top" with instanceName "top" logs WRAPPER_NAME_COLLISION
        // and returns false. A null cached name skips this check.
        if ((innerModuleFixedName != null)
                && innerModuleFixedName.equals(this.instanceName)) {
            MessageUtils.errorF(logger, this, EMessageID.Other,
                    WrapperMsgs.WRAPPER_NAME_COLLISION,
                    new Object[] { "add_hdl_instance", innerModuleFixedName });

            return false;
        }
        return true;

    }

    public void addChangeListener(PropertyChangeListener listener) {
        innerModule.addChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        innerModule.removeChangeListener(listener);
    }

    /**
     * The answer depends only on the requested class, not on the inner module.
     */
    public boolean hasExtension(Class clazz) {
        return classHasExtension(clazz);
    }

    /**
     * Matches by Class identity against the five interfaces this wrapper serves itself. A
     * subinterface or superinterface of one of them therefore returns false.
     */
    public static boolean classHasExtension(Class clazz) {
        if (clazz == IVariationWrapper.class || clazz == IModuleSystem2.class
                || clazz == IModule.class
                || clazz == IModuleGenerateFileSets2.class
                || clazz == IModuleGenerateFileSets3.class) {
            return true;
        }
        return false;
    }

    /**
     * Accepts the same five interfaces as classHasExtension and returns this wrapper cast to the
     * requested type. Any other class gives null. The two lists have to be kept in step.
     */
    public <T> T getExtension(Class<T> clazz) {
        if (clazz == IVariationWrapper.class || clazz == IModuleSystem2.class
                || clazz == IModule.class
                || clazz == IModuleGenerateFileSets2.class
                || clazz == IModuleGenerateFileSets3.class) {

            return (T) this;

        }
        return null;
    }

    public List<IConnectionPoint> getConnectionPoints() {
        return getConnectionPointsInternal();
    }

    /**
     * Builds new wrapper objects on every call, so two calls return distinct unmodifiable lists of
     * distinct objects. Each wrapped point reports this wrapper as its module.
     */
    private List<IConnectionPoint> getConnectionPointsInternal() {
        Collection<IConnectionPoint> rawCps = innerModule
                .getConnectionPoints();

        // Presized to the inner module's point count, since exactly one wrapper is added per
        // point.
        List<IConnectionPoint> cps = new ArrayList<IConnectionPoint>(
                rawCps.size());
        for (IConnectionPoint rawCp : rawCps) {
            cps.add(new ConnectionPointWrapper(rawCp, this));
        }

        return Collections.unmodifiableList(cps);

    }

    /**
     * Renames the inner module first and then sets the wrapper's instance name. While the wrapper
     * is fixed, getFixedName reports that instance name.
     */
    public void setName(String name) {
        innerModule.setName(name);
        this.instanceName = name;
    }

    /**
     * No HDL generator is supplied here. The wrapper's output comes from getFileSets and
     * getFileSetForGeneration.
     */
    public IModuleGenerateHDL getGenerator() {
        return null;
    }

    /**
     * This value is handed to each VariationWrapperFileSet built by getFileSet, so toggling
     * setFixed changes the name given to file sets created afterwards.
     */
    public String getFixedName() {
        if (useFixedInstanceName) {
            return instanceName;
        } else {
            return null;
        }
    }

    /**
     * Builds a new file set of the kind named by genFileSetInfo, through getFileSet.
     */
    public IFileSet2 getFileSetForGeneration(
            IGenerationFileSetInfo genFileSetInfo, IMessageLogger logger) {
        return getFileSet(genFileSetInfo);
    }

    /**
     * @param genFileSetInfo
     *            generation info providing the file set kind
     * @return a file set of the kind given by genFileSetInfo
     */
    private VariationWrapperFileSet getFileSet(
            IModuleGenerateFileSets3.IGenerationFileSetInfo genFileSetInfo) {
        // Each call creates a new file set. Its name and display name are both the kind's enum
        // constant name, for example QUARTUS_SYNTH. The generation info is passed along so that
        // generate can take the purpose from it.
        EFileSetKind fileSetKind = genFileSetInfo.getFileSetKind();
        VariationWrapperFileSet fileSet = new VariationWrapperFileSet(
                innerModule, getFixedName(), fileSetKind, genFileSetInfo);
        fileSet.setName(fileSetKind.name());
        fileSet.setDisplayName(fileSetKind.name());
        return fileSet;

    }

    /**
     * The inner module is this system's only member.
     */
    public List<IModule> getModules() {
        // treat the wrapper as a system because we contain a module
        return Collections.singletonList(innerModule);
    }

    public List<IConnection> getConnections() {
        // we have no connections that are part of this interface
        return Collections.emptyList();
    }

    public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap() {
        return Collections.emptyMap();
    }

    /**
     * @return the generation file sets: one for synthesis, one for Verilog
     *         simulation and one for VHDL simulation.
     */
    public List<IFileSet2> getFileSets() {
        // Makes three file sets. An EnumSet iterates in the enum's declaration order, not the
        // order written here. The capacity of 8 only presizes the list.
        List<IFileSet2> fsList = new ArrayList<IFileSet2>(8);
        EnumSet<EFileSetKind> kindsToGenerate = EnumSet.of(
                EFileSetKind.QUARTUS_SYNTH, EFileSetKind.SIM_VERILOG,
                EFileSetKind.SIM_VHDL);
        for (EFileSetKind myKind : kindsToGenerate) {
            fsList.add(getFileSet(new GenerationFileSetInfo(myKind)));
        }

        return fsList;
    }

    /**
     * Returns the current inner module, which replaceInnerModule can change.
     */
    @Override
    public IModule getInnnerModule() {
        return innerModule;
    }

    /**
     * Sets whether the instance name is used as the fixed name of the
     * wrapper.
     */
    public void setFixed(boolean useFixedNames) {
        // Takes effect on the next call to getFixedName, getParameterDescriptors or
        // validateWrapper. File sets already built keep the fixed name they were given.
        this.useFixedInstanceName = useFixedNames;
    }

    /**
     * The clone's inner module is a new instance from the inner module's element class, not the
     * original module. The wrapper's element class, instance name and both flags carry over.
     */
    @Override
    protected ModuleWrapper clone() {
        IElementClass<?> innerElementClass = innerModule.getElementClass();
        IModule newModule = (IModule) innerElementClass.newInstance();
        return new ModuleWrapper(newModule, instanceName, elementClass,
                useFixedInstanceName, keepWithParent);
    }

    public boolean isKeepWithParent() {
        return keepWithParent;
    }

    public void setKeeepWithParent(boolean _keepWithParent) {
        this.keepWithParent = _keepWithParent;
    }

    /**
     * Swapout the inner module with another module
     * 
     * @param module
     *            the new inner module
     */
    public void replaceInnerModule(IModule module) {
        // The cached fixed name is refreshed together with the module, so the next validateWrapper
        // checks for collisions against the new module.
        this.innerModule = module;
        this.innerModuleFixedName = fixedNameOf(module);
    }

    /**
     * The fixed name of an inner module's synthesis file set, or null.
     */
    private static String fixedNameOf(IModule module) {
        // Looks up the fixed name as a synthesis file set would see it, using a fresh
        // QUARTUS_SYNTH generation info.
        return GeneratorUtils.getFixedNameFromModuleOrFilesetWithGenInfo(module,
                new GenerationFileSetInfo(EFileSetKind.QUARTUS_SYNTH));
    }

    /**
     * Connection point wrapper. Delegates to the inner connection point but
     * reports the wrapper as its module.
     */

    private class ConnectionPointWrapper implements IConnectionPoint {

        private final IConnectionPoint internalPoint;
        /**
         * The ModuleWrapper that created this point. getModule returns it instead of the inner
         * point's module.
         */
        private final IModule externalModule;

        public ConnectionPointWrapper(IConnectionPoint internalPoint,
                IModule externalModule) {
            this.internalPoint = internalPoint;
            this.externalModule = externalModule;
        }

        public String getName() {
            return internalPoint.getName();
        }

        public IElementClass getElementClass() {

            return internalPoint.getElementClass();
        }

        public Collection<IParameterDescriptor> getParameterDescriptors() {
            return internalPoint.getParameterDescriptors();
        }

        public void setValue(String parameterName, Object parameterValue) {
            internalPoint.setValue(parameterName, parameterValue);
        }

        public void setValueString(String parameterName, String parameterValue) {
            internalPoint.setValueString(parameterName, parameterValue);

        }

        public <T> T getValue(String parameterName, Class<T> clazz) {
            return internalPoint.getValue(parameterName, clazz);
        }

        public String getValueString(String parameterName) {
            return internalPoint.getValueString(parameterName);
        }

        public boolean validate(IMessageLogger logger) {
            return internalPoint.validate(logger);

        }

        public void addChangeListener(PropertyChangeListener listener) {
            internalPoint.addChangeListener(listener);
        }

        public void removeChangeListener(PropertyChangeListener listener) {
            internalPoint.removeChangeListener(listener);
        }

        public void setName(String name) {
            internalPoint.setName(name);
        }

        public boolean hasExtension(Class clazz) {
            return internalPoint.hasExtension(clazz);
        }

        public <T> T getExtension(Class<T> clazz) {
            return internalPoint.getExtension(clazz);
        }

        /**
         * The one query that departs from the inner point: it names the wrapper as the owning
         * module.
         */
        public IModule getModule() {
            return externalModule;
        }

        /**
         * Ports are wrapped on every call so that each port's getConnectionPoint returns this
         * wrapper rather than the inner point. The chain from port to point to module then ends at
         * the ModuleWrapper. The list is unmodifiable and rebuilt each time.
         */
        public List<IPort> getPorts() {
            List<IPort> newPorts = new ArrayList<IPort>();
            for (IPort port : internalPoint.getPorts()) {
                newPorts.add(new PortWrapper(port, this));
            }
            return Collections.unmodifiableList(newPorts);
        }

        public String getType() {
            return internalPoint.getType();
        }

        public boolean isStart() {
            return internalPoint.isStart();
        }

        public boolean isFannable() {
            return internalPoint.isFannable();
        }

        @Deprecated
        public IConnectionPoint getAssociatedClockReset() {
            return internalPoint.getAssociatedClockReset();
        }

        public boolean isConnectable(IConnectionPoint farSide) {
            return internalPoint.isConnectable(farSide);
        }

    }

    /**
     * Forwards every port property to the inner port, but reports the wrapping connection point as
     * its owner.
     */
    private class PortWrapper implements IPort {

        private final IConnectionPoint externalPoint;
        private final IPort internalPort;

        /**
         * The arguments come as inner port first and wrapping point second, the reverse of the
         * field declarations.
         */
        public PortWrapper(IPort internalPort, IConnectionPoint externalPoint) {
            this.internalPort = internalPort;
            this.externalPoint = externalPoint;
        }

        public boolean hasExtension(Class clazz) {
            return internalPort.hasExtension(clazz);
        }

        public <T> T getExtension(Class<T> clazz) {
            return internalPort.getExtension(clazz);
        }

        public String getName() {
            return internalPort.getName();
        }

        public Direction getDirection() {
            return internalPort.getDirection();
        }

        public int getWidth() {
            return internalPort.getWidth();
        }

        public String getVhdlWidthExpression() {
            return internalPort.getVhdlWidthExpression();
        }

        public int getLowerBound() {
            return internalPort.getLowerBound();
        }

        public VhdlType getVhdlType() {
            return internalPort.getVhdlType();
        }

        public String getRole() {
            return internalPort.getRole();
        }

        public IConnectionPoint getConnectionPoint() {
            return this.externalPoint;
        }

    }

    /**
     * Reports null rather than an empty list, so callers must check for null.
     */
    public List<IAssignment> getInterconnectAssignments() {
        return null;
    }
}
