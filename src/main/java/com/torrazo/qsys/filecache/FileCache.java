/*
 * Describes the XML layout of a file cache for JAXB, which reads and writes it through field
 * access. The root element holds file sets, simulation script entries and miscellaneous file
 * entries. Each FileSet is identified by its type string alone, so the filesets set holds at most
 * one set per type, and addFileset swaps in the newer one. VersionCode pairs a version with a
 * name, and both nested types store versions as text through VersionXMLAdapter. Equality and hash
 * codes cover all three collections.
 */
package com.torrazo.qsys.filecache;

import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopc.generator.systemview.FileCode;
import com.google.common.base.Objects;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Marshallable class to save/load a file cache file.
 */
@XmlRootElement(name = "fileTree")
@XmlAccessorType(XmlAccessType.FIELD)
public class FileCache
{
    /**
     * Each file set becomes a repeated fileset element directly under the root, with no wrapper
     * element around them.
     */
    @XmlElement(name = "fileset")
    protected final Set< FileSet > filesets = Sets.newHashSet();
    @XmlElementWrapper(name = "simscripts")
    @XmlElement(name = "fileInfo")
    protected final Set< FileCode > simScriptSet = Sets.newHashSet();
    @XmlElementWrapper(name = "miscFiles")
    @XmlElement(name = "fileInfo")
    protected final Set< FileCode > miscFiles = Sets.newHashSet();

    /**
     * JAXB builds the root object through this no-argument constructor before filling the fields;
     * it is not public, so code outside the package cannot create an empty cache this way.
     */
    FileCache()
    {
    }

    /**
     * Returns the live set rather than a copy, so additions and removals by callers change what is
     * later marshalled; the same holds for the other two getters.
     */
    public Set< FileCode> getSimScriptSet()
    {
        return simScriptSet;
    }

    public Set< FileCode> getMiscFiles()
    {
        return miscFiles;
    }

    public Set< FileSet > getFileSets()
    {
        return filesets;
    }
    
    /**
     * Replaces any file set of the same type. FileSet equality looks only at type, so HashSet.add
     * alone would keep the old instance and drop fs; removing first makes fs win. Example: with a
     * set of type x already present, adding a new type x set still leaves one element, the new
     * one.
     */
    public void addFileset(FileSet fs)
    {
        filesets.remove(fs);
        filesets.add(fs);
    }
    
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof FileCache) || null == obj)
        {
            return false;
        }
        FileCache objC = (FileCache) obj;
        return Objects.equal(objC.filesets, filesets) &&
                Objects.equal(objC.simScriptSet, simScriptSet) &&
                Objects.equal(objC.miscFiles, miscFiles);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(filesets, simScriptSet, miscFiles);
    }

    /**
     * Pairs a version with the name held in ecName; equality and hash use both, so the classes set
     * in FileSet keeps one entry per distinct pair.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    protected static class VersionCode
    {
        @XmlJavaTypeAdapter(VersionXMLAdapter.class)
        private IVersion version;
        private String ecName;

        VersionCode()
        {
        }
        
        VersionCode(IVersion version, String ecName)
        {
            this.version = version;
            this.ecName = ecName;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof VersionCode) || null == obj)
            {
                return false;
            }
            VersionCode objC = (VersionCode) obj;
            return Objects.equal(objC.ecName, ecName) &&
            Objects.equal(objC.version, version);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(ecName,version);
        }
    }

    /**
     * Groups a generator version, class versions, files and reports under a type. equals and
     * hashCode use type alone, so two sets with the same type but different contents count as
     * duplicates in the enclosing HashSet.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    protected static class FileSet {
        protected String type;
        @XmlJavaTypeAdapter(VersionXMLAdapter.class)
        protected IVersion generatorVersion;
        @XmlElementWrapper(name = "classes")
        @XmlElement(name = "versionInfo")
        protected final Set< VersionCode > classVersion = Sets.newHashSet();
        @XmlElementWrapper(name = "files")
        @XmlElement(name = "fileInfo")
        protected final Set< FileCode > file = Sets.newHashSet();
        @XmlElementWrapper(name = "reports")
        @XmlElement(name = "fileInfo")
        protected final Set< FileCode > report = Sets.newHashSet();

        FileSet() { }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof FileSet) || null == obj)
            {
                return false;
            }
            FileSet objC = (FileSet) obj;
            return Objects.equal(objC.type, type);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(type);
        }
    }

}
