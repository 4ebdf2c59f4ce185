/*
 * Deprecated final subclass of compat.CompatBase that adds no members.
 */
package app.compat.legacy;

@Deprecated
public final class LegacyCompatAliasB extends compat.CompatBase {
}
