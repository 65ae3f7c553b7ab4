// Stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization (plain, for running the mod without the game).
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;
import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Components as JSON text ({"text"|"translate","with","fallback", style keys, "extra"}); both codecs carry that JSON as a string. */
public final class ComponentSerialization {
    /**
     * Neither codec matches the game's wire format: the game's CODEC encodes the component
     * structure directly, and its stream codec writes that structure as NBT rather than as a JSON
     * string. Data written here, or by the game, therefore cannot be read by the other side.
     */
    public static final Codec<Component> CODEC = Codec.STRING.comapFlatMap(text -> {
        try {
            return DataResult.success(fromJson(JsonParser.parseString(text)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Not a text component: " + text + " (" + e.getMessage() + ")");
        }
    }, c -> toJson(c).toString());
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> ByteBufCodecs.STRING_UTF8.encode(buf, toJson(c).toString()),
            buf -> fromJson(JsonParser.parseString(ByteBufCodecs.STRING_UTF8.decode(buf))));

    public static JsonElement toJson(Component c) {
        JsonObject o = new JsonObject();
        if (c.getContents() instanceof TranslatableContents t) {
            o.addProperty("translate", t.key());
            if (t.fallback() != null) o.addProperty("fallback", t.fallback());
            if (t.args().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : t.args()) {
                    if (arg instanceof Component comp) with.add(toJson(comp));
                    else if (arg instanceof Number n) with.add(n);
                    else if (arg instanceof Boolean b) with.add(b);
                    else with.add(String.valueOf(arg));
                }
                o.add("with", with);
            }
        } else {
            o.addProperty("text", c.getContents().resolve());
        }
        // Only color, bold, italic, clickEvent and a show_text hoverEvent are written or read.
        // Underline, strikethrough, font, insertion and the other hover actions are dropped both
        // ways, though the game keeps them.
        Style s = c.getStyle();
        if (s.color() != null) {
            String name = String.format(Locale.ROOT, "#%06X", s.color());
            for (ChatFormatting f : ChatFormatting.values()) if (s.color().equals(f.getColor())) name = f.getName();
            o.addProperty("color", name);
        }
        if (s.bold() != null) o.addProperty("bold", s.bold());
        if (s.italic() != null) o.addProperty("italic", s.italic());
        if (s.clickEvent() != null) {
            JsonObject e = new JsonObject();
            e.addProperty("action", s.clickEvent().action().name().toLowerCase(Locale.ROOT));
            e.addProperty("value", s.clickEvent().value());
            o.add("clickEvent", e);
        }
        Component hoverText = s.hoverEvent() == null ? null : s.hoverEvent().getValue(HoverEvent.Action.SHOW_TEXT);
        if (hoverText != null) {
            JsonObject e = new JsonObject();
            e.addProperty("action", "show_text");
            e.add("contents", toJson(hoverText));
            o.add("hoverEvent", e);
        }
        if (!c.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : c.getSiblings()) extra.add(toJson(sibling));
            o.add("extra", extra);
        }
        return o;
    }

    private static Object primitive(JsonPrimitive p) {
        if (p.isBoolean()) return p.getAsBoolean();
        if (!p.isNumber()) return p.getAsString();
        double d = p.getAsDouble();
        if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return (int) d;
        if (d == Math.rint(d) && Math.abs(d) < 9.0E15) return p.getAsLong();
        return d;
    }

    public static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        if (json.isJsonArray()) {
            MutableComponent c = Component.empty();
            for (JsonElement e : json.getAsJsonArray()) c.append(fromJson(e));
            return c;
        }
        JsonObject o = json.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) args[i] = with.get(i) instanceof JsonPrimitive p ? primitive(p) : fromJson(with.get(i));
            String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
            c = Component.translatableWithFallback(o.get("translate").getAsString(), fallback, args);
        } else {
            c = Component.literal(o.has("text") ? o.get("text").getAsString() : "");
        }
        Style s = Style.EMPTY;
        if (o.has("color")) {
            String color = o.get("color").getAsString();
            ChatFormatting f = ChatFormatting.getByName(color);
            try {
                s = s.withColor(color.startsWith("#") ? Integer.valueOf(Integer.parseInt(color.substring(1), 16)) : f != null ? f.getColor() : null);
            } catch (NumberFormatException e) {
                // an unreadable colour is left unset
            }
        }
        if (o.has("bold")) s = s.withBold(o.get("bold").getAsBoolean());
        if (o.has("italic")) s = s.withItalic(o.get("italic").getAsBoolean());
        if (o.has("clickEvent")) {
            JsonObject e = o.getAsJsonObject("clickEvent");
            for (ClickEvent.Action a : ClickEvent.Action.values())
                if (a.name().equalsIgnoreCase(e.get("action").getAsString())) s = s.withClickEvent(new ClickEvent(a, e.get("value").getAsString()));
        }
        if (o.has("hoverEvent")) {
            JsonObject e = o.getAsJsonObject("hoverEvent");
            JsonElement contents = e.has("contents") ? e.get("contents") : e.get("value");
            if ("show_text".equals(e.get("action").getAsString()) && contents != null)
                s = s.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, fromJson(contents)));
        }
        c.setStyle(s);
        if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) c.append(fromJson(e));
        return c;
    }
}
