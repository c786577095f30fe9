/*
 * Builds an IP-XACT component description for a generated module, and maps each generated file
 * entry to an IP-XACT file record. A caller first hands ComponentConverter the module through
 * setComponent, then calls getValue with the generation info. getValue then runs a fixed series of
 * private build steps, each filling one part of a fresh ComponentType:
 * vendor/library/name/version, the file set, the view with its ports, the bus interfaces and the
 * parameters. The file set step delegates each file entry to IPXactFileConverter, which looks up
 * the include flag and file type through the mappers in IPXactTypeMappers.
 */
package com.torrazo.qsys.ipxact.report;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.librarianinterfaces.ECatalogCardTag;
import com.torrazo.qsys.ipxact.jaxb.CollectionConversions;
import com.torrazo.qsys.ipxact.jaxb.MappedEnum;
import com.torrazo.qsys.ipxact.jaxb.TypeMapper;
import com.torrazo.qsys.ipxact.mapper.IConnectionPointToBusInterfaceTypeMapper;
import com.torrazo.qsys.ipxact.mapper.IElementToNameValuePairTypeMapper;
import com.torrazo.qsys.ipxact.mapper.IPortToPortTypeMapper;
import com.torrazo.qsys.ipxact.model.BusInterfaceType;
import com.torrazo.qsys.ipxact.model.ComponentType;
import com.torrazo.qsys.ipxact.model.EntityInfo;
import com.torrazo.qsys.ipxact.model.FileSetRef;
import com.torrazo.qsys.ipxact.model.FileSetType;
import com.torrazo.qsys.ipxact.model.IPXactFile;
import com.torrazo.qsys.ipxact.model.ModelType;
import com.torrazo.qsys.ipxact.model.NameValuePairType;
import com.torrazo.qsys.ipxact.model.PortType;
import com.torrazo.qsys.ipxact.model.ViewType;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class IPXactConverters {
	/**
	 * Converter whose build steps share state through instance fields rather than parameters, so
	 * they depend on getValue having set those fields first.
	 */
	public static class ComponentConverter<K extends IGenerationInfo> implements TypeMapper.MappedType<K, ComponentType> {

		/**
		 * Working state for one conversion: getValue overwrites all four fields on each call.
		 */
		private ComponentType componentType;
        private IGenerationInfo egi;
        private IElementClass<?> ec;
        private IModule imod;
		
		/**
		 * Fills the vendor, library, version and name of the component, then attaches an
		 * EntityInfo vendor extension that describes the element class the module comes from.
		 */
		private void buildVLNV() {
            String authorship = ec.getTag(ECatalogCardTag.AUTHORSHIP);

            if (authorship != null && authorship.equals("Altera Corporation")) {
                authorship = "altera";
            }else{
                authorship = "altera";
            }

            String systemLibrary = egi.getLibraryInfo().getLibraryName();
            // StringUtils.isBlank treats null, empty and whitespace-only names alike, so a library
            // name of "  " falls back to the element class name.
            if (StringUtils.isBlank(systemLibrary)) {
            	systemLibrary = ec.getName();
            }
            componentType.setVendor(authorship);
            componentType.setLibrary(systemLibrary );
            componentType.setVersion(ec.getVersion().getLongString());
            componentType.setName(egi.getName());
            

            // The element class name is used both as library and as name here, unlike the
            // component itself, whose name comes from the generation info.
            EntityInfo entityInfo = new EntityInfo();
            entityInfo.setVendor(authorship);
            entityInfo.setLibrary(ec.getName());
            entityInfo.setVersion(ec.getVersion().getLongString());
            entityInfo.setName(ec.getName());
            
            
    		List<Object> vxComponent = new ArrayList<Object>();
    		vxComponent.add(entityInfo);
    		// Replaces the vendor extension list with a new single-entry list rather than
    		// appending to it.
    		componentType.setVendorExtensions(vxComponent);
        }
		
		/**
		 * Produces exactly one file set, named after the QUARTUS_SYNTH kind, holding the converted
		 * generated files.
		 */
		private void buildFileSets () {
			List<FileSetType> fileSetList =  new ArrayList<FileSetType>();
			FileSetType fileSet = new FileSetType();
            
            fileSet.setName(IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH.toString());
            // The mapper gets a path comparator and the CACHE and NO_DUPLICATE_ENTRY options, so
            // the ordering and de-duplication of entries are decided by CollectionConversions, not
            // here.
            CollectionConversions.ListMapper<IModuleGenerateFileSets2.IEntityFileInfo, IPXactFile> listMap = new CollectionConversions.ListMapper<IModuleGenerateFileSets2.IEntityFileInfo, IPXactFile>
            		(new IPXactFileConverter(), new IModuleGenerateFileSets2.IEntityFileInfo.PathComparator(), CollectionConversions.ListMapper.Options.CACHE, CollectionConversions.ListMapper.Options.NO_DUPLICATE_ENTRY);
            fileSet.getFile().addAll(listMap.getValue(egi.getGeneratedFileInfos()));
            fileSetList.add(fileSet);
            
            componentType.setFileSets(fileSetList);
		}
		
		private void buildView () {
            ViewType rtlView = new ViewType();
            rtlView.setName(IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH.toString());
            rtlView.getEnvIdentifier().add(":quartus.torrazo.com:");
            rtlView.setModelName(egi.getName());

            FileSetRef rtlRef = new FileSetRef();

            // The local name matches the file set name from buildFileSets, which is what ties this
            // view to that file set.
            rtlRef.setLocalName(IModuleGenerateFileSets2.EFileSetKind.QUARTUS_SYNTH.toString());
            rtlView.getFileSetRef().add(rtlRef);

            List<ViewType> rtlViews = new ArrayList<ViewType>();
            rtlViews.add(rtlView);

            // The port mapper gets the view name, so every port it produces is tied to this one
            // view.
            CollectionConversions.ListMapper<IPort, PortType> portMap = new CollectionConversions.ListMapper<IPort, PortType>(new IPortToPortTypeMapper(rtlView.getName()), null);
            List<PortType> ports = new ArrayList<PortType>();

            // Ports of all connection points go into one flat list, in the order the connection
            // points are returned.
            for (IConnectionPoint cp : imod.getConnectionPoints()) {
                ports.addAll(portMap.getValue(cp.getPorts()));
            }

            ModelType modelType = new ModelType();
            modelType.setPorts(ports);
            modelType.setViews(rtlViews);

            componentType.setModel(modelType);

        }
		
		/**
		 * Maps the module's connection points to bus interface entries through the shared list
		 * mapper.
		 */
		private void buildInterfaces() {

            List<BusInterfaceType> biL = new ArrayList<BusInterfaceType>();

            CollectionConversions.ListMapper<IConnectionPoint, BusInterfaceType> busInterfaceMapper = new CollectionConversions.ListMapper<IConnectionPoint, BusInterfaceType>(new IConnectionPointToBusInterfaceTypeMapper(), null);

            biL.addAll(busInterfaceMapper.getValue(imod.getConnectionPoints()));

            componentType.setBusInterfaces(biL);
        }
		
		/**
		 * Pulls the component parameters from the module itself, not from the generation info.
		 */
		private void buildComponentParameters() {
            IElementToNameValuePairTypeMapper paramExtractor = new IElementToNameValuePairTypeMapper();
            List<NameValuePairType> componentParameters = new ArrayList<NameValuePairType>();

            componentParameters.addAll(paramExtractor.getValue(imod));

            componentType.setParameters(componentParameters);

        }
		
		private void buildModelParameters() {
        }
		
		@Override
		public ComponentType getValue(K input) {
            // A fresh ComponentType on each call keeps results from earlier calls out of this one.
            componentType = new ComponentType();
            egi = input;
            // setComponent must be called before getValue, or imod is null and this line throws
            // NullPointerException.
            ec = imod.getElementClass();
            // buildVLNV must run after egi and ec are assigned above, since it reads both.
            buildVLNV();
            buildFileSets();
            buildView();
            buildInterfaces();
            buildComponentParameters();
            buildModelParameters();
            return componentType;
        }
		
		/**
		 * Stores the module for later getValue calls; it stays in place until it is replaced.
		 */
		public void setComponent(IModule component) {
            imod = component;
        }
		
	}
	
	public static class IPXactFileConverter implements TypeMapper.MappedType<IModuleGenerateFileSets2.IEntityFileInfo, IPXactFile> {
        /**
         * Per-kind lookups: one gives the include flag, the other the IP-XACT file type.
         */
        MappedEnum<EFileKind, Boolean> isInclude = new MappedEnum<EFileKind, Boolean>(EFileKind.class, new IPXactTypeMappers.FileTypeIsIncludeMap());
        MappedEnum<EFileKind, Object> ipxFileType = new MappedEnum<EFileKind, Object>(EFileKind.class, new IPXactTypeMappers.FileTypeMap());

        @Override
        public IPXactFile getValue(IModuleGenerateFileSets2.IEntityFileInfo input) {
            IPXactFile file = new IPXactFile();
            IPXactFile.Name name = new IPXactFile.Name();
            
            name.setValue(input.getPath());
            
            // Each file needs its own flag object
            IPXactFile.IsIncludeFile iif = new IPXactFile.IsIncludeFile();
            // For example, a VERILOG_INCLUDE entry gets true here and VERILOG_SOURCE below.
            iif.setValue(isInclude.getValue(input.getKind()));
            file.setName(name);
            file.setIsIncludeFile(iif);

            // The type is added to the file's type list, so a kind with no mapping adds a null
            // entry.
            file.getFileType().add(ipxFileType.getValue(input.getKind()));
            return file;
        }
    }
}
