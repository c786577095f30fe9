/* Stand-in for the host CAD tool's tree of named sections, assignments, comments and text: only the members the generator calls. */
package com.torrazo.utilities.altNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class AltNode {

    static final int VALUE = 1;
    static final int SECTION = 2;
    static final int COMMENT = 3;
    static final int TEXT = 4;

    private final int kind;
    private final String key;
    private String value;
    private final List<AltNode> children = new ArrayList<AltNode>();

    public AltNode() {
        this(SECTION, null, null);
    }

    public AltNode(String key) {
        this(SECTION, key, null);
    }

    AltNode(int kind, String key, String value) {
        this.kind = kind;
        this.key = key;
        this.value = value;
    }

    public int getKind() {
        return kind;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getValue(String valueKey) {
        return getValue(valueKey, null);
    }

    public String getValue(String valueKey, String defaultValue) {
        AltNode valueNode = findValueNode(valueKey);
        if (valueNode == null || valueNode.value == null) {
            return defaultValue;
        }
        return valueNode.value;
    }

    public void setValue(String valueKey, String newValue) {
        AltNode valueNode = findValueNode(valueKey);
        if (valueNode == null) {
            children.add(new AltNode(VALUE, valueKey, newValue));
        } else {
            valueNode.value = newValue;
        }
    }

    public AltNode[] getChildren() {
        return children.toArray(new AltNode[0]);
    }

    public AltNode[] getChildren(String sectionKey) {
        List<AltNode> result = new ArrayList<AltNode>();
        for (AltNode child : children) {
            if (child.kind == SECTION && equalKeys(child.key, sectionKey)) {
                result.add(child);
            }
        }
        return result.toArray(new AltNode[0]);
    }

    public AltNode getChild(String sectionKey) {
        for (AltNode child : children) {
            if (child.kind == SECTION && equalKeys(child.key, sectionKey)) {
                return child;
            }
        }
        return null;
    }

    public String getXmlContent() {
        StringBuilder result = new StringBuilder();
        for (AltNode child : children) {
            if (child.kind == TEXT && child.value != null) {
                result.append(child.value);
            }
        }
        return result.toString();
    }

    public void addChild(AltNode child) {
        if (child != null) {
            children.add(child);
        }
    }

    public void addChild(AltNode child, int index) {
        if (child != null) {
            children.add(Math.max(0, Math.min(index, children.size())), child);
        }
    }

    private AltNode findValueNode(String valueKey) {
        for (AltNode child : children) {
            if (child.kind == VALUE && equalKeys(child.key, valueKey)) {
                return child;
            }
        }
        return null;
    }

    private static boolean equalKeys(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static class Builder {

        private final AltNode root;
        private final Deque<AltNode> open = new ArrayDeque<AltNode>();

        public Builder(AltNode root) {
            this.root = root;
            open.push(root);
        }

        public AltNode beginSection(String sectionKey) {
            AltNode section = new AltNode(sectionKey);
            getCurrentNode().addChild(section);
            open.push(section);
            return section;
        }

        public void endSection() {
            if (open.size() > 1) {
                open.pop();
            }
        }

        public void addAssignment(String valueKey, Object assignedValue) {
            String text = assignedValue == null ? null : String.valueOf(assignedValue);
            getCurrentNode().addChild(new AltNode(VALUE, valueKey, text));
        }

        public void addXMLText(String text) {
            if (text != null) {
                getCurrentNode().addChild(new AltNode(TEXT, null, text));
            }
        }

        public void addChild(AltNode child) {
            getCurrentNode().addChild(child);
        }

        public AltNode getCurrentNode() {
            return open.peek();
        }

        public AltNode getAltNode() {
            return root;
        }
    }
}
