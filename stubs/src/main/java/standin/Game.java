// Stand-in host (stubs/): the game in one process, as single-player runs it: loader, server, client,
// one player, the 20 Hz loop, the console lines and saving the world on quit. Not the game's code.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

/**
 * Runs the server and the client on one thread, with the server's part of each tick first; in the
 * game, the single-player server runs on a thread of its own.
 */
public final class Game {
    public static final long TICK_MILLIS = 50;
    public static final String PLAYER_NAME = "Player";
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    private static volatile Game current;

    private final Path gameDir;
    private final PrintStream out;
    /** What the console line being handled has printed. */
    private final List<String> printed = new ArrayList<>();
    private final Queue<Runnable> toClient = new ConcurrentLinkedQueue<>();
    private final Queue<Runnable> toServer = new ConcurrentLinkedQueue<>();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private Minecraft client;
    private List<Frame.Quad> lastFrame = List.of();
    private long lastTickNanos;
    private boolean stopped;

    private Game(Path gameDir, PrintStream out) {
        this.gameDir = gameDir;
        this.out = out;
    }

    /** The running game; null before the first start. */
    public static Game current() { return current; }

    /** Loads the mods, the world and the server, creates the client and lets the player join. */
    public static Game start(Path gameDir, PrintStream out) {
        Game game = new Game(gameDir.toAbsolutePath(), out);
        current = game;
        game.boot();
        return game;
    }

    private void boot() {
        // A new process starts with no listeners, payload types, receivers or renderers.
        Event.clearAll();
        PayloadTypeRegistry.clientboundPlay().clear();
        PayloadTypeRegistry.serverboundPlay().clear();
        ServerPlayNetworking.clearReceivers();
        ClientPlayNetworking.clearReceivers();
        BlockEntityRendererRegistry.providers().clear();
        Minecraft.clearInstance();
        new FabricLoader(gameDir);

        List<String> mains = new ArrayList<>();
        List<String> clients = new ArrayList<>();
        readModDescriptors(mains, clients);
        for (String name : mains) ((ModInitializer) instantiate(name)).onInitialize();
        for (String name : clients) ((ClientModInitializer) instantiate(name)).onInitializeClient();

        server = new MinecraftServer(this::sendBlockUpdate, c -> print("[server] " + c.getString()));
        loadWorld(server.overworld());
        for (CommandRegistrationCallback l : CommandRegistrationCallback.EVENT.listeners()) {
            l.register(dispatcher, new net.minecraft.commands.CommandBuildContext() {}, Commands.CommandSelection.INTEGRATED);
        }
        registerScoreboardCommands();

        client = new Minecraft(gameDir.toFile());
        client.level = new ClientLevel();
        join();
        print("[game] ready");
    }

    private void readModDescriptors(List<String> mains, List<String> clients) {
        try {
            Enumeration<URL> urls = Game.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject mod = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
                    addEntrypoints(entrypoints, "main", mains);
                    addEntrypoints(entrypoints, "client", clients);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addEntrypoints(JsonObject entrypoints, String kind, List<String> into) {
        if (!entrypoints.has(kind)) return;
        for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
            // The adapter of an object entry is ignored, and each value is created as a class with
            // a no-argument constructor; Fabric Loader also passes entries to other language
            // adapters and accepts Class::member references.
            into.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + className, e);
        }
    }

    private void join() {
        Inventory inventory = new Inventory();
        ServerLevel level = server.overworld();
        serverPlayer = new ServerPlayer(PLAYER_NAME, level, inventory, c -> print("[chat] " + c.getString()));
        server.getPlayers().add(serverPlayer);
        LocalPlayer localPlayer = new LocalPlayer(PLAYER_NAME, inventory, c -> print("[chat] " + c.getString()));
        client.player = localPlayer;
        // The client is sent every changed block, then each block entity's update tag.
        for (Map.Entry<BlockPos, BlockState> e : level.changedBlocks().entrySet()) {
            client.level.setBlock(e.getKey(), e.getValue(), 0);
        }
        for (BlockEntity be : level.blockEntities()) {
            BlockEntity mirror = client.level.getBlockEntity(be.getBlockPos());
            if (mirror != null) mirror.loadWithComponents(new TagValues(be.getUpdateTag(REGISTRIES)));
        }
        for (ServerPlayConnectionEvents.Join l : ServerPlayConnectionEvents.JOIN.listeners()) {
            l.onPlayReady(new ServerGamePacketListenerImpl(serverPlayer), new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, server);
        }
        for (ClientPlayConnectionEvents.Join l : ClientPlayConnectionEvents.JOIN.listeners()) {
            l.onPlayReady(new ClientPacketListener(), new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, client);
        }
    }

    // ---- accessors for the start and the tests ----

    public MinecraftServer server() { return server; }
    public ServerPlayer serverPlayer() { return serverPlayer; }
    public Minecraft client() { return client; }
    public Path gameDir() { return gameDir; }
    public boolean isStopped() { return stopped; }
    public List<Frame.Quad> lastFrame() { return lastFrame; }

    /** Moves the player on both sides. */
    public void movePlayer(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
        client.player.setPos(x, y, z);
    }

    public synchronized void print(String line) {
        out.println(line);
        out.flush();
        printed.add(line);
    }

    // ---- networking ----

    private void sendBlockUpdate(BlockPos pos, BlockState state) {
        toClient.add(() -> client.level.setBlock(pos, state, 0));
    }

    @SuppressWarnings("unchecked")
    public void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        deliver(PayloadTypeRegistry.clientboundPlay(), "clientbound", toClient, payload, (id, decoded) -> {
            var h = (ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ClientPlayNetworking.receiver(id);
            if (h == null) System.err.println("[game] client has no receiver for " + id);
            else h.receive(decoded, new ClientPlayNetworking.Context() {
                @Override public Minecraft client() { return client; }
                @Override public LocalPlayer player() { return client.player; }
            });
        });
    }

    @SuppressWarnings("unchecked")
    public void sendToServer(CustomPacketPayload payload) {
        deliver(PayloadTypeRegistry.serverboundPlay(), "serverbound", toServer, payload, (id, decoded) -> {
            var h = (ServerPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ServerPlayNetworking.receiver(id);
            if (h == null) System.err.println("[game] server has no receiver for " + id);
            else h.receive(decoded, new ServerPlayNetworking.Context() {
                @Override public ServerPlayer player() { return serverPlayer; }
                @Override public MinecraftServer server() { return server; }
            });
        });
    }

    /**
     * Encodes now with the codec registered for that direction (IllegalArgumentException when
     * none), and queues the decoding and the receiver for the other side's next tick.
     */
    @SuppressWarnings("unchecked")
    private static void deliver(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, String direction, Queue<Runnable> queue,
                                CustomPacketPayload payload, BiConsumer<Identifier, CustomPacketPayload> receive) {
        Identifier id = payload.type().id();
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registry.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload " + id + " is not registered for " + direction + " play");
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        codec.encode(out, payload);
        byte[] bytes = out.toByteArray();
        queue.add(() -> {
            RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(bytes);
            CustomPacketPayload decoded = codec.decode(in);
            if (in.readableBytes() != 0) throw new IllegalStateException(id + " left " + in.readableBytes() + " bytes unread");
            receive.accept(id, decoded);
        });
    }

    private static void drain(Queue<Runnable> queue) {
        for (int n = queue.size(); n > 0; n--) queue.poll().run();
    }

    // ---- the loop ----

    /** One tick: server, client, then a frame; paced to 20 a second. */
    public void tick() {
        long wait = lastTickNanos + TICK_MILLIS * 1_000_000L - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastTickNanos = System.nanoTime();

        server.runTasks();
        drain(toServer);
        for (ServerTickEvents.EndTick l : ServerTickEvents.END_SERVER_TICK.listeners()) l.onEndTick(server);

        client.runTasks();
        drain(toClient);
        for (ClientTickEvents.EndLevelTick l : ClientTickEvents.END_LEVEL_TICK.listeners()) l.onEndTick(client.level);
        for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(client);

        renderFrame();
    }

    /**
     * Draws into a list of quads only the block entities that have a registered renderer and lie
     * within its view distance, with partial tick 0 and no breaking overlay; the game also draws
     * terrain, entities, the sky and more.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderFrame() {
        for (LevelRenderEvents.StartMain l : LevelRenderEvents.START_MAIN.listeners()) {
            l.startMain(new net.fabricmc.fabric.api.client.rendering.v1.level.LevelTerrainRenderContext() {});
        }
        Vec3 camera = client.player.getEyePosition();
        CameraRenderState cameraState = new CameraRenderState();
        Frame frame = new Frame(camera);
        for (BlockEntity be : client.level.blockEntities()) {
            BlockEntityRenderer renderer = renderer(be.getType());
            if (renderer == null) continue;
            BlockPos pos = be.getBlockPos();
            if (Vec3.atCenterOf(pos).distanceTo(camera) > renderer.getViewDistance()) continue;
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(be, state, 0f, camera, null);
            com.mojang.blaze3d.vertex.PoseStack pose = new com.mojang.blaze3d.vertex.PoseStack();
            pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            renderer.submit(state, pose, frame, cameraState);
        }
        lastFrame = frame.quads();
    }

    private BlockEntityRenderer<?, ?> renderer(BlockEntityType<?> type) {
        BlockEntityRendererProvider<?, ?> provider = BlockEntityRendererRegistry.providers().get(type);
        if (provider == null) return null;
        return renderers.computeIfAbsent(type, t -> provider.create(new BlockEntityRendererProvider.Context()));
    }

    // ---- the console ----

    /** Handles one console line, then runs a tick; returns what was printed meanwhile. */
    public List<String> run(String line) {
        synchronized (this) { printed.clear(); }
        handle(line.trim());
        if (!stopped) tick();
        return printed();
    }

    private synchronized List<String> printed() { return new ArrayList<>(printed); }

    /** Runs n ticks; returns what was printed meanwhile. */
    public List<String> ticks(int n) { return run("tick " + n); }

    private void handle(String line) {
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            runCommand(line.substring(1), playerSource());
            return;
        }
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "use" -> use(words);
                case "attack" -> attack(words);
                case "screen" -> listScreen();
                case "type" -> type(line, words);
                case "click" -> click(line.substring("click".length()).trim());
                case "slide" -> slide(words);
                case "frame" -> writeFrame(words);
                case "tick" -> {
                    need(words, 2, "tick N");
                    int n = Integer.parseInt(words[1]);
                    for (int i = 1; i < n; i++) tick();
                }
                case "quit" -> quit();
                default -> print("[console] unknown line: " + line);
            }
        } catch (NumberFormatException e) {
            print("[console] not a number: " + e.getMessage());
        } catch (ConsoleError e) {
            print("[console] " + e.getMessage());
        }
    }

    private static final class ConsoleError extends RuntimeException {
        ConsoleError(String message) { super(message); }
    }

    private static void need(String[] words, int count, String usage) {
        if (words.length < count) throw new ConsoleError("usage: " + usage);
    }

    private static BlockPos pos(String[] w) {
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private static Direction face(String name) {
        Direction d = Direction.byName(name.toLowerCase(Locale.ROOT));
        if (d == null) throw new ConsoleError("unknown face: " + name);
        return d;
    }

    private CommandSourceStack playerSource() {
        return new CommandSourceStack(server, serverPlayer.level(), serverPlayer, serverPlayer.position(),
                serverPlayer.permissions(), serverPlayer::sendSystemMessage);
    }

    /** Runs a command as the server console (no player); replies print as [server]. */
    public List<String> runServerCommand(String command) {
        synchronized (this) { printed.clear(); }
        runCommand(command, server.createCommandSourceStack());
        return printed();
    }

    private void runCommand(String command, CommandSourceStack source) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.sendFailure(Component.literal("the command broke: " + e));
        }
    }

    /**
     * Calls only the held item's useOn, and an empty hand gives PASS at once; the game first lets
     * the clicked block react, through UseBlockCallback and the block's own use, before it tries
     * the item.
     */
    private void use(String[] w) {
        need(w, 5, "use X Y Z FACE");
        ItemStack held = serverPlayer.getMainHandItem();
        InteractionResult result = held.isEmpty() ? InteractionResult.PASS : held.getItem().useOn(
                new UseOnContext(server.overworld(), serverPlayer, pos(w), face(w[4])));
        print("[use] " + result);
    }

    /**
     * Only asks the AttackBlockCallback listeners, and the first result that is not PASS wins; the
     * block never starts breaking here, which the game does when every listener passes.
     */
    private void attack(String[] w) {
        need(w, 5, "attack X Y Z FACE [sneak]");
        boolean sneak = w.length > 5 && w[5].equals("sneak");
        LocalPlayer player = client.player;
        player.setShiftKeyDown(sneak);
        InteractionResult result = InteractionResult.PASS;
        for (AttackBlockCallback l : AttackBlockCallback.EVENT.listeners()) {
            InteractionResult r = l.interact(player, client.level, InteractionHand.MAIN_HAND, pos(w), face(w[4]));
            if (r != InteractionResult.PASS) {
                result = r;
                break;
            }
        }
        player.setShiftKeyDown(false);
        print("[attack] " + result);
    }

    private void listScreen() {
        Screen screen = client.screen;
        if (screen == null) {
            print("[screen] none");
            return;
        }
        print("[screen] " + screen.getTitle().getString());
        List<AbstractWidget> widgets = screen.widgets();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget w = widgets.get(i);
            String text;
            if (w instanceof EditBox box) text = "EditBox " + box.getValue();
            else if (w instanceof Checkbox box) text = "Checkbox " + box.getMessage().getString() + " " + box.selected();
            else if (w instanceof Button) text = "Button " + w.getMessage().getString();
            else if (w instanceof AbstractSliderButton) text = "Slider " + w.getMessage().getString();
            else text = w.getClass().getSimpleName() + " " + w.getMessage().getString();
            print("[screen] " + i + " " + text);
        }
    }

    private AbstractWidget widget(String index) {
        if (client.screen == null) throw new ConsoleError("no screen is open");
        List<AbstractWidget> widgets = client.screen.widgets();
        int i = Integer.parseInt(index);
        if (i < 0 || i >= widgets.size()) throw new ConsoleError("no widget " + i);
        return widgets.get(i);
    }

    private void type(String line, String[] w) {
        need(w, 2, "type I TEXT");
        if (!(widget(w[1]) instanceof EditBox box)) throw new ConsoleError("widget " + w[1] + " is not an EditBox");
        String rest = line.substring("type".length()).trim();
        int space = rest.indexOf(' ');
        box.setValue(space < 0 ? "" : rest.substring(space + 1));
    }

    private void click(String label) {
        if (client.screen == null) throw new ConsoleError("no screen is open");
        for (AbstractWidget w : client.screen.widgets()) {
            if (!w.getMessage().getString().equals(label)) continue;
            if (w instanceof Button b) {
                b.onPress();
                return;
            }
            if (w instanceof Checkbox c) {
                c.onPress();
                return;
            }
        }
        throw new ConsoleError("no button or checkbox labelled " + label);
    }

    private void slide(String[] w) {
        need(w, 3, "slide I V");
        if (!(widget(w[1]) instanceof AbstractSliderButton slider)) throw new ConsoleError("widget " + w[1] + " is not a slider");
        slider.dragTo(Double.parseDouble(w[2]));
    }

    private void writeFrame(String[] w) {
        need(w, 2, "frame DIR");
        Path dir = Path.of(w[1]);
        if (lastFrame.isEmpty()) {
            print("[frame] none");
            return;
        }
        for (int n = 0; n < lastFrame.size(); n++) {
            Frame.Quad quad = lastFrame.get(n);
            Identifier id = quad.renderType().texture();
            AbstractTexture texture = client.getTextureManager().getTexture(id);
            String size = "none";
            if (texture instanceof DynamicTexture dt && dt.uploadedPixels() != null) {
                size = dt.uploadedWidth() + "x" + dt.uploadedHeight();
                writePng(dir.resolve(n + ".png"), dt);
            }
            StringBuilder corners = new StringBuilder();
            for (Frame.Vertex v : quad.vertices()) {
                corners.append(String.format(Locale.ROOT, " %.2f,%.2f,%.2f", v.pos.x, v.pos.y, v.pos.z));
            }
            print("[frame] " + n + " " + id + " " + size + corners);
        }
    }

    private static void writePng(Path file, DynamicTexture texture) {
        int w = texture.uploadedWidth(), h = texture.uploadedHeight();
        byte[] rgba = texture.uploadedPixels();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (y * w + x) * 4;
                int argb = (rgba[i + 3] & 0xFF) << 24 | (rgba[i] & 0xFF) << 16 | (rgba[i + 1] & 0xFF) << 8 | (rgba[i + 2] & 0xFF);
                image.setRGB(x, y, argb);
            }
        }
        try {
            Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new ConsoleError("cannot write " + file + ": " + e.getMessage());
        }
    }

    // ---- scoreboard commands the host provides ----

    private void registerScoreboardCommands() {
        dispatcher.register(Commands.literal("scoreboard")
                .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("objectives").then(Commands.literal("add")
                        .then(Commands.argument("objective", StringArgumentType.word())
                                .then(Commands.literal("dummy").executes(this::addObjective)))))
                .then(Commands.literal("players").then(Commands.literal("get")
                        .then(Commands.argument("target", StringArgumentType.word())
                                .then(Commands.argument("objective", StringArgumentType.word()).executes(this::getScore))))));
    }

    private int addObjective(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "objective");
        if (server.getScoreboard().addObjective(name) == null) {
            throw new CommandSyntaxException("objective " + name + " exists already");
        }
        ctx.getSource().sendSuccess(() -> Component.literal("objective " + name + " added"), true);
        return 1;
    }

    private int getScore(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String holder = StringArgumentType.getString(ctx, "target");
        String name = StringArgumentType.getString(ctx, "objective");
        Objective objective = server.getScoreboard().getObjective(name);
        if (objective == null) throw new CommandSyntaxException("no objective named " + name);
        Integer score = server.getScoreboard().getScore(holder, objective);
        if (score == null) throw new CommandSyntaxException(holder + " has no score in " + name);
        ctx.getSource().sendSuccess(() -> Component.literal("score of " + holder + " in " + name + ": " + score), false);
        return score;
    }

    // ---- saving ----

    private Path worldFile() { return gameDir.resolve("world").resolve("block_entities.dat"); }

    /**
     * Reads back what quit writes: a count, then for each block entity its block id, packed
     * position and tag. An unknown block id is skipped only after its whole record has been read,
     * so the next record still lines up. The game loads chunks from region files instead.
     */
    private void loadWorld(ServerLevel level) {
        Path file = worldFile();
        if (!Files.exists(file)) return;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(in.readUTF()));
                BlockPos pos = BlockPos.of(in.readLong());
                CompoundTag tag = CompoundTag.read(in);
                if (block == null) continue;
                level.setBlock(pos, block.defaultBlockState(), 0);
                BlockEntity be = level.getBlockEntity(pos);
                if (be != null) be.loadWithComponents(new TagValues(tag));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Saves every block entity of the server level, leaves the level and stops. */
    public void quit() {
        if (stopped) return;
        List<BlockEntity> all = server.overworld().blockEntities();
        try {
            Files.createDirectories(worldFile().getParent());
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(worldFile()))) {
                out.writeInt(all.size());
                for (BlockEntity be : all) {
                    out.writeUTF(BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()).toString());
                    out.writeLong(be.getBlockPos().asLong());
                    TagValues values = new TagValues(new CompoundTag());
                    be.saveCustomOnly(values);
                    values.tag().write(out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        client.setScreen(null);
        client.level.unloadAll();
        Minecraft.clearInstance();
        stopped = true;
        print("[game] stopped");
    }
}
