// Stand-in for Fabric API's PacketSender: what a join handler may send packets through.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
