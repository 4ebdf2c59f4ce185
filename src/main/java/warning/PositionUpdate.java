package warning;

/**
 * A position update as the warner service passes it to the car session, with the display mode
 * (NavigationHelper.getDisplayMode: 2 while the car screen shows the navigation) it was made in.
 */
public final class PositionUpdate {
    public final int mode;

    public PositionUpdate(int mode) {
        this.mode = mode;
    }
}
