/*
 * Holds two static int ids, named primary and secondary, that any code can reassign.
 */
package yo.internal.lists;

public abstract class IdConstants {
    public static int idPrimary = 2131427981;
    public static int idSecondary = 2131428312;
}
