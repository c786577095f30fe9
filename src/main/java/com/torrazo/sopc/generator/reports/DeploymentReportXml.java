/*
 * Builds an XML deployment report rooted at "deploy", holding optional date and output-directory
 * assignments, a "perimeter" section that describes the component's parameters and interfaces, and
 * one "entity" section per generation info. Each entity section records identity (element class
 * name and version, plus path and keys for EntityGenerationInfo), parameter values, four file
 * lists, instantiators, and the messages gathered from the info and its instantiation tree. The
 * public static helpers let other code build entity or perimeter sections and hash files. MD5
 * hashing of file contents happens only when a caller asks for it, and getReport never does. Every
 * section goes through one AltNode.Builder, so each beginSection must be matched by an endSection.
 */
package com.torrazo.sopc.generator.reports;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IConnectionPointUniqueRoles;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.ITerminatedPorts;
import com.torrazo.entityinterfaces.parameterext.IParameterHDLPresence;
import com.torrazo.sopc.generator.Base32Encoder;
import com.torrazo.sopc.generator.DeploymentReportBase;
import com.torrazo.sopc.generator.EntityGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationInfo;
import com.torrazo.sopc.generator.interfaces.IGenerationReport;
import com.torrazo.sopcmodel.util.Version;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;
import com.torrazo.utilities.Utilities;
import com.torrazo.utilities.altNode.AltNode;
import com.torrazo.utilities.altNode.AltNodeXML;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class DeploymentReportXml extends DeploymentReportBase implements IGenerationReport
{

    /**
     * Written in place of a digest whenever base32MD5 returns null for a path's contents.
     */
    public static String MISSING_FILE_HASH = "missing file";

    public static final int HASH_CHAR_LEN = 20;

    @Override
    public String getReport(List<IGenerationInfo> egis, List<IMessage> messages, IMessageLogger logger)
    {
	{
	    // The builder appends sections under root, and root is what gets serialized at the end.
	    final AltNode root = new AltNode("deploy");
	    final AltNode.Builder builder = new AltNode.Builder(root);

	    final String date = getDate();
	    final String outputDirectory = getOutputDirectory();
	    final IModule component = getComponent();

	    // A null date or output directory is left out rather than written as an empty assignment.
	    if (date != null)
		builder.addAssignment("date", date);
	    if (outputDirectory != null)
		builder.addAssignment("outputDirectory", outputDirectory);
	    if (component != null)
		addModulePerimeter("perimeter", builder, component);

	    for (IGenerationInfo egi : egis)
	    {
		// false turns off hashing, so the deployment report never reads the listed files.
		final AltNode egiA = getEntityGenerationInfoSection(egi, false);
		builder.addChild(egiA);
	    }

	    return AltNodeXML.toXmlString(root);
	}

    }

    public static AltNode getEntityGenerationInfoSection(IGenerationInfo egi, boolean calculateMd5s)
    {
	String parameterizationKey, instancePathKey, ecName;
	String ecVersion;
	String kind;

	final AltNode result = new AltNode("entity");
	final AltNode.Builder b = new AltNode.Builder(result);
	{
	    final IElementClass<?> ec = egi.getElementClass();

	    // Without an element class, both kind and version are written as empty strings.
	    ecName = "";
	    ecVersion = "";
	    if (ec != null)
	    {
		ecName = ec.getName();
		ecVersion = Version.toString(ec.getVersion());
	    }

	    // Only EntityGenerationInfo exposes a path and keys; for other infos these three
	    // assignments are left out, and null keys pass through Utilities.nonNull before they are
	    // written.
	    if (egi instanceof EntityGenerationInfo)
	    {
		EntityGenerationInfo egiCasted = (EntityGenerationInfo) egi;
		parameterizationKey = egiCasted.getCachedParameterizationKey();
		parameterizationKey = Utilities.nonNull(parameterizationKey);
		instancePathKey = egiCasted.getInstancePathKey();
		instancePathKey = Utilities.nonNull(instancePathKey);
		b.addAssignment("path", egiCasted.getPath());
		b.addAssignment("parameterizationKey", parameterizationKey);
		b.addAssignment("instancePathKey", instancePathKey);
		kind = ecName;
	    }
	    else
	    {
		kind = ecName;
	    }

	    b.addAssignment("kind", kind);
	    b.addAssignment("version", ecVersion);
	    b.addAssignment("name", egi.getName());
	}

	{
	    // One "parameter" section per entry, in the map's iteration order.
	    final Map<String, String> values = egi.getParameterValues();
	    for (Map.Entry<String, String> e : values.entrySet())
	    {
		final String name = e.getKey();
		final String value = e.getValue();
		b.beginSection("parameter");
		{
		    b.addAssignment("name", name);
		    b.addAssignment("value", value);
		}
		b.endSection();
	    }
	}
	{
	    // The opposite flag pairs split the files into the "generatedFiles" and
	    // "childGeneratedFiles" sections; the source files below are split the same way.
	    final List<IModuleGenerateFileSets2.IEntityFileInfo> weGenerateFiles = egi.getGeneratedFiles(true,
		    false);
	    final List<IModuleGenerateFileSets2.IEntityFileInfo> theyGenerateFiles = egi.getGeneratedFiles(false,
		    true);
	    addFileList("generatedFiles", b, weGenerateFiles, calculateMd5s);
	    addFileList("childGeneratedFiles", b, theyGenerateFiles, calculateMd5s);
	}
	{
	    final List<IModuleGenerateFileSets2.IEntityFileInfo> weSourceFiles = egi.getSourceFiles(true, false);
	    final List<IModuleGenerateFileSets2.IEntityFileInfo> theySourceFiles = egi.getSourceFiles(false, true);
	    addFileList("sourceFiles", b, weSourceFiles, calculateMd5s);
	    addFileList("childSourceFiles", b, theySourceFiles, calculateMd5s);
	}
	{
	    // Each instantiator's list is joined with commas, e.g. ["a","b"] becomes as="a,b".
	    final Map<IGenerationInfo, List<String>> instantiators = egi.getInstantiators();
	    for (Map.Entry<IGenerationInfo, List<String>> e : instantiators.entrySet())
	    {
		final IGenerationInfo instantiator = e.getKey();
		final List<String> asList = e.getValue();

		b.beginSection("instantiator");
		{
		    b.addAssignment("instantiator", instantiator.getName());
		    b.addAssignment("as", AltString.join(asList, ","));
		}
		b.endSection();
	    }
	}

	{
	    b.beginSection("messages");
	    // With null, the ancestor stack is created only once an info turns out to have
	    // instantiations.
	    addEgiMessages(egi, b, null);
	    b.endSection();
	}

	return result;
    }

    /**
     * Walks getInstantiations depth-first. been holds the current chain of ancestors, pushed
     * before the children and popped after, so a child already on that chain is skipped and cycles
     * end. A child reached along two different chains is visited, and its messages written, once
     * for each chain.
     */
    private static void addEgiMessages(IGenerationInfo egi, final AltNode.Builder b,
	    Stack<IGenerationInfo> been)
    {
	List<IMessage> messages = egi.getMessages();
	for (IMessage m : messages)
	{
	    addMessage(b, m);
	}

	Set<IGenerationInfo> children = egi.getInstantiations().keySet();
	if (children.size() > 0)
	{
	    if(been == null)
		been = new Stack<IGenerationInfo>();
	    been.push(egi);
	    for (IGenerationInfo egiChild : children)
	    {
		// avoid recursion since entities can instantiate each other
		if(!been.contains(egiChild))
		    addEgiMessages(egiChild, b, been);
	    }
	    been.pop();
	}
    }

    private static void addMessage(final AltNode.Builder b, IMessage m)
    {
	b.beginSection("message");

	EMessageLevel level = m.getLevel();
	// A message with no level is reported as Warning.
	if (level == null)
	    level = EMessageLevel.Warning;
	String levelS = level.name();
	b.addAssignment("level", levelS);

	// The message "culprit" is the notion of an entity that is assign blame
	String culprit = m.getObjectName();
	// A blank culprit is left out entirely.
	if (AltString.aintBlank(culprit))
	    b.addAssignment("culprit", culprit);

	// the message "description" is what a helpful message for the board
	String problemDescription = m.getProblemDescription();
	// The description becomes the text content of the message node rather than an assignment.
	b.addXMLText(problemDescription);

	b.endSection();
    }

    private static void addFileList(String sectionName, AltNode.Builder b,
            List<IModuleGenerateFileSets2.IEntityFileInfo> gfis, boolean calculateMd5)
    {
        // The section is written even for an empty list, so it always appears, possibly with no
        // files.
        b.beginSection(sectionName);
        for (IModuleGenerateFileSets2.IEntityFileInfo gfi : gfis)
        {
            final String path = gfi.getPath();
            b.beginSection("file");
            {
                b.addAssignment("path", path);

                FileType type = gfi.getType();
                if (type != null)
                {
                    final String name = type.name();
                    b.addAssignment("type", name);
                }
                
                IModuleGenerateFileSets2.IFileAttributes attrs = gfi.getAttributes();
                if (attrs != null)
                {
                    b.addAssignment("attributes", attrs.toReportString());
                }
                
                if (calculateMd5)
                {
                    // This is the expensive part
                    addMd5Hash(b, path);
                }
            }
            b.endSection();
        }
        b.endSection();
    }

    private static void addMd5Hash(final AltNode.Builder b, final String path)
    {
	final String md5 = getHash(path);
	b.addAssignment("hash", md5);
    }

    public static String getHash(final String path)
    {
	final String contents = AltFile.readFile(path);
	String md5 = Base32Encoder.base32MD5(contents);
	if (md5 == null)
	{
	    md5 = MISSING_FILE_HASH;
	}

	return md5;
    }

    public static void addModulePerimeter(final String sectionName,
	    final AltNode.Builder b, IModule module)
    {
	// Writes parameters first, then one "interface" per connection point with its properties,
	// ports and terminated ports.
	b.beginSection(sectionName);
	{
	    Collection<IParameterDescriptor> parameterDescriptors = module
		    .getParameterDescriptors();
	    for (IParameterDescriptor pd : parameterDescriptors)
	    {
		b.beginSection("parameter");
		{
		    b.addAssignment("name", pd.getName());
		    b.addAssignment("type", pd.getType().getSimpleName());
		    b.addAssignment("defaultValue", pd.getDefaultValueString());
		    // Without the HDL-presence extension, a parameter is reported as not on the HDL but
		    // affecting it.
		    boolean onHdl = false;
		    boolean affectsHdl = true;
		    if (pd.hasExtension(IParameterHDLPresence.class))
		    {
			IParameterHDLPresence presenceExt = pd
				.getExtension(IParameterHDLPresence.class);
			onHdl = presenceExt.isExistsOnChildHdl();
			affectsHdl = presenceExt.isAffectsGeneratedFiles();
		    }
		    b.addAssignment("onHdl", onHdl);
		    b.addAssignment("affectsHdl", affectsHdl);
		}
		b.endSection();
	    }

	    List<IConnectionPoint> connectionPoints = module.getConnectionPoints();
	    for (IConnectionPoint cp : connectionPoints)
	    {
		b.beginSection("interface");
		{
		    b.addAssignment("name", cp.getName());
		    b.addAssignment("kind", cp.getType());
		    b.addAssignment("start", cp.isStart());

		    for (IParameterDescriptor pd : cp.getParameterDescriptors())
		    {
			final String name = pd.getName();
			// Each property value is read from the connection point under the descriptor's name.
			final String value = cp.getValueString(name);
			b.beginSection("property");
			{
			    b.addAssignment("name", name);
			    b.addAssignment("value", value);
			}
			b.endSection();
		    }

		    for (IPort po : cp.getPorts())
		    {
			addPortSection(b, cp, po);
		    }

		    ITerminatedPorts itp = cp
			    .getExtension(ITerminatedPorts.class);
		    if (itp != null)
		    {
			Map<IPort, BigInteger> terminatedValues = itp.getTerminatedValues();
			// Terminated ports are added as extra port sections after the regular ones, with a
			// null connection point so their role is the port's own. Output ports get an empty
			// termination; other ports get the value in decimal, e.g. 5 becomes "5".
			for (Map.Entry<IPort, BigInteger> e : terminatedValues.entrySet())
			{
			    IPort po = e.getKey();
			    BigInteger v = e.getValue();

			    // v = non-null
			    String terminationString = v.toString();
			    if (po.getDirection() == IPort.Direction.Output)
				terminationString = "";

			    AltNode portNode = addPortSection(b, null, po);
			    // The node comes back from addPortSection after its section is closed, so setting
			    // the value still lands on that port.
			    portNode.setValue("termination", terminationString);
			}

		    }
		}
		b.endSection();
	    }
	}
	b.endSection();
    }

    private static AltNode addPortSection(AltNode.Builder b, IConnectionPoint cp, IPort po)
    {
	// beginSection returns the new node, which is handed back so callers can add values after the
	// section is closed.
	final AltNode result = b.beginSection("port");
	{
	    b.addAssignment("name", po.getName());
	    // The direction is lowercased, e.g. Output is written as "output".
	    b.addAssignment("direction", po.getDirection().name().toLowerCase());
	    b.addAssignment("role", getRole(cp, po));
	    b.addAssignment("width", po.getWidth());
	}
	b.endSection();
	return result;
    }

    /**
     * Returns the IConnectionPointUniqueRoles.getUniqueRoleForPorts() role for
     * the given port po on connection point cp, if any. If cp is null, the
     * extension is not present, or the port has no role in the map, then
     * po.getRole() is returned.
     */
    private static String getRole(IConnectionPoint cp, IPort po)
    {
	String result = po.getRole();
	if (cp != null)
	{
	    IConnectionPointUniqueRoles cpur = cp
		    .getExtension(IConnectionPointUniqueRoles.class);
	    if (cpur != null)
	    {
		String urfp = cpur.getUniqueRoleForPorts().get(po);
		if (urfp != null)
		{
		    result = urfp;
		}
	    }

	}
	return result;
    }
}
