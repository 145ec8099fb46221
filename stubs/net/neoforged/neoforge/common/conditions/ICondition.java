// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

// A data file's load condition; CODEC reads {"type": <id in CONDITION_SERIALIZERS>, ...fields}.
public interface ICondition {
    /**
     * Reads and writes only JSON and throws on an unknown type, unlike NeoForge, whose dispatch
     * codec works with any DynamicOps and returns an error result.
     */
    Codec<ICondition> CODEC = Codec.of(json -> {
        JsonObject obj = json.getAsJsonObject();
        ResourceLocation type = ResourceLocation.parse(obj.get("type").getAsString());
        MapCodec<? extends ICondition> codec = NeoForgeRegistries.CONDITION_SERIALIZERS.get(type);
        if (codec == null) throw new JsonParseException("Unknown condition type " + type);
        return codec.decode(obj);
    }, ICondition::encode);

    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    @SuppressWarnings("unchecked")
    private static <C extends ICondition> JsonElement encode(C condition) {
        JsonObject obj = new JsonObject();
        obj.addProperty("type", NeoForgeRegistries.CONDITION_SERIALIZERS.getKey(condition.codec()).toString());
        ((MapCodec<C>) condition.codec()).encode(condition, obj);
        return obj;
    }

    public interface IContext {
        IContext EMPTY = new IContext() {};
    }
}
