package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for android.support.v4.app.NotificationCompat: only the members this app calls.
 */
public final class NotificationCompat {

    /** Category of a notification of a running background service. */
    public static final String CATEGORY_SERVICE = Notification.CATEGORY_SERVICE;

    private NotificationCompat() {
    }

    /**
     * Builds a notification through android.app.Notification.Builder.
     */
    public static class Builder {

        /** The wrapped platform builder. */
        private final Notification.Builder builder;

        /**
         * Creates a builder for a notification channel.
         *
         * @param context any context
         * @param channelId the notification channel
         */
        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** @param title the title @return this builder */
        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** @param category a CATEGORY_ constant @return this builder */
        public Builder setCategory(String category) {
            builder.setCategory(category);
            return this;
        }

        /** @param icon drawable resource id @return this builder */
        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** @param ticker the ticker text @return this builder */
        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** @param onlyAlertOnce alert only the first time @return this builder */
        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        /** @param ongoing whether the user cannot dismiss it @return this builder */
        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** @param show whether to show the time @return this builder */
        public Builder setShowWhen(boolean show) {
            builder.setShowWhen(show);
            return this;
        }

        /** @param text the body text @return this builder */
        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /**
         * Sets the progress bar.
         *
         * @param max the maximum
         * @param progress the current value
         * @param indeterminate whether the progress is unknown
         * @return this builder
         */
        public Builder setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        /** @return the built notification */
        public Notification build() {
            return builder.build();
        }
    }
}
