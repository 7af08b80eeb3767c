package com.welsaro.g;

/**
 * The Spotify mod that fv's messages point to: its settings connect the account and control
 * playback, and while it is on it polls fv and shows the song that is playing.
 */
public class SpotifyModule extends bc {

    private static final int WIDTH = 140;
    private static final int HEIGHT = 30;

    public SpotifyModule() {
        super("Spotify", "Shows the song playing on Spotify and controls it", 0.01f, 0.3f);
        setIcon('\uEA70');
        register(new dm("Account",
                () -> spotify().isConnected() ? "Disconnect" : spotify().isConnecting() ? "Connecting..." : "Connect",
                () -> {
                    if (spotify().isConnected()) spotify().disconnect();
                    else spotify().connect();
                }));
        register(new dm("Play / Pause", () -> "Play / Pause", () -> spotify().playPause()));
        register(new dm("Next", () -> "Next", () -> spotify().next()));
        register(new dm("Previous", () -> "Previous", () -> spotify().previous()));
    }

    private static fv spotify() {
        return d.INSTANCE.getSpotifyManager();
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
        fv.Track track = spotify().getTrack();
        // Nothing playing shows nothing, except a sample in the HUD editor.
        if (track == null && !isEditorOpen()) return;
        float progress = track == null ? 0.4f : track.durationMs <= 0 ? 0f : track.progress() / (float) track.durationMs;
        gw.drawRoundedRect(0, 0, WIDTH, HEIGHT, bn.radius(), 0x6F000000);
        gs.draw(track == null ? "Song" : track.title, 4, 4, -1, true);
        gs.draw(track == null ? "Artist" : track.artist, 4, 14, 0xFFB4B2C2, true);
        gw.drawRect(4, HEIGHT - 5, WIDTH - 8, 2, 0x40FFFFFF);
        gw.drawRect(4, HEIGHT - 5, (WIDTH - 8) * progress, 2, track != null && track.playing ? 0xFF1DB954 : 0xFFB4B2C2);
    }
}
