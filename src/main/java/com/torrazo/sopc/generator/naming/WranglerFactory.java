package com.torrazo.sopc.generator.naming;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets3;

/**
 * Collect the data to create a {@link INameWrangler} and provide the requested object.
 *
 */
public class WranglerFactory
{

    /**
     * Allows selecting what type the wrangler should be
     *
     */
    public enum EWranglerType
    {
        /**
         * Returns a wrangler with name matching based on Levenshtein distance and value distance. FIXME: this is not yet
         * implemented!!
         */
        Levenshtein,
        /**
         * Returns a wrangler which returns hashes as names.
         */
        SHA
    }

    private final IModule                                          module;

    private final EWranglerType                                    type;

    private final IModuleGenerateFileSets3.IGenerationFileSetInfo kind;

    private boolean                                                prepend;

    private boolean                                                testbench;


    private String    rootName;


    private INameWrangler wrangler;


    private String    dutName;

    private WranglerFactory(EWranglerType type, IModule module, IModuleGenerateFileSets3.IGenerationFileSetInfo kind,
                    boolean prepend, String rootName)
    {
        this.module = module;
        this.kind = kind;
        this.type = type;
        this.prepend = prepend;
        this.rootName = rootName;
    }


    /**
     * Initial configuration of the object to get the INameWrangler.
     * 
     * @param wranglerType A constant to select for which type of wrangler you are building, see {@link EWranglerType}.
     * @param initModule The {@link IModule} most representative of the module being transformed.
     * @param initKind The {@link IModuleGenerateFileSets3.IGenerationFileSetInfo} for which a transform is being computed.
     * @return A WranglerFactory, on which you can call other methods to configure it and getting the INameWrangler via
     *         {@link #wrangler()}.
     */
    public static WranglerFactory build(EWranglerType wranglerType, IModule initModule,
                    IModuleGenerateFileSets3.IGenerationFileSetInfo initKind)
    {
        // Starts with prepend off and an empty root name. Testbench stays false and dutName stays
        // null until useTestbenchHierarchy is called.
        return new WranglerFactory(wranglerType, initModule, initKind, false, "");
    }


    /**
     * Sets the String used as the root of every name.
     * 
     * @param newRootName The String to use as the root of every name
     * @return The modified wrangler builder.
     */
    public WranglerFactory rootName(String newRootName)
    {
        this.rootName = newRootName;

        return this;
    }

    /**
     * Returns this builder so calls can be chained. Like the other setters, it only matters if
     * called before the first call to wrangler().
     */
    public WranglerFactory prependRootName(boolean newPrepend)
    {
        this.prepend = newPrepend;
        return this;
    }

    /**
     * Enables the Testbench hierarchy in the wrangler, using the given DUT name.
     * 
     * @return The modified wrangler builder.
     */
    public WranglerFactory useTestbenchHierarchy(boolean newTestbench, String _dutName)
    {
        this.testbench = newTestbench;
        this.dutName = _dutName;
        return this;
    }

    /**
     * Creates an instance of {@link GeneratorHashingNameWrangler} if you've requested that by choosing the matching
     * {@link WranglerFactory.EWranglerType} in {@link #build(EWranglerType, IModule, IModuleGenerateFileSets3.IGenerationFileSetInfo)}.
     * 
     * @return The wrangler or null, if a different {@link EWranglerType} than {@link EWranglerType#SHA} was selected.
     */
    public INameWrangler wrangler()
    {
        // The wrangler is built once and cached. Setter calls made after the first successful call
        // change the fields but not the returned object.
        if (wrangler == null)
        {
            switch (type)
            {

                case Levenshtein:
                    // A null result is not cached, so every call for this type runs the switch
                    // again and again returns null.
                    wrangler = null;
                    break;

                case SHA:
                    // All builder settings are read here at creation time. dutName is passed as
                    // null unless useTestbenchHierarchy was called.
                    wrangler = new GeneratorHashingNameWrangler(module, kind, prepend, testbench, dutName, rootName);
                    break;

                default:
                    break;
            }
        }
        return wrangler;

    }
}
