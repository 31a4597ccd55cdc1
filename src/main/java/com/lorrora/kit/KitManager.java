package com.lorrora.kit;

import com.lorrora.LorroRa;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Kit storage layer. Handles loading and saving kits to disk as a single NBT file
 * (compressed).
 *
 * <p>Each kit stores:</p>
 * <ul>
 *   <li>Name</li>
 *   <li>Owner UUID and name, if any</li>
 *   <li>Slot contents (only non-empty slots 0..40)</li>
 * </ul>
 *
 * <p>This class is a static utility.</p>
 */
public final class KitManager {

    /** File used to persist kits (gzipped NBT). */
    private static final String FILE_NAME = "kits.nbt";

    /** In-memory map of kit name -> Kit. Lowercased keys for case-insensitive lookup. */
    // Insertion-ordered.
    private static final Map<String, Kit> KITS = new LinkedHashMap<>();

    /**
     * Both fields are set by load(). Until then, and after a load that failed, save() is a no-op.
     */
    private static HolderLookup.Provider registryAccess;
    private static Path file;

    private KitManager() {}

    /** Loads kits from the kit file, replacing those in memory. */
    public static void load(MinecraftServer server) {
        registryAccess = server.registryAccess();
        file = FabricLoader.getInstance().getConfigDir().resolve("lorrora").resolve(FILE_NAME);
        // Memory is cleared before the file check, so a missing file leaves no kits.
        KITS.clear();
        if (!Files.exists(file)) {
            LorroRa.LOGGER.info("No kits file yet, starting with empty kit list ({})", file);
            return;
        }
        try {
            // No size limit is applied when reading the file.
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            ListTag list = root.getListOrEmpty("Kits");
            for (int i = 0; i < list.size(); i++) {
                Kit kit = fromNbt(list.getCompoundOrEmpty(i), registryAccess);
                if (kit != null) {
                    // Names differing only in case share one key. The later entry's data wins, but
                    // the map keeps the first entry's position.
                    KITS.put(normalize(kit.name()), kit);
                }
            }
            LorroRa.LOGGER.info("Loaded {} kits", KITS.size());
        } catch (IOException | RuntimeException e) {
            // Kits read before the failure stay loaded. Saving is turned off, so save() cannot
            // overwrite the file with that partial set and lose the kits it could not read.
            LorroRa.LOGGER.error("Failed to load kits from {}", file, e);
            file = null;
        }
    }

    /** Persists every kit to disk. */
    public static void save() {
        if (registryAccess == null || file == null) return;
        try {
            Files.createDirectories(file.getParent());
            CompoundTag root = new CompoundTag();
            ListTag list = new ListTag();
            for (Kit kit : KITS.values()) {
                list.add(toNbt(kit, registryAccess));
            }
            root.put("Kits", list);
            // The whole list is written as one gzipped compound under "Kits".
            NbtIo.writeCompressed(root, file);
        } catch (IOException | RuntimeException e) {
            // An item that fails to encode throws inside toNbt, so the whole save stops and the
            // file is not written.
            LorroRa.LOGGER.error("Failed to save kits to {}", file, e);
        }
    }

    /**
     * Save the contents of a kit from the editor GUI. Items are copied defensively so the
     * editor's live container can be discarded safely.
     *
     * <p>The first save stamps the {@code owner}; subsequent saves preserve the original owner.</p>
     */
    public static void saveFromEditor(String name, ItemStack[] slotSnapshot, ServerPlayer owner) {
        String key = normalize(name);
        Kit existing = KITS.get(key);
        // An existing kit keeps its first owner. The editing player becomes owner only when the
        // key is new.
        UUID ownerUuid = existing != null ? existing.ownerUuid() : owner.getUUID();
        String ownerName = existing != null ? existing.ownerName() : owner.getScoreboardName();
        // The snapshot needs 41 non-null entries. Each is copied, so later edits to the editor
        // container do not reach the stored kit.
        ItemStack[] clones = new ItemStack[Kit.SIZE];
        for (int i = 0; i < Kit.SIZE; i++) {
            clones[i] = slotSnapshot[i].copy();
        }
        // The key is case-insensitive, but the stored name takes the casing of this save.
        KITS.put(key, new Kit(name, clones, ownerUuid, ownerName));
        save();
    }

    /** True if {@code player} owns the kit (or the kit has no owner). */
    public static boolean isOwner(Kit kit, ServerPlayer player) {
        // A null owner lets every player pass.
        return kit.ownerUuid() == null || kit.ownerUuid().equals(player.getUUID());
    }

    /** Removes a kit by name. Returns true if it existed. */
    public static boolean delete(String name) {
        boolean removed = KITS.remove(normalize(name)) != null;
        // Disk is only rewritten when something was actually removed.
        if (removed) save();
        return removed;
    }

    /** Returns the kit with the given name, or null. */
    public static Kit get(String name) {
        return KITS.get(normalize(name));
    }

    /** Names of every registered kit. Unmodifiable view. */
    public static Collection<String> names() {
        // These are the lowercased keys, not display names. The view reflects later changes to the
        // map.
        return Collections.unmodifiableCollection(KITS.keySet());
    }

    /** Every kit. Unmodifiable view. */
    public static Collection<Kit> all() {
        return Collections.unmodifiableCollection(KITS.values());
    }

    /** Validates a kit name (alphanumerics + underscore + dash, length 1..32). */
    public static boolean isValidName(String name) {
        // Without the UNICODE_CHARACTER_CLASS flag, \w is only ASCII letters, digits and
        // underscore. A null name throws.
        return !name.isEmpty() && name.length() <= 32 && name.matches("[\\w-]+");
    }

    public static String normalize(String name) {
        // Locale.ROOT gives the same lowercasing whatever the server's default locale is.
        return name.toLowerCase(Locale.ROOT);
    }

    /** Serializes a kit to NBT in the format used by {@link #save()} and {@link #load}. */
    private static CompoundTag toNbt(Kit kit, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", kit.name());
        if (kit.ownerUuid() != null) {
            tag.putString("OwnerUuid", kit.ownerUuid().toString());
            // When an owner UUID exists but its name is null, an empty string is written.
            tag.putString("OwnerName", kit.ownerName() == null ? "" : kit.ownerName());
        }

        ListTag list = new ListTag();
        for (int i = 0; i < Kit.SIZE; i++) {
            ItemStack stack = kit.slots()[i];
            if (stack.isEmpty()) continue; // skip empties to save space
            CompoundTag entry = new CompoundTag();
            // The index is stored because empty slots are skipped, so list order alone cannot
            // restore positions.
            entry.putInt("Slot", i);
            Tag itemTag = ItemStack.CODEC
                    .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), stack)
                    .getOrThrow();
            entry.put("Item", itemTag);
            list.add(entry);
        }
        tag.put("Slots", list);
        return tag;
    }

    /** Reverse of {@link #toNbt(Kit, HolderLookup.Provider)}. Returns null if the name is missing. */
    private static Kit fromNbt(CompoundTag tag, HolderLookup.Provider registries) {
        String name = tag.getStringOr("Name", "");
        if (name.isEmpty()) return null;

        UUID ownerUuid = null;
        String ownerUuidStr = tag.getStringOr("OwnerUuid", "");
        if (!ownerUuidStr.isEmpty()) {
            // An unparseable UUID leaves the owner null, which isOwner treats as ownerless.
            try { ownerUuid = UUID.fromString(ownerUuidStr); } catch (IllegalArgumentException ignored) {}
        }
        // A missing owner name reads back as an empty string, not null.
        String ownerName = tag.getStringOr("OwnerName", "");

        ItemStack[] slots = new ItemStack[Kit.SIZE];
        for (int i = 0; i < Kit.SIZE; i++) slots[i] = ItemStack.EMPTY;
        ListTag list = tag.getListOrEmpty("Slots");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            int idx = entry.getIntOr("Slot", -1);
            // Indexes outside 0..40 are skipped. If an index repeats, the later entry wins.
            if (idx < 0 || idx >= Kit.SIZE) continue;
            // An item that fails to decode throws, so load() keeps the file from being rewritten
            // without it.
            ItemStack stack = entry.getCompound("Item")
                    .map(itemTag -> ItemStack.CODEC.parse(
                            registries.createSerializationContext(NbtOps.INSTANCE), itemTag)
                            .getOrThrow())
                    .orElse(ItemStack.EMPTY);
            slots[idx] = stack;
        }
        return new Kit(name, slots, ownerUuid, ownerName);
    }
}
