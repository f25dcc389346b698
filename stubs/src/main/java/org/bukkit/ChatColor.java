// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit;

/** Chat colours: each is the section sign followed by its code. */
public enum ChatColor {
    RED('c'), GREEN('a'), YELLOW('e'), AQUA('b'), GRAY('7'), WHITE('f'), DARK_AQUA('3'), RESET('r');

    private final String text;

    ChatColor(char code) {
        this.text = "\u00a7" + code;
    }

    /** Turns {@code altChar} + a valid code (0-9, a-f, k-o, r) into a colour code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll("\\Q" + altChar + "\\E(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }

    /** Removes colour codes, for the console. */
    public static String stripColor(String text) {
        return text.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", "");
    }

    @Override
    public String toString() {
        return text;
    }
}
