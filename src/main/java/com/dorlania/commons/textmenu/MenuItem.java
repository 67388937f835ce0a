/*
 * Pairs a menu label with either a submenu to move into or a Runnable action; each constructor
 * sets exactly one of the two and leaves the other null, and TextMenu.execute checks getSubMenu
 * before it calls run.
 */
package com.dorlania.commons.textmenu;

public class MenuItem {

    private final String label;
    private final TextMenu subMenu;
    private final Runnable lambda;

    public MenuItem(String label, TextMenu subMenu) {
        this.label = label;
        this.subMenu = subMenu;
        this.lambda = null;
    }

    public MenuItem(String label, Runnable lambda) {
        this.label = label;
        this.subMenu = null;
        this.lambda = lambda;
    }

    @Override
    public String toString() {
        String s = getLabel() + " -> ";
        if (getSubMenu() != null) {
            s += getSubMenu().getName();
        } else {
            s += lambda.toString();
        }
        return s;
    }

    public String getLabel() {
        return label;
    }

    public TextMenu getSubMenu() {
        return subMenu;
    }

    public void run() {
        // A submenu item has no action, so callers must check getSubMenu first, as
        // TextMenu.execute does.
        if (lambda == null) {
            throw new IllegalStateException("Attempting to run the lambda for this menu item when no lambda exists: " + label);
        }
        lambda.run();
    }

}
