// Stand-in of Brigadier, so that the mod runs here without the game.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /**
     * This stub does not declare Brigadier's SINGLE_SUCCESS constant.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
