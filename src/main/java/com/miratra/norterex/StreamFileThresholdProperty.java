/*
 * Declares the JGit stream file threshold as an integer property in megabytes, bounded from 50 to
 * 20000 with default 200, and listing two alternate keys, all given by the annotation.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.QPropDescI;
import com.miratra.q.core.prop.IntProperty;

/** JGit's stream file threshold in MB. */
final class StreamFileThresholdProperty extends @QPropDescI(key = "core.jgit.streamFileThreshold", min = 50, max = 20000, def = 200, desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded directly into memory. This helps to avoid out-of-memory-errors, but on the other hand certain operations may become extremely slow. This value may be used to tune performance, but it should be chosen with care!", alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold")
    IntProperty
{
    /**
     * Nothing to initialise: key, bounds and default all come from the annotation on the extended
     * type.
     */
    StreamFileThresholdProperty(NorteRexMain owner)
    {
    }
}
