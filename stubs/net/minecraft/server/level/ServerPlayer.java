// Stand-in for Minecraft's ServerPlayer: an online player; what the player receives is printed and kept.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    /** Every line the player received, in order. */
    public final List<String> received = new ArrayList<>();
    private final MinecraftServer server;
    private GameType gameMode = GameType.SURVIVAL;
    private boolean op;
    private Component menuTitle;
    private int containerCounter;

    /** Joins at the spawn point with the offline-mode UUID of the name. */
    public ServerPlayer(MinecraftServer server, String name) {
        super(server.overworld(), UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)),
                name, 0.5, 64, 0.5);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public GameType gameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Operators have moderator permissions, others none. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, new Permissions(op ? 4 : 0));
    }

    public void sendSystemMessage(Component message) {
        receive(message.render());
    }

    public void receive(String line) {
        received.add(line);
        System.out.println(getScoreboardName() + ": " + line);
    }

    /** Closes any open menu, then opens the provider's menu under a fresh container id. */
    public void openMenu(SimpleMenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        menuTitle = provider.getDisplayName();
        receive("[menu opened] " + menuTitle.getString());
    }

    /** Esc: the open menu is removed and the player's own inventory menu is open again. */
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        menu.removed(this);
        containerMenu = inventoryMenu;
        if (menu != inventoryMenu) receive("[menu closed] " + menuTitle.getString());
    }

    public Component menuTitle() {
        return menuTitle;
    }

    /** Breaks the block if PlayerBlockBreakEvents.BEFORE allows it. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level(), this, pos, state, null)) return false;
        return level().removeBlock(pos, false);
    }

    /** Respawns at once with full health and food and an empty inventory. */
    @Override
    protected void die(DamageSource source) {
        receive("[died]");
        getInventory().clearContent();
        removeAllEffects();
        setHealth(getMaxHealth());
        getFoodData().setFoodLevel(20);
        getFoodData().setSaturation(5.0f);
        experienceLevel = 0;
        experienceProgress = 0;
    }
}
