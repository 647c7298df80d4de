// Stand-in for Brigadier (stubs/): a literal or argument node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String literal;
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String literal, String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.literal = literal;
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    /** Literals are tried before arguments. */
    public void addChild(CommandNode<S> child) {
        // Two children with one name are both kept, where Brigadier merges the second into the
        // first.
        if (child.literal != null) {
            int i = 0;
            while (i < children.size() && children.get(i).literal != null) i++;
            children.add(i, child);
        } else {
            children.add(child);
        }
    }

    public List<CommandNode<S>> getChildren() { return children; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Command<S> getCommand() { return command; }
    public String getName() { return literal != null ? literal : name; }
    public ArgumentType<?> getType() { return type; }

    /** The parsed value, or null when a literal does not match. */
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (literal == null) return type.parse(reader);
        return literal.equals(reader.readToken()) ? literal : null;
    }
}
