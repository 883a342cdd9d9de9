package example;

import com.priveren.golf.GolfMod;
import com.priveren.golf.block.entity.SculptedGroundBlockEntity;
import com.priveren.golf.client.GolfModClient;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import standin.Loader;
import standin.Play;

/**
 * Plays the host for one trowel edit: loads the mod, builds a 3 x 3 fairway with a player beside
 * it, right-clicks the north-west corner of the centre block with the trowel, and prints the
 * player's message and the four surfaces that meet at that vertex.
 */
public final class TrowelExample {
    /**
     * Loads both mod entry points first, so the registries are filled before any block or item is
     * fetched below.
     */
    public static void main(String[] args) {
        Loader.load(GolfMod.class, GolfModClient.class);
        ServerLevel level = new ServerLevel();
        BlockPos centre = new BlockPos(0, 64, 0);
        // Fills every block around the centre, so all four cells that share the clicked corner
        // exist.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlock(centre.offset(x, 0, z), GolfMod.FAIRWAY_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        ServerPlayer player = new ServerPlayer(level);
        // Stands half a block east of the grid's edge, level with its top face.
        player.setPos(2.5, 65, 0.5);
        level.addFreshEntity(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GolfMod.TERRAIN_TROWEL.get()));
        // The hit lies 0.1 from the centre block's west and north edges, nearest the corner at (0,
        // 65, 0).
        Play.useItemOn(player, InteractionHand.MAIN_HAND, centre, new Vec3(0.1, 65, 0.1), Direction.UP);
        System.out.println(player.messages.getLast().text().getString());
        // The four cells meeting at (0, 65, 0): (-1,64,-1), (0,64,-1), (-1,64,0) and (0,64,0).
        for (BlockPos pos : new BlockPos[] {centre.north().west(), centre.north(), centre.west(), centre}) {
            // The cast holds only while each cell is still a sculpted ground block.
            System.out.println(pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": "
                    + ((SculptedGroundBlockEntity) level.getBlockEntity(pos)).surface());
        }
    }

    private TrowelExample() {
    }
}
