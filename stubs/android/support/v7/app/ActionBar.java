package android.support.v7.app;

/**
 * Stand-in for android.support.v7.app.ActionBar (obfuscated members): only the members this app
 * calls, forwarded to the platform action bar.
 */
public class ActionBar {

    /** The wrapped platform action bar. */
    private final android.app.ActionBar bar;

    /**
     * Wraps a platform action bar.
     *
     * @param bar the window's action bar
     */
    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /**
     * Sets the title from a string resource.
     *
     * @param resId the string resource id
     */
    public void a(int resId) {
        bar.setTitle(resId);
    }

    /** Makes the title show. */
    public void b() {
        bar.setDisplayShowTitleEnabled(true);
    }
}
