// Stand-in for Brigadier (stubs/): a cursor over the command line that argument types read from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    /** Everything up to the next space (or the end). */
    public String readToken() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public String readRemaining() {
        String s = string.substring(cursor);
        cursor = string.length();
        return s;
    }

    /**
     * Reads up to the next space, where Brigadier's readInt stops at the first character that is
     * not a digit, '.' or '-'.
     */
    public int readInt() throws CommandSyntaxException {
        String token = readToken();
        if (token.isEmpty()) throw new CommandSyntaxException("a whole number is missing");
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("not a whole number: " + token);
        }
    }
}
