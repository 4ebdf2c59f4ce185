package app.outline;

/**
 * The app's account credentials and registration data (kept under this name by the build that
 * shrank the app; it is not part of the material library): a e-mail, b password, c first name,
 * d last name, e_3 telephone, f language, g cockpit id, h "1" for a guest account.
 */
public final class c_2 {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e_3;
    public String f;
    public String g;
    public String h;

    public c_2() {
    }

    public c_2(String email, String password) {
        this.a = email;
        this.b = password;
    }

    public c_2(String email, String password, String cockpitId, String guest) {
        this.a = email;
        this.b = password;
        this.g = cockpitId;
        this.h = guest;
    }

    /**
     * True for a guest account.
     */
    public final boolean b() {
        return "1".equals(h);
    }
}
