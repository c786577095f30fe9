package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.cmsis.CmsisMsgs;
import com.torrazo.sopc.generator.interfaces.IElusiveReport;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcmodel.extensions.ICmsisInfo;
import com.torrazo.sopcmodel.util.MessageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.Namespace;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * <P>Merge the CMSIS SVD peripheral descriptions of all connection points in
 * the system that carry an ICmsisInfo capability into a single register map
 * report.
 * </P>
 * 
 */
public class DeploymentReportRegMap extends DeploymentReportBase implements
		IGenerationReport, IElusiveReport {

	/**
	 * The cached info from each of the modules in the system
	 */
	List<Pair<String, ICmsisInfo>> cmsisInfos = null;


	/**
	 * Combine all CMSIS peripherals into a single xml file.
	 */
	@Override
	public String getReport(	List<IGenerationInfo> egis,
								List<IMessage> messages,
								IMessageLogger logger) {

		// Failures are logged rather than thrown, and the report is still marked as written.
		try {
			writeCmsisPeriphsReport();
		} catch (IOException e) {
			MessageUtils.errorF( logger,
							this,
							EMessageID.GenerationRelated,
							CmsisMsgs.CMSIS_PERIPHS_FILE_ERROR,
							e.getMessage());
		} catch (XMLStreamException e) {
			MessageUtils.errorF( logger,
							this,
							EMessageID.GenerationRelated,
							CmsisMsgs.CMSIS_PERIPHS_XML_ERROR,
							e.getMessage());
		}

		// Mark this report as written, since the file was written directly
		this.setReportWritten(true);

		// The content goes straight to the output file, so no text is returned.
		return "";
	}

	/**
	 * Copy the peripheral elements from each supplied cmsis source file into
	 * a single output file, prefixing each peripheral name with the path of
	 * its connection point.
	 * 
	 * @throws XMLStreamException typically format related
	 * @throws IOException related to bad input or output for any files
	 */
	private void writeCmsisPeriphsReport() throws XMLStreamException, IOException {

		XMLOutputFactory outputFactory
			= XMLOutputFactory.newInstance();
		XMLEventFactory eventFactory = XMLEventFactory.newInstance();
		
		// The output directory is created before the output file is opened.
		File outputDir = new File(getOutputDirectory());
		if(!outputDir.isDirectory()) {
			outputDir.mkdirs();
		}
		
		try (FileOutputStream oStream = new FileOutputStream(getOutputFile())) {
			XMLEventWriter mergeWriter
				= outputFactory.createXMLEventWriter(oStream);
			// Headings are written lazily, at the first copied event. If no source yields a
			// peripheral, the file is left empty and no footer is written.
			boolean needHeadings = true;
		
			// cmsisInfos is null until setComponent has run.
			for( Pair<String, ICmsisInfo> pair : cmsisInfos ) {
			
				String cpPath = pair.getKey();
				ICmsisInfo cmsisExtension = pair.getValue();
			
				File cmsisFile = cmsisExtension.getCmsisSrcFile();
				Map<String, String> cmsisVars = cmsisExtension.getCmsisVars();

				XMLInputFactory inputFactory = XMLInputFactory.newInstance();
				// External entities in the source SVD files are not resolved.
				inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				FileInputStream inStream = new FileInputStream(cmsisFile);
				try {
					XMLEventReader svdReader
						= inputFactory.createXMLEventReader(inStream);
					// Element names from the root, joined with '.', for example
					// "device.peripherals.peripheral.name".
					Deque<String> depth = new LinkedList<String>();
					boolean inPeripherals = false;
			
					while (svdReader.hasNext()) {
				
						XMLEvent event = svdReader.nextEvent();
				
						if (event.isStartElement()) {
							StartElement start = (StartElement)event;
							depth.add(start.getName().toString());
							if(!inPeripherals 
								&& StringUtils.join(depth, '.').equals("device.peripherals.peripheral")) {
								inPeripherals = true;
							}
						} else  if (event.isEndElement()) {
							depth.removeLast();
							// Leaving a peripheral keeps the flag set, so whitespace between
							// peripherals is copied. Leaving "peripherals" clears it, so the
							// closing </peripherals> of each source is not copied.
							if(inPeripherals && depth.size() < 2) {
								inPeripherals = false;
							}
						} else if (event.isCharacters()) {
							String dotSepPath = StringUtils.join(depth, '.');
							if(dotSepPath.equals("device.peripherals.peripheral.name")) {
								Characters chars = (Characters) event;
								String name = chars.getData().trim();
								// The CMSIS peripheral names are not guaranteed to be
								// unique. So prefix the name with the SOPC path
								String cpPathName = cpPath.replace('.', '_');
								String newName  = cpPathName + '_' + name;
								event = eventFactory.createCharacters(newName.trim());
							} else {
								Characters charEvent = event.asCharacters();
								String charContents = charEvent.getData();
								// Substitute the component's CMSIS variables
								charContents = StrSubstitutor.replace(charContents,cmsisVars);
								if(!charContents.equals(charEvent.getData())) {
									event = eventFactory.createCharacters(charContents);
								}
							}
						}
				
						// Comments are dropped from the merged output
						if(inPeripherals) {
							if(event.getEventType() != XMLStreamConstants.COMMENT ) {
								if(needHeadings) {
									writeHeadings(mergeWriter, eventFactory);
									needHeadings = false;
								}
								mergeWriter.add(event);
							}
						}
					}
					svdReader.close();
				} finally {
					try {
						inStream.close();
					} catch (IOException e) {
						// nothing to do if closing the input fails
					}
				}
			}
		
			// The footer closes the "peripherals" and "device" elements opened by the headings. It
			// is written only if the headings were written.
			if(!needHeadings) {
				writeFooter(mergeWriter, eventFactory);
			}
		
			mergeWriter.flush();
			mergeWriter.close();
		
		
			oStream.flush();
		}
	}

	
	private void writeHeadings( XMLEventWriter writer, XMLEventFactory eventFactory ) throws XMLStreamException {
		
		writer.add(eventFactory.createStartDocument("UTF-8", "1.0"));
		writer.add(eventFactory.createCharacters("\n"));
		Namespace xs
			= eventFactory.createNamespace("xs", "http://www.w3.org/2001/XMLSchema-instance");
		
		List<Attribute> attributes = new ArrayList<Attribute>();
		attributes.add(eventFactory.createAttribute("", "", "schemaVersion", "1.0"));
		attributes.add(eventFactory.createAttribute(xs.getPrefix(), xs.getNamespaceURI(), "noNamespaceSchemaLocation", "CMSIS-SVD_Schema_1_0.xsd"));
		writer.add(eventFactory.createStartElement("", "", "device", attributes.iterator() , Arrays.asList(xs).iterator()));
		writer.add(eventFactory.createCharacters("\n"));
		
		writer.add(eventFactory.createStartElement("", "", "name"));
		// The merged device is named after the component.
		writer.add(eventFactory.createCharacters(getComponent().getName()));
		writer.add(eventFactory.createEndElement("", "", "name"));
		writer.add(eventFactory.createCharacters("\n"));
		
		writer.add(eventFactory.createStartElement("", "", "peripherals"));
		writer.add(eventFactory.createCharacters("\n"));
		
	}

	private void writeFooter( XMLEventWriter writer, XMLEventFactory eventFactory ) throws XMLStreamException {
		
		writer.add(eventFactory.createEndElement("", "", "peripherals"));
		writer.add(eventFactory.createCharacters("\n"));
		writer.add(eventFactory.createEndElement("", "", "device"));
	}

	
	@Override
	public void setComponent(IModule component) {
		super.setComponent(component);
		
		// CMSIS infos are gathered once here, so changes to the component after this call are not
		// seen.
		List<Pair<String, IModule>> allModules = gatherAllModulesInHierarchy(component);
		this.cmsisInfos = gatherAllCmsisInfos(allModules);

	}

	/**
	 * Report whether the system has anything to put in this report.
	 * @return false if no connection point carries CMSIS info
	 */
	@Override
	public boolean somethingToReport() {
		return !cmsisInfos.isEmpty();
	}
	

	
	  /**
	   * Walk through a module and all of its child modules, and return a list of CMSIS connection points
	   * 
	   * @param allModules the parent module, and all its child modules, in linear form
	   * @return a list where each element contains the full sopc path to a CMSIS
	   * connection point, and the corresponding component capability
	   */
	  private static List<Pair<String, ICmsisInfo>> gatherAllCmsisInfos(List<Pair<String, IModule>> allModules) {

		  List<Pair<String, ICmsisInfo>> result = new ArrayList<Pair<String, ICmsisInfo>>();

		  for(Pair<String, IModule> modulePathPair : allModules) {

			  String modulePath = modulePathPair.getKey();
			  IModule module = modulePathPair.getValue();

			  for(IConnectionPoint cp : module.getConnectionPoints()) {

				  ICmsisInfo cmsisExtension = cp.getExtension(ICmsisInfo.class);

				  if( cmsisExtension == null )
					  continue;
				  
				  File cmsisFile = cmsisExtension.getCmsisSrcFile();
				  // Connection points whose extension has no source file are skipped.
				  if( cmsisFile == null )
					  continue;
				  
				  // For example, module path "sys.cpu" and point "slave" give "sys.cpu.slave".
				  String cpPath = modulePath + '.' + cp.getName();
				  result.add(new ImmutablePair<String, ICmsisInfo>(cpPath, cmsisExtension));

			  }

		  }
		  return result;
	  }
	  
	  
	
}
