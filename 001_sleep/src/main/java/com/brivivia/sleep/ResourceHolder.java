/*
 * Empty final class with no members or state.
 */
package com.brivivia.sleep;

public final class ResourceHolder {
}
