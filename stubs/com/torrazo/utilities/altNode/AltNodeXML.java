/* Stand-in for the host CAD tool's XML reader and writer of AltNode trees: only the members the generator calls. */
package com.torrazo.utilities.altNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.google.common.base.Strings;
import com.google.common.xml.XmlEscapers;

public class AltNodeXML {

    public static String toXmlString(AltNode node) {
        return toXmlString(node, "   ");
    }

    public static String toXmlString(AltNode node, String indent) {
        StringBuilder result = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (node != null) {
            if (node.getKey() == null) {
                for (AltNode child : node.getChildren()) {
                    writeNode(result, child, indent, 0);
                }
            } else {
                writeNode(result, node, indent, 0);
            }
        }
        return result.toString();
    }

    public static AltNode xmlFromFileOrURL(String fileOrUrl) throws IOException {
        if (fileOrUrl == null) {
            throw new IOException("No XML file named");
        }
        InputStream in;
        if (fileOrUrl.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(fileOrUrl).exists()) {
            in = new URL(fileOrUrl).openStream();
        } else {
            in = new FileInputStream(fileOrUrl);
        }
        try (InputStream input = in) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            return fromElement(document.getDocumentElement());
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot read XML from " + fileOrUrl + ": " + e.getMessage(), e);
        }
    }

    private static AltNode fromElement(Element element) {
        AltNode result = new AltNode(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            result.addChild(new AltNode(AltNode.VALUE, attribute.getName(), attribute.getValue()));
        }
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            switch (child.getNodeType()) {
                case Node.ELEMENT_NODE:
                    result.addChild(fromElement((Element) child));
                    break;
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                    String text = child.getNodeValue();
                    if (!text.trim().isEmpty()) {
                        result.addChild(new AltNode(AltNode.TEXT, null, text));
                    }
                    break;
                case Node.COMMENT_NODE:
                    result.addChild(new AltNode(AltNode.COMMENT, null, child.getNodeValue()));
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    private static void writeNode(StringBuilder out, AltNode node, String step, int depth) {
        String indent = step.repeat(depth);
        switch (node.getKind()) {
            case AltNode.COMMENT:
                out.append(indent).append("<!--").append(node.getValue()).append("-->\n");
                return;
            case AltNode.TEXT:
            case AltNode.VALUE:
                out.append(indent).append(escape(node.getValue(), false)).append('\n');
                return;
            default:
                break;
        }
        out.append(indent).append('<').append(node.getKey());
        boolean hasContent = false;
        boolean textOnly = true;
        for (AltNode child : node.getChildren()) {
            if (child.getKind() == AltNode.VALUE && child.getKey() != null) {
                if (child.getValue() != null) {
                    out.append(' ').append(child.getKey()).append("=\"").append(escape(child.getValue(), true)).append('"');
                }
            } else {
                hasContent = true;
                if (child.getKind() == AltNode.SECTION || child.getKind() == AltNode.COMMENT) {
                    textOnly = false;
                }
            }
        }
        if (!hasContent) {
            out.append("/>\n");
            return;
        }
        if (textOnly) {
            out.append('>');
            for (AltNode child : node.getChildren()) {
                if (child.getKind() == AltNode.TEXT || child.getKey() == null) {
                    out.append(escape(child.getValue(), false));
                }
            }
            out.append("</").append(node.getKey()).append(">\n");
            return;
        }
        out.append(">\n");
        for (AltNode child : node.getChildren()) {
            if (child.getKind() != AltNode.VALUE || child.getKey() == null) {
                writeNode(out, child, step, depth + 1);
            }
        }
        out.append(indent).append("</").append(node.getKey()).append(">\n");
    }

    private static String escape(String s, boolean attribute) {
        return (attribute ? XmlEscapers.xmlAttributeEscaper() : XmlEscapers.xmlContentEscaper()).escape(Strings.nullToEmpty(s));
    }
}
