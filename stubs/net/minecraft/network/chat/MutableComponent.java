// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

// Literal text (args == null) or a translation key with its arguments. No language is loaded,
// so a translatable component reads as its key, as the game shows an untranslated key.
public class MutableComponent implements Component {
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public Style getStyle() { return style; }

    public List<Component> getSiblings() { return siblings; }

    public String getString() {
        StringBuilder out = new StringBuilder(text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    public MutableComponent plainCopy() { return new MutableComponent(text, args == null ? null : args.clone()); }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) { return setStyle(change.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting format : formats) s = s.applyFormat(format);
        return setStyle(s);
    }

    public boolean equals(Object o) {
        return o instanceof MutableComponent c && text.equals(c.text) && Arrays.equals(args, c.args)
                && style.equals(c.style) && siblings.equals(c.siblings);
    }

    public int hashCode() { return Objects.hash(text, Arrays.hashCode(args), style, siblings); }

    public String toString() { return (args == null ? text : text + Arrays.toString(args)) + (siblings.isEmpty() ? "" : siblings); }
}
