package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Saved Minecraft accounts, kept in accounts.json in the client's folder. New accounts are offline
 * accounts made from a name, with the name-derived UUID the game gives offline players and no
 * access token; switching makes one the game's session.
 */
public final class AccountManager {

    /** One saved account. An empty token marks an offline account. */
    public static final class Account {
        private final String name;
        private final UUID uuid;
        private final String token;

        public Account(String name, UUID uuid, String token) {
            this.name = name;
            this.uuid = uuid;
            this.token = token;
        }

        public String getName() { return name; }
        public UUID getUuid() { return uuid; }
        public boolean isOffline() { return token.isEmpty(); }
    }

    private final File file;
    private final List<Account> accounts = new ArrayList<>();

    public AccountManager(File directory) {
        this.file = new File(directory, "accounts.json");
        load();
    }

    public synchronized List<Account> list() {
        return Collections.unmodifiableList(new ArrayList<>(accounts));
    }

    /**
     * Adds an offline account. Returns null when the name is not a valid Minecraft name (3 to 16
     * letters, digits or underscores); a name already saved returns that account.
     */
    public synchronized Account add(String name) {
        if (name == null || !name.matches("[A-Za-z0-9_]{3,16}")) return null;
        for (Account account : accounts) {
            if (account.name.equalsIgnoreCase(name)) return account;
        }
        Account account = new Account(name, offlineUuid(name), "");
        accounts.add(account);
        save();
        return account;
    }

    public synchronized void remove(Account account) {
        if (accounts.remove(account)) save();
    }

    /**
     * Makes the account the game's session and reconnects to Welsaro as that player. The session
     * being replaced is saved first when it is not in the list, so it can be switched back to.
     * Throws a RuntimeException when the game refuses the session.
     */
    public void switchTo(Account account) {
        SessionInfo current = Welsaro.platform().session();
        synchronized (this) {
            if (current != null && current.getUuid() != null && find(current.getUuid()) == null) {
                String token = current.getAccessToken();
                accounts.add(new Account(current.getName(), current.getUuid(), token == null ? "" : token));
                save();
            }
        }
        Welsaro.platform().setSession(new SessionInfo(account.name, account.uuid, account.token));
        Welsaro.INSTANCE.getSocketManager().reconnect();
    }

    /** The UUID the game gives an offline player of this name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private Account find(UUID uuid) {
        for (Account account : accounts) {
            if (account.uuid.equals(uuid)) return account;
        }
        return null;
    }

    private void load() {
        if (!file.isFile()) return;
        try {
            JsonElement root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (JsonElement element : root.getAsJsonObject().getAsJsonArray("accounts")) {
                JsonObject entry = element.getAsJsonObject();
                accounts.add(new Account(entry.get("name").getAsString(), UUID.fromString(entry.get("uuid").getAsString()),
                        entry.has("token") ? entry.get("token").getAsString() : ""));
            }
        } catch (Exception e) {
            // A damaged file leaves the list with whatever was read before the fault.
            Welsaro.LOGGER.warn("Could not read accounts from {}: {}", file, e.toString());
        }
    }

    private void save() {
        JsonArray list = new JsonArray();
        for (Account account : accounts) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", account.name);
            entry.addProperty("uuid", account.uuid.toString());
            entry.addProperty("token", account.token);
            list.add(entry);
        }
        JsonObject root = new JsonObject();
        root.add("accounts", list);
        try {
            Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Welsaro.LOGGER.warn("Could not save accounts to {}: {}", file, e.toString());
        }
    }
}
