// Stand-in for AndroidAutoSize's subunits (not served by a registry).
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE, PT, IN, MM
}
