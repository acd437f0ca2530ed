/*
 * The two levels that a PublicAPI annotation can give an element.
 */
package ch.veltavan.api;

/**
 * Who sees a public API element: every script author, or only advanced ones.
 */
public enum IvyScriptVisibility
{
  NOVICE,
  ADVANCED
}
