// Stand-in for the Fabric loader (stubs/): the side code is meant for.
package net.fabricmc.api;

public enum EnvType {
    CLIENT
}
