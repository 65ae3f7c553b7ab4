/*
 * Defines the mod's server config schema with NeoForge's ModConfigSpec builder, in six sections:
 * ascension, wheel, herald, warzones, misc and casino. One static initializer fills every public
 * value holder in turn. For each section it pushes the section name, defines each key with its
 * default and, where given, an inclusive range, then pops the section. SPEC is built only after
 * the last pop. Other code reads settings through the public holders, and their values come from
 * the config file once NeoForge has loaded it.
 */
package tech.daldaro.ages.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The numbers live here. The rules live in decisions 5, 5a, 5b.
 */
public final class AgesConfig {
    /**
     * A holder of static fields only, so it cannot be instantiated.
     */
    private AgesConfig() {}

    /**
     * Declared above the static block because static initializers run in text order. If it were
     * placed after the block, it would still be null when the block runs.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue ACTIVE_DAYS;
    /**
     * A fraction in 0.0 to 1.0, not a percent, so the default of 60% is stored as 0.60.
     */
    public static final ModConfigSpec.DoubleValue THRESHOLD;
    public static final ModConfigSpec.IntValue VOTE_WINDOW_HOURS;
    public static final ModConfigSpec.IntValue VOTE_RETRY_HOURS;
    public static final ModConfigSpec.IntValue CEILING_DAYS;
    public static final ModConfigSpec.IntValue CEILING_RETRY_DAYS;
    public static final ModConfigSpec.BooleanValue SHOW_NAMES;

    /**
     * The day is kept as a free string; the spec does no check on its value.
     */
    public static final ModConfigSpec.ConfigValue<String> WHEEL_DAY;
    public static final ModConfigSpec.IntValue WHEEL_HOUR;
    public static final ModConfigSpec.ConfigValue<String> WHEEL_TIMEZONE;
    public static final ModConfigSpec.IntValue WHEEL_WINDOW_HOURS;

    public static final ModConfigSpec.ConfigValue<String> HERALD_MODE;
    public static final ModConfigSpec.ConfigValue<String> HERALD_URL;
    public static final ModConfigSpec.ConfigValue<String> HERALD_TOKEN_ENV;
    public static final ModConfigSpec.IntValue HERALD_RETRY_MAX_DAYS;
    public static final ModConfigSpec.ConfigValue<String> HERALD_SERVER_NAME;
    public static final ModConfigSpec.ConfigValue<String> HERALD_FALLBACK_WEBHOOK;

    public static final ModConfigSpec.ConfigValue<List<? extends String>> WARZONES;
    public static final ModConfigSpec.IntValue WARZONE_MID_Y;
    public static final ModConfigSpec.IntValue WARZONE_DEEP_Y;

    public static final ModConfigSpec.IntValue EXTRACTION_CAP_AGE1;
    public static final ModConfigSpec.IntValue EXTRACTION_IDLE_MINUTES;

    public static final ModConfigSpec.BooleanValue CREATIVE_BYPASS;
    public static final ModConfigSpec.IntValue SWEEP_INTERVAL_TICKS;
    public static final ModConfigSpec.BooleanValue RELOAD_ON_AGE_SET;
    public static final ModConfigSpec.BooleanValue HUD_PROGRESS_LINE;
    public static final ModConfigSpec.BooleanValue RELOAD_AFTER_BOOT;

    public static final ModConfigSpec.BooleanValue CASINO_ENABLED;
    public static final ModConfigSpec.IntValue CASINO_MIN_BUY_IN;
    public static final ModConfigSpec.IntValue CASINO_MAX_BUY_IN;
    public static final ModConfigSpec.IntValue CASINO_BUY_IN_STEP;
    public static final ModConfigSpec.IntValue CASINO_BIG_BLIND_DIVISOR;
    public static final ModConfigSpec.IntValue CASINO_REBUY_WINDOW_SECONDS;
    public static final ModConfigSpec.BooleanValue CASINO_DEV_COMMANDS;

    /**
     * Assigned last in the static block, after every key has been defined on B.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Every push here is matched by a pop before the next section. A missing pop would nest
        // the following keys one level deeper and change their paths in the file.
        B.comment("The ascension clock: decision 5h rule 2 (60% of active players who played in the last 7 days), decision 5b/5h (three-week ceiling).")
                .push("ascension");
        ACTIVE_DAYS = B.comment("A player counts as active if seen within this many days.")
                .defineInRange("active_days", 7, 1, 365);
        THRESHOLD = B.comment("Fraction of active players with capstone credit that opens the vote.")
                .defineInRange("threshold", 0.60, 0.0, 1.0);
        VOTE_WINDOW_HOURS = B.comment("How long a vote stays open. Balance number, not ruled.")
                .defineInRange("vote_window_hours", 72, 1, 720);
        VOTE_RETRY_HOURS = B.comment("After a failed threshold vote, hours before it may reopen.")
                .defineInRange("vote_retry_hours", 72, 1, 1440);
        CEILING_DAYS = B.comment("The safety valve: the Herald opens the vote anyway after this many days in an age.")
                .defineInRange("ceiling_days", 21, 1, 365);
        CEILING_RETRY_DAYS = B.comment("After a failed ceiling vote, days before it reopens.")
                .defineInRange("ceiling_retry_days", 7, 1, 365);
        SHOW_NAMES = B.comment("Show player names in the progress line.").define("show_names", true);
        B.pop();

        B.comment("The wheel (decision 5a, nightly since 2026-09-21). day = DAILY for every night, or a weekday name for weekly.")
                .push("wheel");
        // Defaults to weekly on Wednesday. Any other string, including a misspelled day, passes
        // the spec unchecked because define has no validator here.
        WHEEL_DAY = B.define("day", "WEDNESDAY");
        // Both ends are inclusive, so 0 to 23 covers every hour of the day.
        WHEEL_HOUR = B.defineInRange("hour", 20, 0, 23);
        // A plain string with no validation by the spec; the default has the region/city time-zone
        // id form.
        WHEEL_TIMEZONE = B.define("timezone", "America/Chicago");
        WHEEL_WINDOW_HOURS = B.comment("If nobody spins within this window the server spins by itself.")
                .defineInRange("window_hours", 24, 1, 168);
        B.pop();

        B.comment("The Herald outbox (mod-spec.md 8). The shared secret is read from the environment variable named in token_env, never from a file.")
                .push("herald");
        // A free string like WHEEL_DAY; the spec itself does not restrict it to the three modes
        // its comment names.
        HERALD_MODE = B.comment("http, file, or off. The file (world/ages/herald-<month>.jsonl) is always written.")
                .define("mode", "http");
        HERALD_URL = B.define("url", "http://127.0.0.1:8787/ages");
        // This holds the name of an environment variable, not the token itself.
        HERALD_TOKEN_ENV = B.define("token_env", "AGES_HERALD_TOKEN");
        HERALD_RETRY_MAX_DAYS = B.defineInRange("retry_max_days", 7, 1, 90);
        HERALD_SERVER_NAME = B.comment("The 'server' field of every envelope.").define("server_name", "ages-rebound");
        // The empty string is the default and means the fallback is off.
        HERALD_FALLBACK_WEBHOOK = B.comment("Optional plain Discord webhook URL used when the Herald is down (decision 6.3). Empty = off.")
                .define("fallback_webhook", "");
        B.pop();

        B.comment("Warzone bands for the ages:warzone_origin stamp (mod-spec.md 9.3): '<dimension>' or '<dimension>@y<N'.")
                .push("warzones");
        // defineListAllowEmpty accepts an empty list. The "" supplier gives the value for a newly
        // added element. The validator only checks that each element is a String, not that it
        // follows the band syntax.
        WARZONES = B.defineListAllowEmpty("dimensions", List.of("minecraft:overworld@y<-56"),
                () -> "", o -> o instanceof String);
        // The meter bands for Infinity Cave (economy.md 5): deeper pays more.
        // These depths are working numbers; the cave itself does nothing with depth.
        WARZONE_MID_Y = B.comment("The extraction meter's depth bands (economy.md 5): mid at or below this Y (x1.5).")
                .defineInRange("band_mid_y", -80, -2048, 2048);
        WARZONE_DEEP_Y = B.comment("Deep at or below this Y (x2.0). Working numbers; Infinity Cave itself does nothing with depth.")
                .defineInRange("band_deep_y", -104, -2048, 2048);
        EXTRACTION_CAP_AGE1 = B.comment("Run cap in Cave Marks for Age I; doubles per age (economy.md 5).")
                .defineInRange("run_cap_age1", 200, 1, 100000);
        EXTRACTION_IDLE_MINUTES = B.comment("Minutes without a kill, an ore, or a new chunk before the run's clock stops.")
                .defineInRange("idle_minutes", 3, 1, 120);
        B.pop();

        B.push("misc");
        CREATIVE_BYPASS = B.comment("Creative and spectator players are never wrapped (mod-spec.md 3.2).").define("creative_bypass", true);
        // At Minecraft's standard 20 ticks per second, the default of 20 means one sweep per
        // second, and the top of the range, 1200, means once a minute.
        SWEEP_INTERVAL_TICKS = B.comment("How often each player's inventory is swept for locked items.")
                .defineInRange("sweep_interval_ticks", 20, 1, 1200);
        RELOAD_ON_AGE_SET = B.comment("Run a datapack reload after /ages age set (recipes and KubeJS scripts re-evaluate). " +
                        "Turn off only for quick tests.")
                .define("reload_on_age_set", true);
        HUD_PROGRESS_LINE = B.comment("Show the ascension progress line top left on every client. Off by default (Robin, " +
                        "2026-09-11); the same text stays in /ages age, the ages_progress scoreboard objective, and " +
                        "the Herald. The extraction meter line below the bedrock is separate and always shown.")
                .define("hud_progress_line", false);
        RELOAD_AFTER_BOOT = B.comment("Run one datapack reload right after the server starts, so the first recipe " +
                        "set is built with the tier tables indexed, the tags bound, and the saved age loaded " +
                        "(a cold boot otherwise gated a third of the recipes on staging).")
                .define("reload_after_boot", true);
        B.pop();

        B.comment("The Charta Casino coin bridge (docs/seats/13-poker-bridge.md): Texas Hold'em and Blackjack " +
                        "chips are Lightman's coins, 1c = 1 chip. All amounts in c (copper).")
                .push("casino");
        CASINO_ENABLED = B.comment("Off = Charta Casino hands out its own free chips again and no coins move.")
                .define("enabled", true);
        CASINO_MIN_BUY_IN = B.comment("Smallest buy-in the host can set.").defineInRange("min_buy_in", 10, 1, 1000000);
        // The range allows up to 1000000, so the 8 x max rule is not enforced here. With the
        // default of 1000, 8 x 1000 = 8000 stays under 32767.
        CASINO_MAX_BUY_IN = B.comment("Largest buy-in the host can set. Chip counts on screen are 16-bit, so keep 8 x max under 32767.")
                .defineInRange("max_buy_in", 1000, 1, 1000000);
        // With the defaults, moving from 10c to 1000c in 10c steps stays well under the 127-step
        // limit named in the comment.
        CASINO_BUY_IN_STEP = B.comment("The buy-in slider moves in steps of this many c (Charta options are one byte, so at most 127 steps).")
                .defineInRange("buy_in_step", 10, 1, 1000000);
        // Following the comment, a 1000c buy-in gives a 20c big blind and a 10c small blind. A 10c
        // buy-in gives 10 / 50 = 0, which is raised to the 1c floor.
        CASINO_BIG_BLIND_DIVISOR = B.comment("Big blind = buy-in / this, rounded down, never below 1c. Small blind is half the big blind.")
                .defineInRange("big_blind_divisor", 50, 1, 10000);
        // The range starts at 0, so a zero wait is a valid setting.
        CASINO_REBUY_WINDOW_SECONDS = B.comment("When only one player has chips left the table waits this long for a rebuy before the game ends and everyone cashes out.")
                .defineInRange("rebuy_window_seconds", 30, 0, 600);
        CASINO_DEV_COMMANDS = B.comment("Enable /ages casino dev ... (fake players for the staging test). Off on live.")
                .define("dev_commands", false);
        B.pop();

        // Built after the final pop so that every key defined above belongs to the spec.
        SPEC = B.build();
    }
}
