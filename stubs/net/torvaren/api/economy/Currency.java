/*
 * Stand-in for TorvarenCore (small working replacement): a currency of the economy.
 */
package net.torvaren.api.economy;

/** A currency, known by its id (also the key of a balance in a profile). */
public record Currency(String id) {
    public static final Currency COINS = new Currency("coins");
    public static final Currency GEMS = new Currency("gems");
}
