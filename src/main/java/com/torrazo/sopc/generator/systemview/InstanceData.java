/*
 * Holds per-instance data for a module in the generated system tree. It records a name that is
 * either fixed from the fileset or assigned later as unique, a parameter string and values from a
 * ParameterDetective, the incident connections, and a path; JAXB writes only the annotated
 * members. InstanceDataBuilder must get setParent before build so that each built instance
 * receives the connections touching its module. getHashValue turns the parameter string plus a
 * nonce into a short base32 tag, updateNonce changes that tag, and diff pairs two instances into a
 * ChangedModule.
 */
package com.torrazo.sopc.generator.systemview;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.sopc.generator.FileSetUtils;
import com.torrazo.sopc.generator.GeneratorUtils;
import com.torrazo.sopc.generator.naming.ParameterDetective;
import com.torrazo.sopc.generator.tree.IInstanceDataBuilder;
import com.torrazo.utilities.AltString;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "data")
public class InstanceData extends ElementView<InstanceData, ChangedModule>
implements IDiffableValue<InstanceData, ChangedModule> {
	/**
	 * Not marshalled, since access is NONE and this field has no annotation; it is empty for fixed
	 * instances and otherwise taken from the ParameterDetective.
	 */
	private String parameterString;

	@XmlElement
	private String uniqueName;
	
	@XmlElement
	private String fixedName;

	@XmlElement(name = "nonce")
	protected int nonce;

	private static BaseEncoding encoder32Lower = BaseEncoding.base32()
			.omitPadding().lowerCase();

	/**
	 * murmur3_32 produces 4 bytes, which unpadded base32 writes as 7 lowercase characters: 32 bits
	 * at 5 bits per character, rounded up.
	 */
	private static HashFunction murmur = Hashing.murmur3_32();

	@XmlElementWrapper(name = "incidentConnections")
	@XmlElement(name = "incidentConnection")
	private Set<ConnectionView> incidentConnections = Sets.newHashSet();

	@XmlElement 
	private String path;

	private IModuleGenerateFileSets2.IFileSet2 fileset;
	protected boolean simgen;

	ParameterDetective sherlock;

	public InstanceData(IModule workingModule, IModule parent, 
						Collection<IConnection> connections, IModuleGenerateFileSets3.IGenerationFileSetInfo kind) {
		this(workingModule,kind);
		nonce = 0;
		if (connections!=null) {
			for(IConnection ic : connections) {
				// Each connection is wrapped in a ConnectionView, and the hash set collapses views
				// that compare equal.
				ConnectionView cv = new ConnectionView(ic);
				incidentConnections.add(cv);
			}
		}
	}

	/**
	 * Order matters here: the fileset decides simgen, simgen decides whether a fixed name is
	 * looked up and is passed to the ParameterDetective, and the fixed name decides whether a
	 * parameter string is kept. sherlock is still null at this point, so getParameterDetective
	 * builds a new detective.
	 */
	private InstanceData(IModule workingModule, IModuleGenerateFileSets3.IGenerationFileSetInfo kind) {
		super(workingModule);
		fileset = FileSetUtils.getFileSetWithGenFileSetInfoSupport(workingModule, kind);
		if (fileset != null)
		{
			simgen = fileset.isSimgen();
		}

		if (simgen) {
			fixedName = "";
		} else {
			fixedName = GeneratorUtils.getFixedNameFromModuleOrFilesetWithGenInfo(workingModule, kind);
		}
		sherlock = getParameterDetective( workingModule );
		if (!isFixed()) {
			parameterString = sherlock.getParameterString();
		} else {
			parameterString = "";
		}
		// Parameter values are stored into the inherited parameters field whether or not the
		// instance is fixed.
		parameters=sherlock.getParameterValues();
	}

	protected InstanceData() {  // only for JAXB
		
	}
	
	public boolean isFixed() {
		return AltString.aintBlank(fixedName);
	}
	
	public String getParameterString() {
		return parameterString;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	/**
	 * A fixed name always wins over a name given through setUniqueName; the unique name stays null
	 * until it is set.
	 */
	public String getUniqueName() {
		if (isFixed())
		{
			return fixedName;
		}
		else
		{
			return uniqueName;
		}
	}

	/**
	 * Equality combines the inherited comparison with the connections and both names; nonce, path
	 * and parameterString take no part in it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof InstanceData)) {
			return false;
		}
		InstanceData o2 = (InstanceData) obj;

		return super.equals(obj)
				&& java.util.Objects.equals(incidentConnections, o2.incidentConnections)
				&& java.util.Objects.equals(uniqueName, o2.uniqueName)
				&& java.util.Objects.equals(fixedName, o2.fixedName);
	}

	/**
	 * Returns this so calls can chain; each step changes the hash input, for example parameter
	 * string p hashes as p_1 instead of p_0.
	 */
	public InstanceData updateNonce() {
		nonce++;
		return this;
	}

	public String getHashValue() {
		return hashThisString(getParameterString() + "_" + String.valueOf(nonce));
	}

	private String hashThisString(String s) {
		byte[] hashedParameters = murmur.hashUnencodedChars(s).asBytes();
		return encoder32Lower.encode(hashedParameters);
	}

	/**
	 * Reuses the detective already held, otherwise creates one with the current simgen flag.
	 */
	ParameterDetective getParameterDetective(IModule workingModule) {
		if (sherlock==null) {
			return new ParameterDetective(workingModule, simgen);
		}
		return sherlock;
	}

	public static class InstanceDataBuilder implements IInstanceDataBuilder {

		private IModule parent;
		private Multimap<IModule, IConnection> incidentConnections;
		private final IModuleGenerateFileSets3.IGenerationFileSetInfo kind;

		public InstanceDataBuilder(IModuleGenerateFileSets3.IGenerationFileSetInfo kind) {
			this.kind = kind;
			// Starts empty, so build before setParent gets an empty collection from the multimap,
			// never null.
			incidentConnections = HashMultimap.create();
		}

		/**
		 * Build an InstanceData.
		 * 
		 * if setParent() hasn't been called then the incident connection list will be empty.
		 */
		@Override
		public InstanceData build(IModule node) {
			return new InstanceData(node, parent, incidentConnections.get(node),kind);
		}

		/**
		 * Set the parent module before calling build
		 */
		@Override
		public void setParent(IModule parent) {
			this.parent = parent;
			buildIncidentConnectionTable();
		}

		/**
		 * Replaces the table on each call. Each connection is filed under both its start and end
		 * module, so build(node) sees every connection touching that node. A connection from a
		 * module to itself is stored once, because a HashMultimap keeps no duplicate key-value
		 * pairs. A null parent leaves the table empty.
		 */
		private void buildIncidentConnectionTable() {
			incidentConnections = HashMultimap.create();
			if (parent != null) {
				Collection<IConnection> lc = parent
						.getExtension(IModuleSystem2.class)
						.getConnections();
				for (IConnection c : lc) {
					incidentConnections.put(c.getStart().getModule(), c);
					incidentConnections.put(c.getEnd().getModule(), c);
				}
			}
		}
	}

	@Override
	public ChangedModule diff(InstanceData other) {
		return new ChangedModule(this,other);
	}

	public Set<ConnectionView> getConnections() {
		return incidentConnections;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
