// Stand-in for Minecraft's player connection: titles reach the player as printed lines; timing is client-side and dropped.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketSender {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Any packet other than title or subtitle text is ignored, unlike Minecraft, which delivers
     * every packet.
     */
    public void send(Packet packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.receive("[title] " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            player.receive("[subtitle] " + subtitle.text().getString());
        }
    }
}
