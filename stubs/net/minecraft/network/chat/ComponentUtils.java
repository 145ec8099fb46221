// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.network.chat;

import java.util.Collection;

public class ComponentUtils {
    public static MutableComponent formatList(Collection<? extends Component> elements, Component separator) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Component element : elements) {
            if (!first) out.append(separator);
            out.append(element);
            first = false;
        }
        return out;
    }
}
