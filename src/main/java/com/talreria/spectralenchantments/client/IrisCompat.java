package com.talreria.spectralenchantments.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Asks Iris whether a shader pack is in use. Iris is not a dependency, so its API is reached
 * through reflection, and without Iris no Iris class is loaded.
 */
final class IrisCompat {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Iris's API object and its query; the query stays null without Iris or once it failed. */
    @Nullable
    private static Object api;
    @Nullable
    private static Method inUse;

    static {
        if (ModList.get().isLoaded("iris")) {
            try {
                Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                api = apiClass.getMethod("getInstance").invoke(null);
                inUse = apiClass.getMethod("isShaderPackInUse");
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.warn("Couldn't reach Iris's API; ghosts are drawn as without shaders", e);
            }
        }
    }

    private IrisCompat() {
    }

    /**
     * Whether Iris is loaded and a shader pack is in use. Asked anew on every call, because
     * the player can switch packs at any time.
     */
    static boolean shaderPackInUse() {
        if (inUse == null) {
            return false;
        }
        try {
            return (boolean) inUse.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Turned off for good, so a broken Iris doesn't log every frame.
            inUse = null;
            LOGGER.warn("Iris's shader pack query failed; ghosts are drawn as without shaders", e);
            return false;
        }
    }
}
