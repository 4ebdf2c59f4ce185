/*
 * Deprecated final subclass of support.SupportBase that adds no members.
 */
package app.compat.legacy;

@Deprecated
public final class LegacyCompatAlias extends support.SupportBase {
}
