// Stand-in for Brigadier's CommandSyntaxException: a line that is no known command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's constructors take an exception type and a Message, not a string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
