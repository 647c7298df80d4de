// Stand-in for Fabric API (stubs/): the sender handed to connection events.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
