/*
 * Builds the common config's [serverResourcePack] section and copies each value into a public
 * static field when a config event for this spec arrives. Callers read only the static fields.
 * Until the first load, those fields hold Java defaults (false, null, 0), not the defaults given
 * to define.
 */
package com.example.examplemod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Common config (config/bgmfieldmod-common.toml): the server resource pack.
 */
@Mod.EventBusSubscriber(modid = ExampleMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    static {
        // Static initializers run in text order, so this runs after BUILDER exists and before the
        // first define. Every define below lands inside the pushed section until pop() at SPEC.
        // Moving this block below them would leave them at the top level.
        BUILDER.comment("Resource pack sent to players when they join").push("serverResourcePack");
    }

    private static final ForgeConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Send the server resource pack to joining players")
            .define("enabled", false);

    private static final ForgeConfigSpec.ConfigValue<String> URL = BUILDER
            .comment("Public URL of the pack; empty serves packFile from the internal HTTP server")
            .define("url", "");

    private static final ForgeConfigSpec.ConfigValue<String> PUBLIC_HOST = BUILDER
            .comment("Host name or IP players reach the internal HTTP server at; empty uses server-ip")
            .define("publicHost", "");

    /**
     * The spec accepts only 1 to 65535 for this key.
     */
    private static final ForgeConfigSpec.IntValue PORT = BUILDER
            .comment("Port of the internal HTTP server")
            .defineInRange("port", 8080, 1, 65535);

    private static final ForgeConfigSpec.ConfigValue<String> PACK_FILE = BUILDER
            .comment("Pack zip, relative to the working directory (the game folder)")
            .define("packFile", "BGMFields_ServerPack.zip");

    private static final ForgeConfigSpec.ConfigValue<String> SHA1 = BUILDER
            .comment("SHA-1 of the pack at url, used when packFile is missing")
            .define("sha1", "");

    private static final ForgeConfigSpec.BooleanValue REQUIRED = BUILDER
            .comment("Players must accept the pack")
            .define("required", false);

    private static final ForgeConfigSpec.ConfigValue<String> PROMPT = BUILDER
            .comment("Message shown with the pack request")
            .define("prompt", "");

    static final ForgeConfigSpec SPEC = BUILDER.pop().build();

    public static boolean serverResourcePackEnabled;
    public static String serverResourcePackUrl;
    public static String serverResourcePackPublicHost;
    public static int serverResourcePackPort;
    public static String serverResourcePackFile;
    public static String serverResourcePackSha1;
    public static boolean serverResourcePackRequired;
    public static String serverResourcePackPrompt;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Events for the client config reach this listener too, so matching the spec by identity
        // keeps each class to its own file. The fields are read again on every event that passes.
        if (event.getConfig().getSpec() != SPEC) return;
        serverResourcePackEnabled = ENABLED.get();
        serverResourcePackUrl = URL.get();
        serverResourcePackPublicHost = PUBLIC_HOST.get();
        serverResourcePackPort = PORT.get();
        serverResourcePackFile = PACK_FILE.get();
        serverResourcePackSha1 = SHA1.get();
        serverResourcePackRequired = REQUIRED.get();
        serverResourcePackPrompt = PROMPT.get();
    }
}
