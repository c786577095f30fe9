/*
 * Describes one generation file set by its kind, target, HDL language and, for special file sets,
 * a name. Each constructor takes one identifying input (target with optional language, purpose,
 * kind with optional language, or a name) and derives the other fields from it through
 * FileSetUtils or the enum accessors. Instances built from a name leave kind, target and language
 * null, while the others leave the name null. After construction only the kind and the
 * mixed-language flag can change, through their setters.
 */
package com.torrazo.sopc.generator;

import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFileSetTarget;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets.EFilesetPurpose;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets2.EFileSetKind;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3.IGenerationFileSetInfo;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL.HDLLanguage;

import org.apache.commons.lang3.StringUtils;

public class GenerationFileSetInfo implements IGenerationFileSetInfo {
    private EFileSetKind fileSetKind;
    private EFileSetTarget fileSetTarget;
    private HDLLanguage languageTarget;
    private String fileSetName;
    private boolean isMixedLanguageSimGenAllowed;

    /**
     * The target is required, but the language may be null; FileSetUtils chooses the kind from
     * both, and the language is stored as given.
     */
    public GenerationFileSetInfo(EFileSetTarget fileSetTarget, HDLLanguage languageTarget) {
        super();
        if (fileSetTarget == null) {
            throw new NullPointerException();
        }
        this.fileSetKind = FileSetUtils.filesetKindFromTargetAndLanguage(fileSetTarget, languageTarget);
        this.fileSetTarget = fileSetTarget;
        this.languageTarget = languageTarget;
        this.isMixedLanguageSimGenAllowed = false;
        this.fileSetName = null;
    }


    /**
     * @param fileSetTarget generation file set target 
     */
    public GenerationFileSetInfo(EFileSetTarget fileSetTarget) {
        // Passes a null language, so the kind is derived from the target alone.
        this(fileSetTarget, null);
    }
   
    /**
     * Generate GenerationFileSetInfo from fileset purpose
     * 
     * @param purpose file set purpose
     *
     */
    public GenerationFileSetInfo(EFilesetPurpose purpose) {
        super();
        if(purpose == null) {
            throw new NullPointerException();
        }
        // The purpose supplies all three values: the kind through FileSetUtils, and the target and
        // language from the purpose itself.
        this.fileSetKind = FileSetUtils.purpose2Kind(purpose);
        this.fileSetTarget = purpose.getFileSetTarget();
        this.languageTarget = purpose.getHDLLanguage();
        this.isMixedLanguageSimGenAllowed = false;
        this.fileSetName = null;
    }

    /**
     * @param fileSetKind generation file set kind
     */
    public GenerationFileSetInfo(EFileSetKind fileSetKind) {
        // With a null language, SIM_VHDL and SIM_VERILOG still get their language from the kind in
        // the two-argument constructor.
        this(fileSetKind, null);
    }

    /**
     * @param fileSetKind generation file set kind
     * @param languageTarget language target (mostly used for simulation)
     */
    public GenerationFileSetInfo(EFileSetKind fileSetKind, HDLLanguage languageTarget) {
        if (fileSetKind == null) {
            throw new NullPointerException();
        }
        this.fileSetKind = fileSetKind;
        // The target always follows from the kind and cannot be supplied separately here.
        this.fileSetTarget = fileSetKind.getFileSetTarget();
        this.languageTarget = null;
        // An explicit language must match a simulation kind: SIM_VERILOG with VHDL throws
        // IllegalArgumentException, but any language is accepted for non-simulation kinds.
        if (languageTarget != null) {
            if (fileSetKind == EFileSetKind.SIM_VERILOG) {
                if (languageTarget != HDLLanguage.VERILOG) {
                    throw new IllegalArgumentException("Language does not match kind");
                }
            }
            if (fileSetKind == EFileSetKind.SIM_VHDL) {
                if (languageTarget != HDLLanguage.VHDL) {
                    throw new IllegalArgumentException("Language does not match kind");
                }
            }
            this.languageTarget = languageTarget;
        } else {
            // Without a language, only the two simulation kinds take one from the kind, and every
            // other kind keeps a null language.
            if ((fileSetKind == EFileSetKind.SIM_VHDL) || (fileSetKind == EFileSetKind.SIM_VERILOG)) {
                this.languageTarget = fileSetKind.getHDLLanguage();
            }
        }
        this.isMixedLanguageSimGenAllowed = false;
        this.fileSetName = null;
    }

    /**
     * @param fileSetName generation file set name
     *
     */
    public GenerationFileSetInfo(String fileSetName) {
        // Null, empty and whitespace-only names are rejected because the name is the only
        // identifying field of this form.
        if (StringUtils.isBlank(fileSetName)) {
            throw new IllegalArgumentException();
        }
        this.fileSetKind = null;
        this.fileSetTarget = null;
        this.languageTarget = null;
        this.isMixedLanguageSimGenAllowed = false;
        this.fileSetName = fileSetName;
    }

    @Override
    public EFileSetTarget getFileSetTarget() {
        return this.fileSetTarget;
    }

    @Override
    public HDLLanguage getFileSetHDLLanguage() {
        return this.languageTarget;
    }

    /**
     * Every constructor sets this to false, so it stays false until the setter is called.
     */
    public boolean isMixedLanguageSimulationGenAllowed() {
        return isMixedLanguageSimGenAllowed;
    }

    public void setAllowMixedLanguageSimulationGen(boolean isMixedLanguageSimulationGenAllowed) {
        this.isMixedLanguageSimGenAllowed = isMixedLanguageSimulationGenAllowed;
    }
    
    /**
     * Only the kind changes; the target and language chosen at construction are not recomputed and
     * may stop matching it.
     */
    public void setFileSetKind(EFileSetKind fileSetKind) {
        this.fileSetKind = fileSetKind;
    }

    /**
     * @return get file set kind
     */
    @Override
    public EFileSetKind getFileSetKind() {
        return this.fileSetKind;
    }


    /**
     * @return name of special fileset
     */
    @Override
    public String getFileSetName() {
        // Non-null only for instances built from a name.
        return this.fileSetName;
    }
}
