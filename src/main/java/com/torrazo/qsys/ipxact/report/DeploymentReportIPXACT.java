/*
 * Builds an IP-XACT XML deployment report from a list of generation results. The first result is
 * converted into a component, starting from the component supplied by the base class. The
 * generated file infos of every result are then mapped into that component's first file set.
 * Finally, JAXB marshals the component into a string, which is returned.
 */
package com.torrazo.qsys.ipxact.report;

import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.qsys.ipxact.jaxb.CollectionConversions;
import com.torrazo.qsys.ipxact.jaxb.QsysContext;
import com.torrazo.qsys.ipxact.model.ComponentType;
import com.torrazo.qsys.ipxact.model.FileSetType;
import com.torrazo.qsys.ipxact.model.IPXactFile;
import com.torrazo.qsys.ipxact.model.ObjectFactory;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

public class DeploymentReportIPXACT extends DeploymentReportBase implements IGenerationReport {

    /**
     * Generate the deployment report
     *
     * @param egis   collection of all modules and files that were generated
     * @param logger message logger
     * @return deployment report as IP-XACT XML, or an empty string if nothing was generated
     */
    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger) {
        // An empty list returns an empty string before any JAXB context or converter is created,
        // and it also guards the egis.get(0) call below.
        if (egis.isEmpty()) {
            return "";
        }

        QsysContext qContext = new QsysContext();
        Writer writer = new StringWriter();
        ObjectFactory ipXfactory = new ObjectFactory();

        // Build the IPXACT structure
        IPXactConverters.ComponentConverter<IGenerationInfo> rootConverter = new IPXactConverters.ComponentConverter<IGenerationInfo>();

        rootConverter.setComponent(getComponent());
        // Only the first generation info is converted into the component; the other entries
        // contribute only their generated files.
        ComponentType componentType = rootConverter.getValue(egis.get(0));

        // Files from all entries are concatenated in list order, and the capacity does not cap the
        // count, since the list grows as needed.
        ArrayList<IModuleGenerateFileSets2.IEntityFileInfo> efis = new ArrayList<IModuleGenerateFileSets2.IEntityFileInfo>(150); // Mostly finds an appropriate size of the file lists
        for (IGenerationInfo egi : egis) {
            efis.addAll(egi.getGeneratedFileInfos());
        }

        // Assumes the converted component has at least one file set; otherwise get(0) throws
        // IndexOutOfBoundsException.
        FileSetType fst = componentType.getFileSets().get(0);
        CollectionConversions.ListMapper<IModuleGenerateFileSets2.IEntityFileInfo, IPXactFile> listMap = new CollectionConversions.ListMapper<IModuleGenerateFileSets2.IEntityFileInfo, IPXactFile>
                (new IPXactConverters.IPXactFileConverter(), new IModuleGenerateFileSets2.IEntityFileInfo.PathComparator(), CollectionConversions.ListMapper.Options.CACHE, CollectionConversions.ListMapper.Options.NO_DUPLICATE_ENTRY);
        // Clearing first means the mapped files replace any files already in the set rather than
        // being appended after them.
        fst.getFile().clear();
        fst.getFile().addAll(listMap.getValue(efis));
        
        JAXBElement<ComponentType> component = ipXfactory.createComponent(componentType);
        
        try {
            qContext.createMarshaller().marshal(component, writer);
        } catch (JAXBException e) {
            e.printStackTrace();
            // A marshalling failure is printed and rethrown unchecked, so callers never receive a
            // partial report.
            throw new IllegalStateException(e);
        }

        return writer.toString();
    }
}
