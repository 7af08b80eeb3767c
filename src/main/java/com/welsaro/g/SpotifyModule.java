/*
 * Registers a HUD module whose four button settings drive the shared SpotifyClient and whose
 * render draws the current track as a 140 by 30 box with title, artist and a progress bar.
 * Enabling and disabling the module switch the client's active flag. Every call fetches the client
 * again through spotify().
 */
package com.welsaro.g;

/**
 * The Spotify mod that SpotifyClient's messages point to: its settings connect the account and control
 * playback, and while it is on it polls SpotifyClient and shows the song that is playing.
 */
public class SpotifyModule extends HudModule {

    private static final int WIDTH = 140;
    private static final int HEIGHT = 30;

    public SpotifyModule() {
        super("Spotify", "Shows the song playing on Spotify and controls it", 0.01f, 0.3f);
        setIcon('\uEA70');
        // The label is worked out from client state each time it is asked for. Pressing the button
        // disconnects only when connected; otherwise it calls connect, even while a connection is
        // pending.
        register(new ButtonSetting("Account",
                () -> spotify().isConnected() ? "Disconnect" : spotify().isConnecting() ? "Connecting..." : "Connect",
                () -> {
                    if (spotify().isConnected()) spotify().disconnect();
                    else spotify().connect();
                }));
        register(new ButtonSetting("Play / Pause", () -> "Play / Pause", () -> spotify().playPause()));
        register(new ButtonSetting("Next", () -> "Next", () -> spotify().next()));
        register(new ButtonSetting("Previous", () -> "Previous", () -> spotify().previous()));
    }

    private static SpotifyClient spotify() {
        return Welsaro.INSTANCE.getSpotifyManager();
    }

    @Override
    public void onEnable() {
        spotify().setActive(true);
    }

    @Override
    public void onDisable() {
        spotify().setActive(false);
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void render(float partialTicks) {
        SpotifyClient.Track track = spotify().getTrack();
        // Nothing playing shows nothing, except a sample in the HUD editor.
        if (track == null && !isEditorOpen()) return;
        // Progress is the share of the track played, for example 90000 of 180000 ms gives 0.5. A
        // duration of zero or less gives 0 rather than a division by zero, and the editor view
        // uses 0.4.
        float progress = track == null ? 0.4f : track.durationMs <= 0 ? 0f : track.progress() / (float) track.durationMs;
        Draw.drawRoundedRect(0, 0, WIDTH, HEIGHT, HudStyle.radius(), 0x6F000000);
        GameText.draw(track == null ? "Song" : track.title, 4, 4, -1, true);
        GameText.draw(track == null ? "Artist" : track.artist, 4, 14, 0xFFB4B2C2, true);
        Draw.drawRect(4, HEIGHT - 5, WIDTH - 8, 2, 0x40FFFFFF);
        // The fill sits on the 132-pixel grey track, 4 pixels in from each side, and is green only
        // while a track is playing.
        Draw.drawRect(4, HEIGHT - 5, (WIDTH - 8) * progress, 2, track != null && track.playing ? 0xFF1DB954 : 0xFFB4B2C2);
    }
}
