/*
 * Registers the operator-only "jsscripts" command tree with Brigadier through Fabric's
 * registration callback. Its subcommands open a client GUI, start a stored script, stop a running
 * one, and toggle a script's autorun flag. Script names for tab completion come from JsSStorage
 * for stored .js files and from ScriptEngine for running ones. Each executor sends feedback to the
 * command source and returns 1 on success or 0 on failure. init has to run before commands are
 * registered, since register is only reached through the callback.
 */
package org.melritix.jsscripts.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.melritix.jsscripts.networking.JsSNetworking;
import org.melritix.jsscripts.systems.ScriptEngine;
import org.melritix.jsscripts.systems.ScriptManager;
import org.melritix.jsscripts.util.JsSStorage;

public class JsSCommand {

    public static void init() {
        // register is hooked rather than called directly, so Fabric passes the dispatcher on each
        // registration; the environment argument is never checked, so the command exists in every
        // environment.
        CommandRegistrationCallback.EVENT.register(JsSCommand::register);
    }

    private static final SuggestionProvider<CommandSourceStack> SCRIPT_SUGGESTIONS = (ctx, builder) -> {
        // Lists entries from the storage root and keeps only non-directory paths ending in ".js".
        // This runs on every completion request, so newly saved scripts are suggested without
        // re-registering.
        List<String> scripts = JsSStorage.list("").stream()
                .filter(entry -> !entry.directory() && entry.path().endsWith(".js"))
                .map(JsSStorage.Entry::path)
                .collect(Collectors.toList());
        return SharedSuggestionProvider.suggest(scripts, builder);
    };

    private static final SuggestionProvider<CommandSourceStack> RUNNING_SCRIPTS_SUGGESTIONS = (ctx, builder) -> {
        // Offers the same set of names that the stop executor checks with contains, so a suggested
        // name always passes that check unless the script ends in between.
        return SharedSuggestionProvider.suggest(ScriptEngine.getRunningScripts(), builder);
    };

    private static void register(
            CommandDispatcher<CommandSourceStack> dispatcher,
            CommandBuildContext registryAccess,
            Commands.CommandSelection env
    ) {
        // The permission requirement sits on the root literal, so every subcommand inherits it.
        // The script arguments use StringArgumentType.string(), so names containing characters
        // such as "/" or spaces must be quoted to parse.
        dispatcher.register(
                Commands.literal("jsscripts")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("gui")
                                .executes(ctx -> {
                                    var entity = ctx.getSource().getEntity();
                                    // Sources without a ServerPlayer entity, such as the console,
                                    // fall through to the failure reply and return 0.
                                    if (entity instanceof ServerPlayer player) {
                                        ServerPlayNetworking.send(player, new JsSNetworking.OpenMenu(""));
                                        return 1;
                                    }
                                    ctx.getSource().sendFailure(Component.literal("Only players can open the GUI"));
                                    return 0;
                                })
                        )
                        .then(Commands.literal("run")
                                .then(Commands.argument("script", StringArgumentType.string())
                                        .suggests(SCRIPT_SUGGESTIONS)
                                        .executes(ctx -> {
                                            String script = StringArgumentType.getString(ctx, "script");
                                            // A null result is the only not-found signal, and it
                                            // is checked before anything is run.
                                            String code = JsSStorage.loadScript(script);

                                            if (code != null) {
                                                ScriptManager.run(script, code);
                                                // The false flag keeps this success message from
                                                // being broadcast to other operators.
                                                ctx.getSource().sendSuccess(() -> Component.literal("§a[JsSctripts] Started script: §f" + script), false);
                                                return 1;
                                            } else {
                                                ctx.getSource().sendFailure(Component.literal("Error: Script '" + script + "' not found!"));
                                                return 0;
                                            }
                                        })
                                )
                        )
                        .then(Commands.literal("stop")
                                .then(Commands.argument("script", StringArgumentType.string())
                                        .suggests(RUNNING_SCRIPTS_SUGGESTIONS)
                                        .executes(ctx -> {
                                            String script = StringArgumentType.getString(ctx, "script");
                                            // The name must match a running script exactly, so
                                            // ScriptEngine.stop is only reached for names it
                                            // currently reports.
                                            if (ScriptEngine.getRunningScripts().contains(script)) {
                                                ScriptEngine.stop(script);
                                                ctx.getSource().sendSuccess(() -> Component.literal("§c[JsSctripts] Stopped script: §f" + script), false);
                                                return 1;
                                            } else {
                                                ctx.getSource().sendFailure(Component.literal("Script '" + script + "' is not running."));
                                                return 0;
                                            }
                                        })
                                )
                        )
                        .then(Commands.literal("autorun")
                                .then(Commands.argument("script", StringArgumentType.string())
                                        .suggests(SCRIPT_SUGGESTIONS)
                                        .executes(ctx -> {
                                            String script = StringArgumentType.getString(ctx, "script");
                                            // No existence check is made before the toggle, so any
                                            // string can be flagged. The state is read back
                                            // afterwards so the reply shows the new value: a
                                            // script that was off reports ON.
                                            ScriptManager.toggleAuto(script);

                                            boolean isAuto = ScriptManager.isAuto(script);
                                            String state = isAuto ? "§aON" : "§cOFF";

                                            ctx.getSource().sendSuccess(() -> Component.literal("Autorun for §e" + script + " §f- " + state), false);
                                            return 1;
                                        })
                                )
                        )
        );
    }
}
