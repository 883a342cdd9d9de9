// Stand-in network: a payload sent from the client is encoded with its registered codec, decoded, and handled for the server player.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> SERVERBOUND = new HashMap<>();
    // The server player the client is connected as.
    public static ServerPlayer serverPlayer;

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) { SERVERBOUND.put(type, new Registration<>(codec, handler)); }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void sendToServer(T payload) {
        Registration<T> registration = (Registration<T>) SERVERBOUND.get(payload.type());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        registration.codec.encode(buf, payload);
        T decoded = registration.codec.decode(buf);
        ServerPlayer player = serverPlayer;
        registration.handler.handle(decoded, new IPayloadContext() {
            @Override public Player player() { return player; }
            // Runs the task at once on the calling thread, unlike NeoForge, which queues it for
            // the main thread.
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
        });
    }
    private static int containerCounter;

    // Opening a menu: the server menu, then the extra data through bytes to the client menu and its registered screen.
    public static OptionalInt openMenu(ServerPlayer player, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        // Ids grow without bound, while the game's counter wraps to stay within 1 to 100.
        int id = ++containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, player.getInventory(), player);
        if (menu == null) return OptionalInt.empty();
        // Any menu already open is replaced without being closed, unlike the game, which closes it
        // first.
        player.containerMenu = menu;
        serverPlayer = player;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        extraData.accept(buf);
        Player client = Minecraft.getInstance().player;
        ClientHost.openScreen(menu.getType(), menu.getType().create(id, client == null ? new Inventory(player) : client.getInventory(), buf), provider.getDisplayName());
        return OptionalInt.of(id);
    }
    private Network() {}
}
