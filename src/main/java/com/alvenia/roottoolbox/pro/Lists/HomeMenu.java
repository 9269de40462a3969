/*
 * Builds a fixed home menu once, when the class loads. The static block registers ten entries
 * through addItem, which puts each one into both the ordered list and the ID-keyed map so the two
 * stay in step. Each entry's toString returns its display text rather than its ID.
 */
package com.alvenia.roottoolbox.pro.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of the home menu.
 */
public class HomeMenu {

    /**
     * The menu items, in display order.
     */
    public static List<HomeItem> ITEMS = new ArrayList<HomeItem>();

    /**
     * The menu items, by ID.
     */
    public static Map<String, HomeItem> ITEM_MAP = new HashMap<String, HomeItem>();

    static {
        
        // Runs once on first use of the class, and the call order becomes the list order. IDs are
        // matched exactly, so "Contact me" must be looked up with its space.
        addItem(new HomeItem("GooglePlus", "Google Plus"));
        addItem(new HomeItem("Share", "Share"));
        addItem(new HomeItem("General", "General"));
        addItem(new HomeItem("Reboot", "Reboot"));
        addItem(new HomeItem("Wipe", "Wipe"));
        addItem(new HomeItem("Mount", "Mount"));
        addItem(new HomeItem("Advanced", "Advanced"));
        addItem(new HomeItem("Contact me", "Contact me"));
        addItem(new HomeItem("Settings", "Settings"));
        addItem(new HomeItem("Exit", "Exit"));
    }

    /**
     * Appends in call order and maps by id. A second item with an existing id would replace the
     * map entry but appear twice in the list.
     */
    private static void addItem(HomeItem item) {
        ITEMS.add(item);
        ITEM_MAP.put(item.id, item);
    }

    /**
     * A menu entry with its ID and display text.
     */
    public static class HomeItem {
        public String id;
        public String content;

        public HomeItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
