/*
 * Holds one file produced by generation: its path, raw bytes with their length, category, type and
 * kind, plus a write result, attributes and a hash that callers set later. The length is taken
 * whenever contents are set, so it outlives clearContents. checkHash compares the stored hash with
 * one computed from the file now on disk.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.moduleext.EFileKind;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AltString;

public abstract class EntityFileInfo implements IModuleGenerateFileSets2.IEntityFileInfo
{
    private byte[]                  contents;
    /**
     * Byte count of the contents last passed to setContents: 0 for null, and not reset by
     * clearContents.
     */
    int                     length;
    private String                  path;
    private IGenerateCallbacks.FileCategory            category;
    private IModuleGenerateFileSets2.IEntityFileInfo.EWriteResult            writeResult;
    private IModuleGenerateFileSets2.IFileAttributes         attributes;
    /** As computed by {@link Base32Encoder#base32MD5(String)}. */
    private String                  hash;
    private EFileKind               kind;
    private FileType                type;

    public EntityFileInfo(String path, byte[] contents, IGenerateCallbacks.FileCategory category,
            FileType type)
    {
        this.path = path;
        this.category = category;
        this.type = type;
        // Goes through the final setContents, so length is derived the same way as in later
        // updates, even in a subclass.
        setContents(contents);
    }

    public String getHash()
    {
        return hash;
    }

    public void setKind(EFileKind kind)
    {
        this.kind = kind;
    }

    @Override
    public EFileKind getKind()
    {
        return kind;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    @Override
    public void setWriteResult(IModuleGenerateFileSets2.IEntityFileInfo.EWriteResult writeResult)
    {
        this.writeResult = writeResult;
    }

    public IModuleGenerateFileSets2.IEntityFileInfo.EWriteResult getWriteResult()
    {
        return writeResult;
    }

    public IGenerateCallbacks.FileCategory getCategory()
    {
        return category;
    }

    @Override
    public FileType getType()
    {
        return type;
    }

    protected void setType(FileType type)
    {
        this.type = type;
    }

    public void setAttributes(IModuleGenerateFileSets2.IFileAttributes attributes)
    {
        this.attributes = attributes;
    }

    @Override
    public IModuleGenerateFileSets2.IFileAttributes getAttributes()
    {
        return attributes;
    }

    @Override
    public String getPath()
    {
        return path;
    }


    public final void setContents(byte[] contents)
    {
        if( contents == null ){
            length = 0;
        }else{
            length = contents.length;
        }
        this.contents = contents;
    }

    @Override
    public byte[] getContents()
    {
        return contents;
    }

    public String getContentsString()
    {
        String s = null;
        if( contents != null ){
            // Decodes with the platform default charset, since no charset is given.
            s = new String(contents);
        }
        return s;
    }

    @Override
    public void clearContents()
    {
        // Drops only the bytes; getLength still reports the length recorded by the last
        // setContents, e.g. 1024 after clearing a 1024-byte file.
        contents = null;
    }

    @Override
    public int getLength()
    {
        return length;
    }

    public boolean checkHash()
    {
        // Reads the file back from path on disk rather than using the in-memory contents, so the
        // result reflects what was written; it is compared with the stored hash through
        // AltString.equals.
        String fileContents = AltFile.readFile(path);
        String md5 = Base32Encoder.base32MD5(fileContents);
        return AltString.equals(md5, hash);
    }

    @Override
    public String toString()
    {
        String s = path + " " + type + " " + hash;
        s += "\n";
        // When contents are null, string concatenation appends the text null.
        s += getContentsString();
        return s;
    }
}
