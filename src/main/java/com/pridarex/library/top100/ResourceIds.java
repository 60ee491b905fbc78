/*
 * Holds one resource id constant, named eula, for use in code.
 */
package com.pridarex.library.top100;

public final class ResourceIds
{

    public static final int eula = 0x7f050001;
    
}
