// Stand-in for the dedicated server console and the players' clients: commands run as the console; host verbs play the players' part.
package host.game;

import com.mojang.authlib.GameProfile;
import dev.lucaargolo.charta.common.block.entity.ModBlockEntityTypes;
import dev.lucaargolo.charta.common.game.api.card.Deck;
import dev.lucaargolo.charta.common.game.api.game.*;
import harmonised.pmmo.api.APIUtils;
import host.Out;
import io.netty.buffer.Unpooled;
import java.util.*;
import mezz.jei.library.JeiStarter;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.stats.Stats;
import net.minecraft.world.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.*;
import net.minecraft.world.item.*;
import net.minecraft.world.item.trading.*;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.*;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.*;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import static host.game.Launcher.post;

final class Console {
    private final Launcher game;
    private final MinecraftServer server;
    private final List<Entity> numbered = new ArrayList<>();
    private final Map<BlockPos, Container> chests = new HashMap<>();
    private Container lastChest = new SimpleContainer(27);
    private JeiStarter jei;
    private boolean stopped;

    Console(Launcher game) {
        this.game = game;
        this.server = game.server;
    }

    void run(String line) {
        String[] a = line.strip().split("\\s+");
        try {
            if (stopped) throw new IllegalStateException("the server has stopped");
            verb(line.strip(), a);
        } catch (RuntimeException e) {
            Out.line("[host] " + a[0] + " failed: " + e);
        }
        server.runAllTasks();
    }

    private void verb(String line, String[] a) {
        int n = a.length;
        switch (a[0]) {
            case "join" -> join(a[1], n > 2 && a[2].equals("op"));
            case "leave" -> leave(player(a[1]));
            case "as" -> server.getCommands().performPrefixedCommand(player(a[1]).createCommandSourceStack(), line.split("\\s+", 3)[2]);
            case "tick" -> {
                for (int i = n > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    server.tickServer(() -> true);
                    post(new ServerTickEvent.Post(server));
                }
            }
            case "tp" -> teleport(player(a[1]), level(a[2]), vec(a, 3));
            case "gamemode" -> player(a[1]).setGameMode(GameType.byName(a[2]));
            // Any part of the stack that does not fit is lost here, unlike the game's give
            // command, which drops the leftover at the player as an item entity.
            case "give" -> player(a[1]).getInventory().add(new ItemStack(get(BuiltInRegistries.ITEM, a[2]), n > 3 ? Integer.parseInt(a[3]) : 1));
            case "inv" -> print("[inv " + a[1] + "] ", player(a[1]).getInventory());
            case "spawn" -> {
                ServerLevel level = level(a[2]);
                Entity e = get(BuiltInRegistries.ENTITY_TYPE, a[1]).create(level);
                Vec3 at = vec(a, 3);
                e.moveTo(at.x, at.y, at.z, 0, 0);
                if (level.addFreshEntity(e)) Out.line("[host] spawned entity " + number(e) + ": " + e.getName().getString());
            }
            case "hurt" -> ((LivingEntity) entity(a[1])).hurt(server.overworld().damageSources().playerAttack(player(a[3])), n > 4 ? Float.parseFloat(a[4]) : 1);
            case "kill" -> {
                Entity e = entity(a[1]);
                if (n > 3) e.hurt(e.level().damageSources().playerAttack(player(a[3])), Float.MAX_VALUE);
                else e.kill();
                Out.line("[host] entity " + a[1] + (e.isAlive() ? " still alive" : " died"));
            }
            case "drop" -> {
                ServerPlayer p = player(a[1]);
                Item item = get(BuiltInRegistries.ITEM, a[2]);
                int count = n > 3 ? Integer.parseInt(a[3]) : 1, had = 0;
                for (int i = 0; i < p.getInventory().getContainerSize() && had < count; i++) {
                    if (p.getInventory().getItem(i).is(item)) had += p.getInventory().getItem(i).split(count - had).getCount();
                }
                // If the inventory held none of the item, the requested count is still dropped as
                // a new stack, which the game never allows; with 3 of 5 found, only the 3 taken
                // out are dropped.
                ItemEntity e = p.drop(new ItemStack(item, had > 0 ? had : count), true);
                if (e != null) Out.line("[host] " + a[1] + " dropped entity " + number(e) + ": " + describe(e.getItem()));
            }
            case "pickup" -> pickup(player(a[1]));
            case "break" -> {
                ServerPlayer p = player(a[1]);
                BlockPos pos = pos(a, 3);
                if (p.level().getBlockState(pos).isAir()) p.level().setBlockAndUpdate(pos, get(BuiltInRegistries.BLOCK, a[2]).defaultBlockState());
                BlockState state = p.level().getBlockState(pos);
                if (post(new BlockEvent.BreakEvent(pos, state, p)).isCanceled()) Out.line("[host] break cancelled");
                else {
                    p.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                    if (!p.isCreative()) p.awardStat(Stats.BLOCK_MINED.get(state.getBlock()), 1);
                }
                Out.line("[host] " + pos.toShortString() + " is " + p.level().getBlockState(pos));
            }
            case "place" -> {
                Level level = player(a[1]).level();
                BlockPos pos = pos(a, 3);
                // Placement here fires no NeoForge place event, unlike a player placing a block in
                // the game.
                level.setBlockAndUpdate(pos, get(BuiltInRegistries.BLOCK, a[2]).defaultBlockState());
                Out.line("[host] " + pos.toShortString() + " is " + level.getBlockState(pos));
            }
            case "use" -> {
                ServerPlayer p = player(a[1]);
                BlockPos pos = pos(a, 2);
                // This calls useWithoutItem directly and skips the RightClickBlock event and the
                // held item's useItemOn step, both of which the game's block interaction runs
                // first.
                Out.line("[host] use " + p.level().getBlockState(pos) + ": "
                        + p.level().getBlockState(pos).useWithoutItem(p.level(), p, new BlockHitResult(center(pos), Direction.UP, pos, false)));
            }
            case "useitem" -> {
                ServerPlayer p = player(a[1]);
                InteractionResultHolder<ItemStack> result = p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
                p.getInventory().setItem(p.getInventory().selected, result.getObject());
                Out.line("[host] useitem: " + result.getResult());
            }
            case "advance" -> {
                AdvancementHolder adv = server.getAdvancements().get(ResourceLocation.parse(a[2]));
                if (adv == null) throw new IllegalArgumentException("no advancement " + a[2]);
                for (String criterion : adv.value().criteria().keySet()) player(a[1]).getAdvancements().award(adv, criterion);
            }
            case "loot" -> {
                BlockPos pos = pos(a, 3);
                LootParams.Builder params = new LootParams.Builder(level(a[2])).withParameter(LootContextParams.ORIGIN, center(pos));
                if (n > 6) params.withParameter(LootContextParams.THIS_ENTITY, player(a[6]));
                lastChest = chests.computeIfAbsent(pos, k -> new SimpleContainer(27));
                int slot = 0;
                for (ItemStack s : server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(a[1])))
                        .getRandomItems(params.create(LootContextParamSets.CHEST))) {
                    while (slot < 26 && !lastChest.getItem(slot).isEmpty()) slot++;
                    lastChest.setItem(slot, s);
                }
                print("[chest " + pos.toShortString() + "] ", lastChest);
            }
            case "open" -> open(player(a[1]), a[2].equals("merchant"));
            case "xp" -> {
                if (!ModList.get().isLoaded("pmmo")) throw new IllegalStateException("pmmo is left out");
                Out.line("[host] " + a[1] + " " + a[2] + " xp " + (APIUtils.addXp(a[2], player(a[1]), Long.parseLong(a[3])) ? "given" : "refused")
                        + ", level " + APIUtils.getLevel(a[2], player(a[1])));
            }
            case "structure" -> {
                Registry<Structure> structures = server.registryAccess().registryOrThrow(Registries.STRUCTURE);
                Structure s = structures.getOptional(ResourceLocation.parse(a[1])).orElseGet(() -> Registry.register(structures, a[1], new Structure()));
                level(a[2]).structureManager().addStart(new StructureStart(s, BoundingBox.fromCorners(pos(a, 3), pos(a, 6))));
                Out.line("[host] structure " + a[1] + " placed in " + a[2]);
            }
            case "client" -> client(a);
            case "stop" -> stop();
            default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        }
    }

    // As the server logs a player in; the local player of --client gets its client level, tags and JEI.
    private void join(String name, boolean op) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalStateException(name + " is already online");
        GameProfile profile = new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name);
        if (op) server.getPlayerList().op(profile);
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        boolean local = name.equalsIgnoreCase(game.client);
        server.getPlayerList().placeNewPlayer(local ? game.new ClientConnection() : new Connection(PacketFlow.SERVERBOUND), p, CommonListenerCookie.createInitial(profile, false));
        if (local) {
            Minecraft mc = Minecraft.getInstance();
            mc.level = new ClientLevel(p.level().dimension(), server.registryAccess());
            mc.player = new LocalPlayer(mc.level, profile);
            post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));
        }
        post(new OnDatapackSyncEvent(server.getPlayerList(), p));
        post(new PlayerEvent.PlayerLoggedInEvent(p));
        if (local) jei = JeiStarter.start(game.jeiPlugins);
        Out.line("[host] " + name + " joined at " + p.level().dimension().location() + " " + p.blockPosition().toShortString());
    }

    private void leave(ServerPlayer p) {
        post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.getPlayerList().remove(p);
        if (p.getGameProfile().getName().equalsIgnoreCase(game.client)) {
            JeiStarter.stop();
            Minecraft.getInstance().player = null;
        }
    }

    private void teleport(ServerPlayer p, ServerLevel to, Vec3 at) {
        boolean travel = p.level() != to;
        if (travel && post(new EntityTravelToDimensionEvent(p, to.dimension())).isCanceled()) {
            Out.line("[host] travel to " + to.dimension().location() + " cancelled");
            return;
        }
        p.teleportTo(to, at.x, at.y, at.z, 0, 0);
        if (travel) post(new PlayerEvent.PlayerChangedDimensionEvent(p, to.dimension()));
        Out.line("[host] " + p.getGameProfile().getName() + " at " + to.dimension().location() + " " + p.blockPosition().toShortString());
    }

    private void pickup(ServerPlayer p) {
        // Items within 3 blocks in every direction are taken, a wider area than the game's pickup
        // box, which inflates the player's box by 1 horizontally and 0.5 vertically.
        for (ItemEntity e : p.level().getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(3.0))) {
            // The event's outcome is never read, so a handler cannot stop the pickup as it can in
            // the game; only a pickup delay makes an item be skipped.
            post(new ItemEntityPickupEvent.Pre(p, e));
            if (e.hasPickUpDelay()) continue;
            ItemStack stack = e.getItem().copy();
            Out.line("[host] " + p.getGameProfile().getName() + " picks up " + describe(stack));
            p.getInventory().add(stack);
            e.setItem(stack);
            if (stack.isEmpty()) e.discard();
        }
    }

    // The chest the last loot verb filled, or a merchant offering its stacks for a bread each.
    private void open(ServerPlayer p, boolean merchant) {
        MerchantOffers offers = new MerchantOffers();
        for (int i = 0; merchant && i < 27; i++) {
            if (!lastChest.getItem(i).isEmpty()) offers.add(new MerchantOffer(new ItemCost(Items.BREAD, 1), Optional.empty(), lastChest.getItem(i).copy(), 0, 12, 1, 0.05F, 0));
        }
        p.containerMenu = merchant ? new MerchantMenu(1, p.getInventory(), () -> offers) : ChestMenu.threeRows(1, p.getInventory(), lastChest);
        post(new PlayerContainerEvent.Open(p, p.containerMenu));
        if (merchant) for (MerchantOffer o : offers) Out.line("[merchant] offer " + describe(o.getResult()));
        else print("[chest] ", lastChest);
        // The menu is closed at once, so mods see it open only during the Open event, whereas in
        // the game it stays open until the player closes it.
        p.closeContainer();
    }

    // What the local client shows: the HUD layers' draw calls, tooltips of the carried items (F3+H: "advanced"), the held item as the
    // network hands it to the client, JEI's info pages; or "table X Y Z GAME [POS]", a card table's options screen.
    private void client(String[] a) {
        if (Minecraft.getInstance().player == null) throw new IllegalStateException("no local player (start with --client NAME and join NAME)");
        if (a.length > 5 && a[1].equals("table")) {
            table(pos(a, 2), ResourceLocation.parse(a[5]), a.length > 6 ? Double.parseDouble(a[6]) : -1);
            return;
        }
        TooltipFlag flag = a.length > 1 && a[1].equals("advanced") ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL;
        GuiGraphics g = new GuiGraphics();
        Minecraft.getInstance().gui.render(g, DeltaTracker.ZERO);
        for (String call : g.calls) Out.line("[hud] " + call);
        Container inv = player(game.client).getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            if (!inv.getItem(i).isEmpty()) Out.line("[tooltip] " + tooltip(inv.getItem(i), flag));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, player(game.client).getMainHandItem());
        ItemStack held = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        if (!held.isEmpty()) Out.line("[held] " + tooltip(held, flag));
        jei.infoPages.forEach((what, page) -> Out.line("[jei] info " + what + ": " + String.join(" ", page)));
    }

    private String tooltip(ItemStack s, TooltipFlag flag) {
        return String.join(" | ", s.getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, flag).stream().map(Component::getString).toList());
    }

    // As Charta's table screen: a widget for each option of the game, drawn; then the first slider moved to POS (0..1) and drawn again.
    private void table(BlockPos pos, ResourceLocation id, double moveTo) {
        if (player(game.client).level().getBlockEntity(pos, ModBlockEntityTypes.CARD_TABLE.get()).isEmpty()) throw new IllegalArgumentException("no card table at " + pos.toShortString());
        Game<?, ?> g = Objects.requireNonNull(dev.lucaargolo.charta.common.game.api.game.GameType.get(id), () -> "unknown game " + id).create(List.of(), Deck.standard());
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GameOption<?> option : g.getOptions()) {
            widgets.add(option.getWidget(v -> Out.line("[screen] option " + option.getTitle().getString() + " set to " + v), Minecraft.getInstance().font, 150, 20, false).widget());
        }
        draw(widgets);
        Optional<AbstractWidget> slider = widgets.stream().filter(w -> w instanceof AbstractSliderButton).findFirst();
        if (moveTo < 0 || slider.isEmpty()) return;
        ((AbstractSliderButton) slider.get()).setValue(moveTo);
        draw(widgets);
    }

    private static void draw(List<AbstractWidget> widgets) {
        for (AbstractWidget w : widgets) {
            GuiGraphics g = new GuiGraphics();
            w.render(g, -1, -1, 0);
            Out.line("[screen] " + String.join("; ", g.calls) + (w.getTooltip() == null ? "" : "; tooltip \"" + w.getTooltip() + "\""));
        }
    }

    private void stop() {
        post(new ServerStoppingEvent(server));
        for (ServerPlayer p : server.getPlayerList().getPlayers()) post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.stopServer();
        if (game.client != null) JeiStarter.stop();
        ServerLifecycleHooks.setCurrentServer(null);
        stopped = true;
        Out.line("[host] stopped");
    }

    private ServerPlayer player(String name) {
        return Objects.requireNonNull(server.getPlayerList().getPlayerByName(name), () -> "no player " + name);
    }

    private Entity entity(String id) {
        return id.matches("\\d+") ? numbered.get(Integer.parseInt(id) - 1) : player(id);
    }

    private int number(Entity e) {
        numbered.add(e);
        return numbered.size();
    }

    private ServerLevel level(String dim) {
        return Objects.requireNonNull(server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dim))), () -> "no dimension " + dim);
    }

    private static <T> T get(Registry<T> registry, String id) {
        return registry.getOptional(ResourceLocation.parse(id)).orElseThrow(() -> new IllegalArgumentException("unknown " + id));
    }

    private static Vec3 vec(String[] a, int i) {
        return new Vec3(Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private static BlockPos pos(String[] a, int i) {
        return BlockPos.containing(vec(a, i));
    }

    private static Vec3 center(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    static String describe(ItemStack s) {
        return s + " \"" + s.getHoverName().getString() + "\"";
    }

    private static void print(String prefix, Container c) {
        for (int i = 0; i < c.getContainerSize(); i++) if (!c.getItem(i).isEmpty()) Out.line(prefix + i + ": " + describe(c.getItem(i)));
    }
}
