package com.example.examplemod.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

/**
 * Starts the stand-in game with the mod: the client, which loads the mod, and the integrated server in
 * the world folder with one player joined, ticks and renders 20 times a second until standard input ends,
 * then stops the server, which saves. Each line typed is run as the player's command, as chat does.
 */
public final class StartGame {
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        Minecraft minecraft = new Minecraft(gameDir);
        ServerPlayer player = minecraft.startSingleplayer("world", "Dev");

        ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<>();
        // Reading standard input blocks, so it runs on its own thread and lines reach the game
        // loop through a concurrent queue. Ticking never waits for typing.
        Thread input = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        input.start();
        // The loop keeps going after input ends until every queued line has run, so the last
        // commands of piped input are not dropped.
        while (input.isAlive() || !lines.isEmpty()) {
            String line = lines.poll();
            // At most one command runs per tick, and blank lines are skipped.
            if (line != null && !line.isBlank()) {
                player.runCommand(line.trim());
            }
            minecraft.tick();
            minecraft.renderFrame(0.0F);
            // The 50 ms sleep gives about 20 ticks a second, less the time each tick and frame
            // take.
            Thread.sleep(50);
        }
        minecraft.stopSingleplayer();
    }
}
