package com.dorlania.commons.textmenu;

/**
 *  This is to indicate that the user did not choose a correct menu item.
 */
public class IllegalMenuChoiceException extends Exception {
    /**
     * Carries the rejected choice in the message; callers decide how to reprompt.
     */
    public IllegalMenuChoiceException(String message) {
        super(message);
    }
}
