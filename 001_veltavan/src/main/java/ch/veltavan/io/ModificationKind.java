package ch.veltavan.io;

/**
 * The kind of modification.
 */
public enum ModificationKind
{
  /** Something was created. */
  CREATED,
  /** Something was changed. */
  CHANGED,
  /** Something was deleted. */
  DELETED
}
