/*
 * Pulls text values out of an XML stream one at a time, keeping a stack of open element names so
 * each text event can be matched against a dot separated path such as "device.name". The reader
 * and the stack are shared by all calls, so each parse call resumes where the previous one
 * stopped, and matched text is never seen again.
 */
package com.torrazo.sopc.generator.cmsis;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class StAxCmsisReader {
	private XMLEventReader			xmlReader;
	private Deque<String>			depth;
	File filename;

	/**
	 * External entity support is switched off on the factory, so entity references to outside
	 * resources are not loaded while reading.
	 */
	StAxCmsisReader(InputStream inputStream) throws XMLStreamException, FactoryConfigurationError {
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		xmlReader = inputFactory.createXMLEventReader(inputStream);
		depth = new LinkedList<>();
	}
	StAxCmsisReader(InputStream inputStream, File filename) throws XMLStreamException, FactoryConfigurationError {
		this(inputStream);
		this.filename=filename;
	}
	public String getDotSeparatedPath() {
		return CmsisSvdUtils.formatList(depth);
	}

	/**
	 * Returns the trimmed text of the first characters event whose path equals dotPath, ignoring
	 * case, or of any characters event when dotPath is null. Whitespace between elements also
	 * arrives as characters, so a null path can yield an empty string. Returns null once the
	 * stream ends without a match.
	 */
	public String parseOne(String dotPath) throws XMLStreamException {
		String returnData = null;

		while (xmlReader.hasNext()) {
			XMLEvent event = xmlReader.nextEvent();
			if (event.isStartElement()) {
				StartElement start = (StartElement) event;
				String elementName = start.getName().toString();
				depth.addLast(elementName);

			} else if (event.isEndElement()) {
				depth.removeLast();

			} else if (event.isCharacters()) {
				if (dotPath == null || getDotSeparatedPath().equalsIgnoreCase(dotPath)) {
					Characters chars = (Characters) event;
					returnData = chars.getData().trim();
					break;
				}
			}
		}
		return returnData;
	}

	public String parseNextCharacters() throws XMLStreamException {
		return parseOne(null);
	}

	/**
	 * Collects every match in document order and drains the stream, so any later parse call
	 * returns null.
	 */
	public List<String> parseAll(String dotPath) throws XMLStreamException {
		List<String> result = new ArrayList<>();
		String parseOneResult = parseOne(dotPath);
		while (parseOneResult != null) {
			result.add(parseOneResult);
			parseOneResult = parseOne(dotPath);
		}
		return result;
	}

	public void closeStream() throws XMLStreamException {
		xmlReader.close();
	}

}
