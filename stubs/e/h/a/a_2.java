package e.h.a;

/**
 * Small replacement for a permission request result: a = the permission, b = granted,
 * c = a rationale should be shown.
 */
public class a_2 {
    public final String a;
    public final boolean b;
    public final boolean c;

    a_2(String name, boolean granted, boolean showRationale) {
        a = name;
        b = granted;
        c = showRationale;
    }
}
