package com.talreria.spectralenchantments;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

/** Starts a game through the host's start, with config files written first when a test needs values. */
public final class TestGames {
	private TestGames() {
	}

	public static Launcher.Game start(Path dir) {
		return start(dir, "", "");
	}

	/** The TOML texts go to the common and the server config file the mod names. */
	public static Launcher.Game start(Path dir, String common, String server) {
		try {
			write(dir.resolve("config").resolve(SpectralConfig.COMMON_FILE), common);
			write(dir.resolve("world/serverconfig").resolve(SpectralConfig.SERVER_FILE), server);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Launcher.start(dir, Dist.CLIENT);
	}

	private static void write(Path file, String toml) throws IOException {
		if (toml.isEmpty()) return;
		Files.createDirectories(file.getParent());
		Files.writeString(file, toml);
	}
}
