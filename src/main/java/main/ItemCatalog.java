/*
 * The phone platform's catalog screen. While it is up (stage not 0) render draws nothing. This
 * build opens no catalog: it is a plain stand-in that stays closed.
 */
package main;

final class ItemCatalog {

    /** Stage of the catalog screen; 0 when it is closed. */
    static int stage;

    static void init() {
        stage = 0;
    }

    static void update() {
    }

    static boolean isActive() {
        return stage != 0;
    }

    static void close() {
        stage = 0;
    }
}
