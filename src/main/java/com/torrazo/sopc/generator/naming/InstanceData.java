/*
 * Holds what the name wrangler needs about one module: its class name, its version, and a
 * parameter hash and distance from defaults obtained through a ParameterDetective, plus the unique
 * name the wrangler assigns to it. All of these values are computed in the constructor and
 * recomputed whenever the static-mode option changes. When that option is on and the module
 * reports STATIC mode, the hash and distance are blanked, so all static instances of a class and
 * version fall into a single group, and getUniqueName returns the class name instead of the
 * assigned name.
 */
package com.torrazo.sopc.generator.Naming;

import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.ensemble.Ensemble;
import com.torrazo.sopcmodel.extensions.IGetMode;

public class InstanceData
{
   private String className;
   private IVersion version;
   private String hash;
   private StringValueDistancePair distanceFromDefault;
   private IParameterDetective<StringValueDistancePair> sherlock;
   private IModule workingModule;
   private String uniqueName;
   private boolean staticMode = false;
   private boolean useStaticModeException = false;
   
   public InstanceData (IModule workWithThis)
   {
      sherlock = new ParameterDetective(workWithThis);
      workingModule = workWithThis;
      rebuildData();
   }

   private void rebuildData()
   {
      IElementClass workingClass = workingModule.getElementClass();
      className = workingClass.getName();
      version = workingClass.getVersion();
      // The hash and the distance are the keys the wrangler uses to group instances and to order
      // their numbering.
      hash = sherlock.getParameterHash();
      distanceFromDefault = sherlock.getParameterDistanceFromDefault();
      
      if (useStaticModeException)
      {
         utilizeStaticModeException();
      }
   }

   private void utilizeStaticModeException()
   {
      IGetMode modeExt = workingModule.getExtension(IGetMode.class);
      if (modeExt != null)
      {
         if (modeExt.getMode() == IGetMode.EMode.STATIC)
         {
            staticMode = true;
            //If the mode is static, we don't care about the hash. Set
            //these values to blank/default.
            hash = "";
            // A fixed hash and a zero distance make every static instance look identical to the
            // wrangler.
            distanceFromDefault = new StringValueDistancePair(0, 0.0);
         }
      }
   }

   
   protected String getClassName()
   {
      return className;
   }
   
   protected String getHash()
   {
      return hash;
   }
   
   protected StringValueDistancePair getFingerprint()
   {
      return distanceFromDefault;
   }
   
   protected IVersion getVersion()
   {
      return version;
   }

   protected void setUniqueName(String uniqueName)
   {
      this.uniqueName = uniqueName;
   }

   /**
    * For a static module this is the raw class name, dots included, and not the generated name.
    */
   public String getUniqueName()
   {
      if (staticMode)
      {
         return className;
      }
      else
      {
         return uniqueName;
      }
   }
   
   public boolean isInstanceEnsemble()
   {
      return this.workingModule instanceof Ensemble;
   }

   /**
    * Recomputing straight away means the hash and distance reflect the new setting without any
    * further call.
    */
   protected void setUseStaticModeException(boolean useStaticModeException)
   {
      this.useStaticModeException = useStaticModeException;
      rebuildData();
   }
}
