/* Stand-in for the IronSource mediation SDK (not rebuilt): only the metadata value types, used to format a
 * metadata value before it is checked. */
package com.ironsource.mediationsdk.metadata;

public class MetaData {
    public enum MetaDataValueTypes {
        META_DATA_VALUE_BOOLEAN
    }
}
