/*
 * Attribute holder filled by AttributeGroup.fromJson; settings exists from construction, so
 * parsing writes into it directly.
 */
package app.poi.data;

public final class ReviewAttribute {
  public int id;
  public String name;
  public String poiNode;
  public final AttributeSettings settings = new AttributeSettings();

  public static final class AttributeSettings {
    public String type;
    public boolean wordWrapSupported;
    public boolean inputRequired;
  }
}
