package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the obfuscated AlertDialog android.support.v7.app.c: only the members this app
 * calls, built on the platform AlertDialog.
 */
public class c extends AlertDialog {

    /**
     * Creates an empty dialog.
     *
     * @param context the activity context
     */
    public c(Context context) {
        super(context);
    }

    /**
     * What a builder has collected.
     */
    public static class Params {

        /** The context, also used to load texts. */
        public Context a;

        /** The title. */
        public CharSequence f;

        /** The negative button text; no negative button when null. */
        public CharSequence l;

        /** The negative button listener. */
        public DialogInterface.OnClickListener n;

        /** The message. */
        public CharSequence message;

        /** The content view. */
        public View view;

        /** The positive (OK) button listener; no positive button when null. */
        public DialogInterface.OnClickListener positiveListener;

        /** The cancel listener. */
        public DialogInterface.OnCancelListener cancelListener;
    }

    /**
     * Builder of the dialog.
     */
    public static class a {

        /** The collected settings. */
        public final Params a = new Params();

        /**
         * Creates a builder.
         *
         * @param context the activity context
         */
        public a(Context context) {
            a.a = context;
        }

        /** @param view the content view @return this builder */
        public a a(View view) {
            a.view = view;
            return this;
        }

        /** @param listener listener of the OK button @return this builder */
        public a a(DialogInterface.OnClickListener listener) {
            a.positiveListener = listener;
            return this;
        }

        /** @param listener called when the dialog is cancelled @return this builder */
        public a a(DialogInterface.OnCancelListener listener) {
            a.cancelListener = listener;
            return this;
        }

        /** @param message the message @return this builder */
        public a b(CharSequence message) {
            a.message = message;
            return this;
        }

        /** @return the built dialog, not yet shown */
        public c a() {
            c dialog = new c(a.a);
            if (null != a.f) {
                dialog.setTitle(a.f);
            }
            if (null != a.message) {
                dialog.setMessage(a.message);
            }
            if (null != a.view) {
                dialog.setView(a.view);
            }
            if (null != a.positiveListener) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        a.a.getText(android.R.string.ok), a.positiveListener);
            }
            if (null != a.l) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, a.l, a.n);
            }
            if (null != a.cancelListener) {
                dialog.setOnCancelListener(a.cancelListener);
            }
            return dialog;
        }
    }
}
