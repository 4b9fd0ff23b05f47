// Stand-in for the Adjust attribution SDK (its servers cannot be reached here): only what app.attribution.AdjustTracker calls.
package com.adjust.sdk;

/**
 * Only two of Adjust's levels.
 */
public enum LogLevel {
    VERBOSE, INFO
}
