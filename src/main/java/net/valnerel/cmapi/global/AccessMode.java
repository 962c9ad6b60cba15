package net.valnerel.cmapi.global;

/**
 * Which traffic the tunnel carries.
 */
public enum AccessMode {
    ALL
}
