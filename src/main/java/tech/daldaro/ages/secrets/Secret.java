/*
 * A secret definition decoded from data through CODEC. Nested records describe where its letter
 * can be placed in loot and what firing it does. Missing optional fields fall back to defaults:
 * threshold 1, all four ages, once true, placement chance 1.0 and once per world. validate returns
 * readable errors and says nothing when the secret is sound. Its rules split by scope:
 * server-scope secrets may only open previews or leave clues, player-scope ones may give gear but
 * never open previews. Any letter placement is tied to a "found:" counter.
 */
package tech.daldaro.ages.secrets;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

import tech.daldaro.ages.state.AgesState;

/**
 * scope and counter are free strings; only isServer, isFound and validate give them meaning, so a
 * typo in scope is caught only by validate.
 */
public record Secret(
        String id,
        String scope,           // player | server
        String counter,         // source:key, e.g. stat:minecraft:mined/minecraft:stone or found:id
        long threshold,
        List<Integer> ages,     // the ages in which the secret is live
        boolean once,
        Optional<Secret.Placement> placement,
        Secret.OnFire onFire,
        Optional<String> letterText) {

    /**
     * chance is compared against a roll in [0, 1), so values at or above 1.0 always place a
     * letter.
     */
    public record Placement(ResourceLocation lootTable, double chance, boolean oncePerWorld) {
        public static final Codec<Placement> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("loot_table").forGetter(Placement::lootTable),
                Codec.DOUBLE.optionalFieldOf("chance", 1.0).forGetter(Placement::chance),
                Codec.BOOL.optionalFieldOf("once_per_world", true).forGetter(Placement::oncePerWorld)
        ).apply(i, Placement::new));
    }

    public record OnFire(
            Optional<HeraldLine> herald,
            /** log_private - only server-scope secrets may carry one. */
            Optional<LogPrivate> logPrivate,
            Optional<String> openPreview,
            List<ItemGive> items,
            List<ResourceLocation> grants,
            List<String> commands,
            Optional<String> title) {
        /**
         * Every list defaults to empty and every optional to absent, so an empty on_fire object
         * decodes to a secret that does nothing when fired.
         */
        public static final Codec<OnFire> CODEC = RecordCodecBuilder.create(i -> i.group(
                HeraldLine.CODEC.optionalFieldOf("herald").forGetter(OnFire::herald),
                LogPrivate.CODEC.optionalFieldOf("log_private").forGetter(OnFire::logPrivate),
                Codec.STRING.optionalFieldOf("open_preview").forGetter(OnFire::openPreview),
                ItemGive.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(OnFire::items),
                ResourceLocation.CODEC.listOf().optionalFieldOf("grants", List.of()).forGetter(OnFire::grants),
                Codec.STRING.listOf().optionalFieldOf("commands", List.of()).forGetter(OnFire::commands),
                Codec.STRING.optionalFieldOf("title").forGetter(OnFire::title)
        ).apply(i, OnFire::new));
    }

    public record LogPrivate(Optional<String> pointsTo, Optional<String> note) {
        public static final Codec<LogPrivate> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("points_to").forGetter(LogPrivate::pointsTo),
                Codec.STRING.optionalFieldOf("note").forGetter(LogPrivate::note)
        ).apply(i, LogPrivate::new));
    }

    /**
     * components is kept as an unparsed string here, and count defaults to 1.
     */
    public record ItemGive(String item, Optional<String> components, int count) {
        public static final Codec<ItemGive> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("item").forGetter(ItemGive::item),
                Codec.STRING.optionalFieldOf("components").forGetter(ItemGive::components),
                Codec.INT.optionalFieldOf("count", 1).forGetter(ItemGive::count)
        ).apply(i, ItemGive::new));
    }

    public record HeraldLine(String type, String text, boolean isPublic) {
        /**
         * The data key "public" maps to isPublic and defaults to true when absent.
         */
        public static final Codec<HeraldLine> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(HeraldLine::type),
                Codec.STRING.fieldOf("text").forGetter(HeraldLine::text),
                Codec.BOOL.optionalFieldOf("public", true).forGetter(HeraldLine::isPublic)
        ).apply(i, HeraldLine::new));
    }

    /**
     * Only id, scope, counter and on_fire are required; an absent ages list means the secret is
     * live in ages 1 through 4.
     */
    public static final Codec<Secret> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(Secret::id),
            Codec.STRING.fieldOf("scope").forGetter(Secret::scope),
            Codec.STRING.fieldOf("counter").forGetter(Secret::counter),
            Codec.LONG.optionalFieldOf("threshold", 1L).forGetter(Secret::threshold),
            Codec.INT.listOf().optionalFieldOf("ages", List.of(1, 2, 3, 4)).forGetter(Secret::ages),
            Codec.BOOL.optionalFieldOf("once", true).forGetter(Secret::once),
            Placement.CODEC.optionalFieldOf("placement").forGetter(Secret::placement),
            OnFire.CODEC.fieldOf("on_fire").forGetter(Secret::onFire),
            Codec.STRING.optionalFieldOf("letter_text").forGetter(Secret::letterText)
    ).apply(i, Secret::new));

    public boolean isServer() {
        return "server".equals(scope);
    }

    /**
     * A counter such as "found:id" marks a secret that fires when found, the only kind that may
     * carry a placement.
     */
    public boolean isFound() {
        return counter.startsWith("found:");
    }

    /** Checks the secret's shape; returns error strings. */
    public List<String> validate(Predicate<String> tierIsPreview) {
        List<String> out = new ArrayList<>();
        if (!"server".equals(scope) && !"player".equals(scope)) {
            out.add(id + ": scope must be server or player");
        }
        // Only checks that a colon appears somewhere, so "found:" with nothing after it passes.
        if (!counter.contains(":")) {
            out.add(id + ": counter needs a source, like stat:minecraft:mined/minecraft:stone");
        }
        for (int age : ages) {
            // Adds one message per out-of-range entry, so ages [0, 5] yields the same message
            // twice.
            if (age < AgesState.MIN_AGE || age > AgesState.MAX_AGE) out.add(id + ": ages must be within 1..4");
        }
        OnFire f = onFire;
        // Any scope other than "server", even an invalid one already reported above, is checked by
        // the player rules in the else branch.
        if (isServer()) {
            if (!f.items().isEmpty() || !f.grants().isEmpty() || !f.commands().isEmpty()
                    || f.title().isPresent()) {
                out.add(id + ": a server-scope secret may not carry items, grants, commands, or a "
                        + "title (collective secrets unlock mods, they never give gear)");
            }
            if (isFound()) {
                // A found: secret may open only a tier marked as a preview.
                f.openPreview().ifPresent(t -> {
                    // Whether a tier is a preview is left to the caller's predicate, since Secret
                    // itself knows nothing of tiers.
                    if (!tierIsPreview.test(t)) {
                        out.add(id + ": open_preview " + t + " is not a tier with preview: true");
                    }
                });
            } else if (f.openPreview().isPresent()) {
                out.add(id + ": a hidden group milestone never unlocks; it drops a clue "
                        + "(remove open_preview, or make the counter a found: one)");
            }
            // A server milestone that cannot open a preview must at least carry a herald line.
            if (!isFound() && f.herald().isEmpty()) {
                out.add(id + ": a milestone needs a herald clue");
            }
        } else {
            if (f.openPreview().isPresent()) {
                out.add(id + ": a personal achievement may never open a preview "
                        + "(personal achievements give gear)");
            }
            if (f.logPrivate().isPresent()) {
                out.add(id + ": log_private is for server-scope clues");
            }
            // A player-scope secret with a placement gets both this message and the "needs a
            // found: counter" one below, unless its counter starts with "found:".
            if (placement.isPresent()) {
                out.add(id + ": placement is for found: secrets");
            }
        }
        // Applies to both scopes, so a server-scope secret with a placement must also use a
        // "found:" counter.
        if (placement.isPresent() && !isFound()) {
            out.add(id + ": placement needs a found: counter");
        }
        return out;
    }
}
