// Stand-in of Minecraft, so that the mod runs here without the game.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketSender {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Only title, subtitle and title-timing packets leave a trace and the rest are dropped, while
     * Minecraft sends each packet to the client.
     */
    public void send(Packet packet) {
        String to = " -> " + player.getScoreboardName() + "] ";
        if (packet instanceof ClientboundSetTitleTextPacket title) System.out.println("[Title" + to + title.text().text());
        if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) System.out.println("[Subtitle" + to + subtitle.text().text());
        if (packet instanceof ClientboundSetTitlesAnimationPacket times) {
            System.out.println("[Title times" + to + times.fadeIn() + " " + times.stay() + " " + times.fadeOut());
        }
    }
}
