/*
 * Probes the stored servers in query order on the IntentService worker thread and stops at the
 * first whose URL answers. It then marks that server selected and every other one unselected, all
 * in one transaction.
 */
package net.dradelio.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.jtv.android.models.Server;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Off the main thread, selects the first stored server that answers and unselects the others. When
 * none answers, the selection stays as it is.
 */
public class SelectServerService extends IntentService {
    private static final int TIMEOUT_MS = 3000;

    public SelectServerService() {
        super("SelectServerService");
    }

    public static void start(Context context) {
        context.startService(new Intent(context, SelectServerService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Server> servers = new Select().from(Server.class).execute();
        Server chosen = null;
        for (Server server : servers) {
            // Probes run one at a time, each with up to 3 s to connect and 3 s to read, so a later
            // server is tried only after every earlier one has failed.
            if (answers(server.getUrl())) {
                chosen = server;
                break;
            }
        }
        // When no server answers, nothing is written, so the previous selection stays.
        if (chosen == null) return;
        ActiveAndroid.beginTransaction();
        try {
            for (Server server : servers) {
                // The comparison is by reference, which works because chosen is taken from this
                // same list.
                server.setSelected(server == chosen);
                server.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // Any status below 500 counts as answering, e.g. a 404; a 503 does not.
                return connection.getResponseCode() < 500;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
