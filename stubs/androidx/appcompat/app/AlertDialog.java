// Stand-in for androidx.appcompat's AlertDialog (no Google repository here): its Builder hands on to
// android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    /**
     * Unlike appcompat's Builder, create() here returns android.app.AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
