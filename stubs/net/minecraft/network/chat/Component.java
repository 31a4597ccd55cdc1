// Stand-in for Minecraft's chat Component: styled text with appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/**
 * Unlike Minecraft, where Component is an interface and literal returns a MutableComponent, this
 * stub is one final class whose style and appended parts change in place.
 */
public final class Component {
    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    public Component withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public Component copy() {
        Component copy = new Component(text);
        copy.style = style;
        siblings.forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }

    /** The text with its appended parts. */
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** Host: the text with each click command shown after its part, as a player's chat line. */
    public String render() {
        StringBuilder out = new StringBuilder(text);
        if (style.clickEvent() instanceof ClickEvent.RunCommand run) {
            out.append(" <").append(run.command()).append('>');
        }
        siblings.forEach(sibling -> out.append(sibling.render()));
        return out.toString();
    }
}
