package com.dorrezo.reader.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open clients of the app so that they can all be closed at once.
 */
public class ClientManager {
    private static ClientManager instance;
    private final List<Client> clients = new ArrayList<>();

    private ClientManager() {
    }

    public static synchronized ClientManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClientManager();
        }
        return instance;
    }

    public List<Client> getClients() {
        return new ArrayList<>(clients);
    }

    public void clear() {
        clients.clear();
    }

    public void release() {
        synchronized (ClientManager.class) {
            instance = null;
        }
    }
}
