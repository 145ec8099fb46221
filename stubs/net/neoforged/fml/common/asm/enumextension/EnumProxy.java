// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.fml.common.asm.enumextension;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

// A constant a mod's META-INF/enumextensions.json adds to a vanilla enum. The stand-in enum declares the
// constant itself (its arguments are getParameters()); getValue() finds it by the name the file gives.
public class EnumProxy<E extends Enum<E>> {
    private final Class<E> enumClass;
    private final List<Object> parameters;
    private static final Map<Enum<?>, List<Object>> ARGUMENTS = new HashMap<>();
    private E value;

    public EnumProxy(Class<E> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = List.of(parameters);
    }

    public List<Object> getParameters() { return parameters; }

    // The constructor argument the resolved proxy gave an added constant, or null before it resolved.
    @SuppressWarnings("unchecked")
    public static <T> T argument(Enum<?> constant, int index) {
        List<Object> arguments = ARGUMENTS.get(constant);
        return arguments == null ? null : (T) arguments.get(index);
    }

    public E getValue() {
        if (value != null) return value;
        try {
            for (URL url : Collections.list(enumClass.getClassLoader().getResources("META-INF/enumextensions.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream())) {
                    for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("entries")) {
                        JsonObject entry = e.getAsJsonObject(), params = entry.getAsJsonObject("parameters");
                        if (entry.get("enum").getAsString().equals(enumClass.getName().replace('.', '/')) && params != null && params.has("field")
                                && Class.forName(params.get("class").getAsString().replace('/', '.')).getField(params.get("field").getAsString()).get(null) == this)
                        {
                            value = Enum.valueOf(enumClass, entry.get("name").getAsString());
                            ARGUMENTS.put(value, parameters);
                            return value;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No enum extension entry for " + enumClass.getName());
    }
}
