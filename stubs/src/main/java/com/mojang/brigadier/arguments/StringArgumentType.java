// Stand-in for Brigadier (stubs/): word (one token) and greedy (rest of the line) strings.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) { this.greedy = greedy; }

    public static StringArgumentType word() { return new StringArgumentType(false); }
    public static StringArgumentType greedyString() { return new StringArgumentType(true); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // A word here takes any characters up to a space, where Brigadier's word() accepts only
        // letters, digits and _ - . +.
        String s = greedy ? reader.readRemaining() : reader.readToken();
        if (s.isEmpty()) throw new CommandSyntaxException("a word is missing");
        return s;
    }
}
