// Stand-in for Mojang's brigadier (command library): the command tree owner that parses and runs input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Adds the literal to the root, merging into an existing root literal of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                }
                reader.skip();
            }
            node = parseChild(node, reader, source, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Finds the visible child matching the next word; literals are tried before arguments. */
    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.canUse(source)) {
                candidates.add(child);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode) && child.canUse(source)) {
                candidates.add(child);
            }
        }
        CommandSyntaxException error = null;
        // The first candidate that parses wins and is never revisited if a later word fails;
        // brigadier parses each relevant branch to the end and keeps the best result.
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> parsed = new LinkedHashMap<>();
            try {
                if (!child.parse(reader, parsed)) {
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                        reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                // Only the first failure is rethrown; brigadier gathers each candidate's failure
                // and throws that one only when exactly one failed, otherwise a generic unknown
                // command or argument error.
                if (error == null) {
                    error = e;
                }
                continue;
            }
            arguments.putAll(parsed);
            return child;
        }
        reader.setCursor(start);
        if (error != null) {
            throw error;
        }
        String message = node == root ? "Unknown command" : "Incorrect argument for command";
        throw new CommandSyntaxException(message, reader.getString(), start);
    }
}
