// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (plain, for running the mod without the game).
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Collection;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this(source, position, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server,
                                 @Nullable Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, position, level, permissionLevel, textName, displayName, server, entity, true);
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public Vec3 getPosition() { return position; }

    public ServerLevel getLevel() { return level; }

    public MinecraftServer getServer() { return server; }

    @Nullable
    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    @Nullable
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    public String getTextName() { return textName; }

    public Component getDisplayName() { return displayName; }

    public void sendSystemMessage(Component message) {
        if (!silent) source.sendSystemMessage(message);
    }

    // With informAdmins, operators and the console see the reply too.
    public void sendSuccess(Supplier<Component> message, boolean informAdmins) {
        // Minecraft also asks the source whether it accepts success messages, and checks the
        // sendCommandFeedback and logAdminCommands game rules before telling admins; this stub
        // checks only silent.
        if (silent) return;
        Component text = message.get();
        source.sendSystemMessage(text);
        if (!informAdmins) return;
        // Minecraft builds this line from the display name through a translated admin chat format,
        // while this stub uses the plain text name.
        Component line = Component.literal("[" + textName + ": " + text.getString() + "]")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p != source && server.getPlayerList().isOp(p.getGameProfile())) p.sendSystemMessage(line);
        }
        if (source != server) server.sendSystemMessage(line);
    }

    public void sendFailure(Component message) {
        // Minecraft also asks the source whether it accepts failures; here only silent decides.
        if (!silent) source.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
    }

    @Override
    public Collection<String> getOnlinePlayerNames() { return server.getPlayerList().getPlayerNames(); }
}
