// Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes that runs space-separated input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing, where Brigadier's register returns the registered command node.
     */
    public void register(LiteralArgumentBuilder<S> command) { merge(root, command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        Map<String, Object> arguments = new HashMap<>();
        for (String word : input.split(" ", -1)) node = step(node, word, source, arguments);
        if (node.getCommand() == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> step(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        for (ArgumentBuilder<S, ?> child : node.getArguments())
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word) && child.getRequirement().test(source)) return child;
        // The first argument child that parses the word is taken; Brigadier tries every candidate
        // and ranks the results.
        for (ArgumentBuilder<S, ?> child : node.getArguments())
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                try { arguments.put(argument.getName(), argument.getType().parse(word)); return child; } catch (CommandSyntaxException ignored) {}
            }
        throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }

    private void merge(ArgumentBuilder<S, ?> parent, ArgumentBuilder<S, ?> added) {
        for (ArgumentBuilder<S, ?> child : parent.getArguments())
            if (name(child).equals(name(added))) {
                if (added.getCommand() != null) child.executes(added.getCommand());
                for (ArgumentBuilder<S, ?> grandchild : added.getArguments()) merge(child, grandchild);
                return;
            }
        parent.then(added);
    }

    private String name(ArgumentBuilder<S, ?> node) { return node instanceof LiteralArgumentBuilder<?> literal ? literal.getLiteral() : ((RequiredArgumentBuilder<?, ?>) node).getName(); }
}
