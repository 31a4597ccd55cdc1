/*
 * Holds a player's inventory slots, selected slot, health, food, saturation, experience, active
 * effects and game mode in final fields, and writes them back onto a player later. The snapshot is
 * created through the static factory. When it is applied, the inventory and effects are cleared
 * first, then each stored stack and effect is copied again.
 */
package com.lorrora.duel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** Captures and restores a player's transferable state. */
public final class PlayerSnapshot {

    private final ItemStack[] items = new ItemStack[41];
    private final int selectedSlot;
    private final float health;
    private final int foodLevel;
    private final float saturation;
    private final int xpLevel;
    private final float xpProgress;
    private final MobEffectInstance[] effects;
    private final GameType gameType;

    private PlayerSnapshot(ServerPlayer player) {
        for (int i = 0; i < 41; i++) {
            this.items[i] = player.getInventory().getItem(i).copy();
        }
        this.selectedSlot = player.getInventory().getSelectedSlot();
        this.health = player.getHealth();
        this.foodLevel = player.getFoodData().getFoodLevel();
        this.saturation = player.getFoodData().getSaturationLevel();
        this.xpLevel = player.experienceLevel;
        this.xpProgress = player.experienceProgress;
        // Each effect is copied, so the player's effects ticking down later does not shorten the
        // stored durations.
        this.effects = player.getActiveEffects().stream()
                .map(MobEffectInstance::new)
                .toArray(MobEffectInstance[]::new);
        this.gameType = player.gameMode();
    }

    public static PlayerSnapshot capture(ServerPlayer player) {
        return new PlayerSnapshot(player);
    }

    public void apply(ServerPlayer player) {
        Inventory inv = player.getInventory();
        inv.clearContent();
        for (int i = 0; i < 41; i++) {
            // Copying again keeps the stored stack untouched, so the same snapshot can be applied
            // more than once.
            inv.setItem(i, items[i].copy());
        }
        inv.setSelectedSlot(selectedSlot);
        // Health is never restored below 1, so a snapshot taken at 0.0 health restores 1.0.
        player.setHealth(Math.max(1.0f, health));
        player.getFoodData().setFoodLevel(foodLevel);
        player.getFoodData().setSaturation(saturation);
        player.experienceLevel = xpLevel;
        player.experienceProgress = xpProgress;
        player.removeAllEffects();
        for (MobEffectInstance fx : effects) {
            player.addEffect(new MobEffectInstance(fx));
        }
        player.setRemainingFireTicks(-1);
        player.setGameMode(gameType);
        // Pushes the rebuilt inventory to the client so the restored items show at once.
        player.inventoryMenu.sendAllDataToRemote();
    }
}
