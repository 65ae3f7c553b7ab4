// Stand-in for Mojang's Brigadier com.mojang.brigadier.exceptions.CommandSyntaxException (plain, written from the mod's callers).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(Message message, String input, int cursor) {
        // Passing false leaves these exceptions with no stack trace and no suppressed list, unlike
        // Brigadier, which fills both by default.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message.getString();
        int at = Math.min(cursor, input.length());
        int from = Math.max(0, at - 10);
        return message.getString() + " at position " + cursor + ": " + (from > 0 ? "..." : "")
                + input.substring(from, at) + "<--[HERE]";
    }

    public Message getRawMessage() { return message; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
}
