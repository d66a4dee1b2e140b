/*
 * Declares the integer property that bounds the rename detection matrix; key, default of 100000000
 * and description all come from the annotation on the extended type.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.IntProperty;

/** The largest rename detection matrix. */
final class RenameMatrixSizeProperty extends @QPropDescI(key = "core.jgit.rename.maxMatrixSize", def = 100000000, desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property.")
    IntProperty
{
    RenameMatrixSizeProperty(NorteRexMain owner)
    {
    }
}
