// Stand-in for Minecraft (stubs/): the client's end of the connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
