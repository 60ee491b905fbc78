/*
 * Shows the EULA until it is answered. If the private "eula" preferences already record
 * acceptance, it calls onAccepted at once. Otherwise it builds a titleless dialog filled with raw
 * resource text and wires accept, decline and back-key listeners that store the choice and report
 * it. The callback is reached only when the activity implements EulaCallback.
 */
package com.pridarex.library.top100;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

final class EulaDialog {
    static void show(final Activity ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences("eula", Activity.MODE_PRIVATE);

        // The early return skips building the dialog, but the activity still gets onAccepted, so
        // its startup path is the same on every launch after the first answer.
        if (prefs.getBoolean("eula.accepted", false)) {
            if (ctx instanceof EulaCallback) {
                ((EulaCallback) ctx).onAccepted();
            }
            return;
        }

        final Dialog dlg = new Dialog(ctx);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(LayoutIds.eulaDialog);
        final TextView tv = (TextView) dlg.findViewById(ViewIds.eulaText);

        CharSequence rawText = readRawText(ctx, ResourceIds.eula);
        // Every asterisk in the text is replaced with the app name; for example "Welcome to *"
        // becomes "Welcome to " followed by the name.
        final String text = rawText.toString().replace("*", ctx.getResources().getString(StringIds.appName));
        tv.setText(text);

        final ImageButton accept = (ImageButton) dlg.findViewById(ViewIds.acceptButton);
        accept.setOnClickListener(new AcceptListener(prefs, dlg, ctx));

        final ImageButton decline = (ImageButton) dlg.findViewById(ViewIds.declineButton);
        decline.setOnClickListener(new DeclineListener(prefs, dlg, ctx));

        dlg.setOnKeyListener(new BackKeyListener(ctx));
        dlg.show();
    }

    /**
     * Reads the resource line by line and joins the lines with single spaces, so "a\nb" becomes "a
     * b " with a trailing space and line breaks are lost. An IOException yields an empty string,
     * and the finally block closes the reader in every case.
     */
    private static CharSequence readRawText(final Activity ctx, final int id) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(ctx.getResources().openRawResource(id)));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append(' ');
            }
            return buffer;
        } catch (final IOException e) {
            return "";
        } finally {
            // If openRawResource throws before the reader is assigned, in is still null, which
            // closeQuietly accepts.
            closeQuietly(in);
        }
    }

    /**
     * Closes 'closeable', ignoring any checked exceptions. Does nothing if 'closeable' is null.
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException e) {
            // ignore
        }
    }
}
