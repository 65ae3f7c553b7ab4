// Stand-in for Minecraft's net.minecraft.network.Connection (plain, for running the mod without the game).
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

// One end of a netty channel carrying packet objects; attaching it to a channel activates it.
public class Connection extends ChannelInboundHandlerAdapter {
    private Channel channel;

    public Connection(PacketFlow receiving) {
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        if (ctx.channel().isActive()) this.channel = ctx.channel();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        this.channel = ctx.channel();
    }

    // A detached connection drops the packet.
    public void send(Packet<?> packet) {
        // A packet sent before the channel is active is dropped here; the game queues it until
        // connected.
        if (channel != null && channel.isOpen()) channel.writeAndFlush(packet);
    }
}
