// Stand-in for Minecraft (stubs/): the permissions commands ask for.
package net.minecraft.server.permissions;

public final class Permissions {
    private Permissions() {}

    public static final Permission COMMANDS_GAMEMASTER = new Permission(2);
}
