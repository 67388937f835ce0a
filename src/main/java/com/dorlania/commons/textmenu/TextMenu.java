/*
 * Holds an ordered list of menu items, renders them numbered from 1, and turns a chosen number
 * into the next menu to show: a submenu item returns that submenu, and an action item runs its
 * action and returns this same menu. Both add methods return this, so calls can be chained.
 */
package com.dorlania.commons.textmenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextMenu {

    private final String name;
    private final List<MenuItem> menuItems;

    public TextMenu(String name) {
        this.name = name;
        this.menuItems = new ArrayList<>();
    }

    public TextMenu add(String label, TextMenu subMenu) {
        MenuItem item = new MenuItem(label, subMenu);
        menuItems.add(item);
        return this;
    }

    public TextMenu add(String label, Runnable lambda) {
        MenuItem item = new MenuItem(label, lambda);
        menuItems.add(item);
        return this;
    }

    @Override
    public String toString() {
        String s = getName() + "\n";
        s += "----------------------------\n";
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem item = menuItems.get(i);
            s += (i + 1) + ") " + item.getLabel() + "\n";
        }
        return s;
    }

    public String getName() {
        return this.name;
    }

    public List<MenuItem> getMenuItems() {
        return Collections.unmodifiableList(menuItems);
    }

    public TextMenu execute(int itemNum) throws IllegalMenuChoiceException {
        // Turns the 1-based choice into a list index before the range check; with three items, 0
        // becomes -1 and 4 becomes 3, so both are rejected, and the message adds 1 back to report
        // the number as entered.
        if (--itemNum < 0 || itemNum >= menuItems.size()) {
            throw new IllegalMenuChoiceException("Invalid menu choice: " + (itemNum + 1));
        }
        MenuItem item = menuItems.get(itemNum);
        if (item.getSubMenu() != null) {
            return item.getSubMenu();
        } else {
            item.run();
            return this;
        }
    }
}
