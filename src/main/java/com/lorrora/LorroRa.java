/*
 * Entry point for the mod: on initialization it calls the duel manager's init, then registers the
 * /kit and /challenge command trees, logging before and after.
 */
package com.lorrora;

import com.lorrora.command.ChallengeCommands;
import com.lorrora.command.KitCommands;
import com.lorrora.duel.DuelManager;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LorroRa implements ModInitializer {
    public static final String MOD_ID = "lorrora";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Duel Mod initializing");

        // Duel setup runs before both command registrations.
        DuelManager.init();
        KitCommands.register();
        ChallengeCommands.register();

        LOGGER.info("Duel Mod ready: /challenge, /kit");
    }
}
