// Stand-in for Minecraft (stubs/): the permissions a player or command source has.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    /** Everything up to that operator level (0 for a plain player, 4 for a full operator). */
    static PermissionSet ofLevel(int level) {
        return permission -> level >= permission.level();
    }
}
