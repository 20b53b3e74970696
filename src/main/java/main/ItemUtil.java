/*
 * The name that some screens use for Player's items, money and stats.
 */
package main;

final class ItemUtil extends Player {
}
