// Stand-in for Minecraft's SoundEvents: the sounds that the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/**
 * Only three sounds are defined, against Minecraft's full list.
 */
public final class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = holder("ui.button.click");
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = holder("block.note_block.pling");
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent(Identifier.withDefaultNamespace("entity.player.levelup"));

    private SoundEvents() {
    }

    private static Holder<SoundEvent> holder(String id) {
        Identifier key = Identifier.withDefaultNamespace(id);
        return new Holder<>(key, new SoundEvent(key));
    }
}
