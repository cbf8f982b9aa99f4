// Stand-in of Brigadier, so that the mod runs here without the game.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {

    public static StringArgumentType string() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readString();
        // Empty text is rejected here, whereas Brigadier's string() argument accepts it.
        if (text.isEmpty()) throw new CommandSyntaxException("Expected string");
        return text;
    }
}
