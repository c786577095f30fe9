package com.torrazo.sopc.generator.cmsis;

import com.torrazo.utilities.AltString;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Copies the master SVD to the output and inserts the peripheral elements of every added slave SVD
 * just before the master's closing peripherals tag. Comments are dropped from the output.
 */
public class StAxCmsisMerger {
	private CmsisMasterDescriptor			masterDescriptor;
	private List<CmsisSlaveDescriptor>		slaveInfos;

	// Element path in the merged XML output, used to build the dot separated path
	private Deque<String>					depth;
	private XMLInputFactory					inputFactory;
	// For output
	private XMLOutputFactory				outputFactory;
	private XMLEventFactory					eventFactory;

	public StAxCmsisMerger(CmsisMasterDescriptor masterDescriptor) {
		super();
		this.masterDescriptor = masterDescriptor;
		slaveInfos = new ArrayList<>();
		depth = new LinkedList<>();
	}

	public String getDotSeparatedPath() {
		return CmsisSvdUtils.formatList(depth);
	}

	public void addSlave(CmsisSlaveDescriptor slaveInfo) {
		slaveInfos.add(slaveInfo);
	}

	public void writeMergedSvd(OutputStream oStream, String deviceName) throws FileNotFoundException, XMLStreamException, FactoryConfigurationError {
		FileInputStream masterStream = new FileInputStream(masterDescriptor.getSvdFile());

		try {
			// Initialise Stax factories
			inputFactory = XMLInputFactory.newInstance();
			// Slave readers are created from this same factory, so they also do not resolve
			// external entities.
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			outputFactory = XMLOutputFactory.newInstance();
			eventFactory = XMLEventFactory.newInstance();

			XMLEventReader masterReader = inputFactory.createXMLEventReader(masterStream);

			// Initialise writer to start with master SVD
			XMLEventWriter mergeWriter = outputFactory.createXMLEventWriter(oStream);

			while (masterReader.hasNext()) {
				XMLEvent event = masterReader.nextEvent();
				if (event.isStartElement()) {
					StartElement start = (StartElement) event;
					depth.addLast(start.getName().toString());
				} else if (event.isEndElement()) {
					// This is the point at which we want to add the Peripherals from the slaves, inside the peripherals block.
					if (getDotSeparatedPath().equalsIgnoreCase("device.peripherals")) {
						// Write all peripherals from the subordinate SVDs
						writeSlaveSvds(mergeWriter);
					}
					depth.removeLast();
				} else if (event.isCharacters()) {
					// The device name is replaced by the requested one
					if (getDotSeparatedPath().equalsIgnoreCase("device.name")) {
						// Every text event under device.name is replaced, whatever the master
						// holds there.
						event = eventFactory.createCharacters(deviceName);
					} else {
						Characters charEvent = event.asCharacters();
						String charContents = charEvent.getData();

						// Replacement of Variables
						charContents = StrSubstitutor.replace(charContents, masterDescriptor.getCmsisVars());
						// Now create new XML event
						event = eventFactory.createCharacters(charContents);
					}
				}

				if (event.getEventType() != XMLStreamConstants.COMMENT) {
					// Add this event to the merged SVD
					mergeWriter.add(event);
				}
			}

			// Close the input reader
			masterReader.close();

			mergeWriter.flush();
			mergeWriter.close();
		} finally {
			try {
				masterStream.close();
			} catch (IOException nothing) {
			}
		}
	}

	/**
	 * Uses the inputFactory and eventFactory set up in writeMergedSvd, so it must only run from
	 * there. Slaves are written in the order they were added.
	 */
	private void writeSlaveSvds(XMLEventWriter mergeWriter) throws FileNotFoundException, XMLStreamException {
		// Now for each slave SVD
		for (CmsisSlaveDescriptor slaveEntry : slaveInfos) {
			FileInputStream slaveStream = new FileInputStream(slaveEntry.getSlaveFile());
			try {
				XMLEventReader slaveReader = inputFactory.createXMLEventReader(slaveStream);

				// For each of these we need a new stack/depth (and a boolean on whether
				// we're inside a peripheral)
				Deque<String> slaveDepth = new LinkedList<String>();
				// Set from the start of each device.peripherals.peripheral element to its end. The
				// slave's device and peripherals wrappers, and anything outside a peripheral, are
				// never copied.
				boolean mergeToWriter = false;
				BigInteger slaveBaseAddress = slaveEntry.getBaseAddress();
				// For example, instance "uart0" and cp "s0" give "uart0_s0", so peripheral "UART"
				// becomes "UART_uart0_s0".
				String nameSuffix = slaveEntry.getInstanceName() + '_' + slaveEntry.getCpName();

				while (slaveReader.hasNext()) {
					XMLEvent event = slaveReader.nextEvent();
					if (event.isStartElement()) {
						StartElement start = (StartElement) event;
						String elementString = start.getName().toString();

						slaveDepth.addLast(elementString);

						// Write out any event that is within a peripheral structure (but do not add peripherals tags etc.)
						if (CmsisSvdUtils.formatList(slaveDepth).equalsIgnoreCase("device.peripherals.peripheral")) {
							mergeToWriter = true;
						}
						if (mergeToWriter) {
							// While copying, the master depth (device.peripherals) is extended
							// with slave element names, so the path checks below see
							// device.peripherals.peripheral.name and similar paths.
							depth.addLast(elementString);
						}

					} else if (event.isEndElement()) {
						if (mergeToWriter) {
							depth.removeLast();
						}

						// Finishing a peripheral inside a peripherals section (no need for peripherals)
						if (CmsisSvdUtils.formatList(slaveDepth).equalsIgnoreCase("device.peripherals.peripheral")) {
							// mergeToWriter is now false, so the peripheral end tag would be
							// skipped at the bottom of the loop. It is written here instead.
							mergeToWriter = false;
							mergeWriter.add(event);
						}

						slaveDepth.removeLast();
					} else if (event.isCharacters()) {
						String dotSepPath = getDotSeparatedPath();

						// Make the peripheral name unique to this slave instance
						if (dotSepPath.equalsIgnoreCase("device.peripherals.peripheral.name")) {
							Characters chars = (Characters) event;
							String name = chars.getData().trim();
							String newName = name + '_' + nameSuffix;
							event = eventFactory.createCharacters(newName.trim());

						} else if (dotSepPath.equalsIgnoreCase("device.peripherals.peripheral.baseAddress")) {
							Characters chars = (Characters) event;
							String data = chars.getData().trim();
							// The slave SVD's baseAddress is taken as an offset from the slave's
							// base. For example, base 0x40000000 plus 0x100 gives 0x40000100.
							BigInteger base = slaveBaseAddress.add(AltString.stringToBig(data));
							String hexBase = AltString.bigTo0xHexString(base);
							event = eventFactory.createCharacters(hexBase);

						} else {
							Characters charEvent = event.asCharacters();
							String charContents = charEvent.getData();

							// Replacement of Variables
							charContents = StrSubstitutor.replace(charContents, slaveEntry.getCmsisVars());
							// Now create new XML event
							event = eventFactory.createCharacters(charContents);
						}
					}
					if (mergeToWriter && event.getEventType() != XMLStreamConstants.COMMENT) {
						mergeWriter.add(event);
					}
				}

				// Close the input reader
				slaveReader.close();
			} finally {
				try {
					slaveStream.close();
				} catch (IOException nothing) {
				}
			}
		}
		mergeWriter.flush();

	}
}
