package t2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats the provider's expiry, Unix seconds as text, for the expiry pill. */
public final class ExpiryFormat {

    public static String format(String expDate) {
        if (expDate == null || expDate.isEmpty() || expDate.equals("null") || expDate.equals("0")) {
            return "Unlimited";
        }
        // Seconds are scaled to milliseconds, and the date uses the device's time zone with
        // English month names. A non-numeric value throws NumberFormatException.
        return new SimpleDateFormat("d MMM yyyy", Locale.US).format(new Date(Long.parseLong(expDate) * 1000L));
    }
}
