/*
 * Declares a public final class with no members, state or behavior.
 */
package com.pridarex.library.top100;

public final class EmptyHolder
{
}
