/*
 * Holds a single private static status string initialised to "Not loaded".
 */
package com.dravetia.spacegems.effects;

public final class LoadStatus {
private static String status = "Not loaded";
}
