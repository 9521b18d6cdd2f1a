/*
 * Sets up a user resource pack folder under the game directory's resourcepacks folder and keeps
 * its sounds.json in step with the .ogg files placed in it. ensureAndGenerate creates the folder
 * tree, writes pack.mcmeta and README.txt only when absent, then scans the bgm folder, renames
 * files whose paths are not valid resource paths, and rewrites sounds.json with one streamed sound
 * per file. autoEnableUserPackIfConfigured reaches the pack repository through reflection, appends
 * the pack's ID to the selected list, saves options and reloads resources. The class holds no
 * mutable state; everything is derived from the constants and the files on disk.
 */
package com.example.examplemod.client.sound;

import com.example.examplemod.ClientConfig;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;

import org.slf4j.Logger;

public final class UserBgmPack {

	private static final Logger LOGGER = LogUtils.getLogger();

	/** 作成するリソースパックのフォルダ名 */
	public static final String PACK_DIR_NAME = "BGMFields_UserBGM";

	/** ResourcePackRepository内のパックID（filePack ID形式: "file/<folder>"） */
	public static final String PACK_ID = "file/" + PACK_DIR_NAME;

	/**
	 * Written only when pack.mcmeta is missing, so a file the user has edited is left as it is.
	 */
	private static final String PACK_MCMETA = """
			{
			  "pack": {
			    "pack_format": 15,
			    "description": "BGM Fields - user BGM (drop ogg into sounds/bgm)"
			  }
			}
			""";

	private static final String README = """
			BGM Fields - ユーザーBGM追加方法

			1) このリソースパックをゲーム内で有効化してください（オプション -> リソースパック）
			   パック名: BGMFields_UserBGM

			2) 次のフォルダに .ogg を入れてください
			   resourcepacks/BGMFields_UserBGM/assets/bgmfieldmod/sounds/bgm/

			3) ゲーム内で『音再読込』(または F3+T) を実行してください

			- ファイル名は英数字/アンダースコア/ハイフン推奨（空白は自動で置換します）
			- 追加した曲は Sound ID として bgmfieldmod:bgm.<name> で見えるようになります
			""";

	private UserBgmPack() {}

	/** 無ければフォルダ/メタ/READMEを生成し、sounds.json を作り直す。 */
	public static void ensureAndGenerate() {
		// Any failure, I/O included, is only logged; the caller gets no signal and sounds.json may
		// be left stale.
		try {
			Path packDir = getPackDir();
			Path bgmDir = getBgmSoundsDir(packDir);
			// Creating bgmDir also creates packDir as a parent, so the createDirectories call
			// below is a no-op here.
			Files.createDirectories(bgmDir);

			// pack.mcmeta
			Path mcmeta = packDir.resolve("pack.mcmeta");
			if (Files.notExists(mcmeta)) {
				Files.createDirectories(packDir);
				Files.writeString(mcmeta, PACK_MCMETA, StandardCharsets.UTF_8);
			}

			// README（任意）
			Path readme = packDir.resolve("README.txt");
			if (Files.notExists(readme)) {
				Files.writeString(readme, README, StandardCharsets.UTF_8);
			}

			// Runs on every call, so sounds.json always reflects the files present now, not the
			// first run.
			generateSoundsJson(packDir);
		} catch (Exception e) {
			LOGGER.warn("[BGM Fields] Failed to prepare user BGM resource pack", e);
		}
	}

	/**
	 * 設定が有効なら、パックを選択状態に追加し、追加した場合のみリソースをリロードする。
	 */
	public static void autoEnableUserPackIfConfigured() {
		if (!ClientConfig.autoEnableUserBgmPack)
			return;
		Minecraft mc = Minecraft.m_91087_();
		if (mc == null)
			return;
		try {
			// 可能なら最新のAvailableを取るためにリロード
			try {
				// A failed reflective reload is ignored; the checks below then use whatever pack
				// list the repository already holds.
				Object repo = mc.m_91099_();
				repo.getClass().getMethod("reload").invoke(repo);
			} catch (Exception ignored) {
			}
			// 既に選択済みなら何もしない
			if (isUserPackSelected())
				return;

			// Available一覧に無いと分かった場合は何もしない
			boolean available = false;
			// availableKnown separates "checked and not found" (stop) from "could not check" (go
			// on and select anyway), e.g. when the method is missing or returns a non-Iterable.
			boolean availableKnown = false;
			try {
				Object repo = mc.m_91099_();
				Object availablePacks = repo.getClass().getMethod("getAvailablePacks").invoke(repo);
				if (availablePacks instanceof Iterable<?> it) {
					for (Object o : it) {
						if (o instanceof Pack p && isUserPackId(p.m_10446_())) {
							available = true;
							break;
						}
					}
					availableKnown = true;
				}
			} catch (Exception ignored) {
			}
			if (availableKnown && !available)
				return;

			// 選択ID（順序維持）を作る
			List<String> selectedIds = new ArrayList<>();
			// Existing selection order is kept and the user pack goes last.
			for (Pack p : mc.m_91099_().m_10524_()) {
				selectedIds.add(p.m_10446_());
			}
			// 未選択なら最後に追加
			if (!selectedIds.contains(PACK_ID)) {
				selectedIds.add(PACK_ID);
			}

			// 選択済みIDを反映
			boolean setOk = false;
			{
				Object repo = mc.m_91099_();
				String[] setterNames = {"setSelected", "setSelectedPacks"};
				// For each name, a List parameter is tried before a Collection one, and the first
				// that resolves wins. An exception thrown inside the invoked setter is not
				// NoSuchMethodException, so it reaches the outer catch.
				for (String methodName : setterNames) {
					try {
						repo.getClass().getMethod(methodName, List.class).invoke(repo, selectedIds);
						setOk = true;
						break;
					} catch (NoSuchMethodException nsme) {
						try {
							repo.getClass().getMethod(methodName, Collection.class).invoke(repo,
									selectedIds);
							setOk = true;
							break;
						} catch (NoSuchMethodException ignored) {
							// 次のsetterを試す
						}
					}
				}
			}
			if (!setOk) {
				LOGGER.warn(
						"[BGM Fields] Could not auto-enable user pack (PackRepository API mismatch). Please enable '{}' in Options -> Resource Packs.",
						PACK_DIR_NAME);
				return;
			}

			// Options を保存する
			try {
				// A failure to save options is ignored; the selection still holds for this
				// session.
				mc.f_91066_.m_92169_();
			} catch (Exception ignored) {
			}

			// 変更を反映
			try {
				// By this point the selection is already changed, so a failed reload is only
				// logged and the success message below is still logged.
				mc.m_91391_();
			} catch (Exception e) {
				LOGGER.warn(
						"[BGM Fields] User pack selected but reload failed; press F3+T or use the GUI reload button.",
						e);
			}

			LOGGER.info("[BGM Fields] Auto-enabled resource pack: {}", PACK_ID);
		} catch (Exception e) {
			LOGGER.warn("[BGM Fields] Failed to auto-enable user BGM resource pack", e);
		}
	}

	public static Path getPackDir() {
		// ゲームディレクトリ基準
		Path gameDir = Minecraft.m_91087_().f_91069_.toPath();
		// For example, <gameDir>/resourcepacks/BGMFields_UserBGM.
		return gameDir.resolve("resourcepacks").resolve(PACK_DIR_NAME);
	}

	public static Path getBgmSoundsDir(Path packDir) {
		return packDir.resolve("assets").resolve("bgmfieldmod").resolve("sounds").resolve("bgm");
	}

	public static Path getSoundsJsonPath(Path packDir) {
		return packDir.resolve("assets").resolve("bgmfieldmod").resolve("sounds.json");
	}

	/** ゲーム内オプションのリソースパック選択状態に含まれるか判定する */
	public static boolean isUserPackSelected() {
		Minecraft mc = Minecraft.m_91087_();
		try {
			for (Pack p : mc.m_91099_().m_10524_()) {
				if (isUserPackId(p.m_10446_())) {
					return true;
				}
			}
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Accepts both "file/BGMFields_UserBGM" and the bare folder name; null is never a match.
	 */
	private static boolean isUserPackId(String id) {
		if (id == null)
			return false;
		// "file/" 付き/無しの両方を許容
		return PACK_ID.equals(id) || PACK_DIR_NAME.equals(id);
	}

	private static void generateSoundsJson(Path packDir) throws IOException {
		Path bgmDir = getBgmSoundsDir(packDir);
		// Returns without touching an existing sounds.json, which then keeps its old entries.
		if (Files.notExists(bgmDir))
			return;

		// .ogg を再帰収集
		List<Path> oggFiles = new ArrayList<>();
		collectOggFiles(bgmDir, oggFiles);

		// key=eventPath(bgm.xxx), value=soundName(bgmfieldmod:bgm/xxx)
		Map<String, String> eventKeyToName = new HashMap<>();
		for (Path ogg : oggFiles) {
			// rel like "mysong.ogg" / "sub/hit_1.ogg"
			Path rel = bgmDir.relativize(ogg);
			// Backslashes become '/' so Windows paths give the same keys as other systems.
			String noExt = rel.toString().replace('\\', '/');
			if (noExt.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
				noExt = noExt.substring(0, noExt.length() - 4);
			}

			// Trace: "Sub/My Song.ogg" gives noExt "Sub/My Song" and sanitized "sub/my_song". They
			// differ, so the file is moved to sub/my_song.ogg (or sub/my_song_2.ogg if taken),
			// giving event "bgm.sub.my_song" and name "bgmfieldmod:bgm/sub/my_song".
			String sanitizedNoExt = sanitizeResourcePath(noExt);
			if (!sanitizedNoExt.equals(noExt)) {
				// リソースパスとして使えない名前のファイルはリネームする
				Path target = bgmDir.resolve(sanitizedNoExt + ".ogg");
				target = ensureUnique(target);
				Files.createDirectories(target.getParent());
				// A move with no options throws if target exists. That can happen when
				// ensureUnique runs out of candidates, and it aborts generation before sounds.json
				// is written.
				Files.move(ogg, target);
				// rel/noExt を更新し直す
				noExt = bgmDir.relativize(target).toString().replace('\\', '/');
				if (noExt.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
					noExt = noExt.substring(0, noExt.length() - 4);
				}
				// The path is sanitised again; a suffix from ensureUnique keeps to the allowed
				// chars and makes no "__", so this only makes sure the event key and the sound
				// name come from the same string as the file on disk.
				sanitizedNoExt = sanitizeResourcePath(noExt);
			}
			// Folders become dots, so "a/b.ogg" and "a.b.ogg" both map to "bgm.a.b"; put keeps
			// only the later one.
			String eventPath = "bgm." + sanitizedNoExt.replace('/', '.');
			String soundName = "bgmfieldmod:bgm/" + sanitizedNoExt;
			// HashMap order is unspecified, so the entry order in sounds.json may vary between
			// runs.
			eventKeyToName.put(eventPath, soundName);
		}

		// sounds.json(JSON文字列)を生成（LinkedHashMapやJsonArray等をここでは使わずStringBuilderで組み立て）
		// バニラ互換の形式：{ "bgm.x": { "sounds": [ { "name":"...", "stream": true } ] } }
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		{
			// Counts entries so that every one but the last gets a trailing comma. An empty map
			// writes just "{\n}\n".
			int i = 0;
			for (var e : eventKeyToName.entrySet()) {
				sb.append("  \"").append(escapeJson(e.getKey())).append("\": {\n");
				sb.append("    \"sounds\": [\n");
				sb.append("      { \"name\": \"").append(escapeJson(e.getValue())).append("\", \"stream\": true }\n");
				sb.append("    ]\n");
				sb.append("  }");
				i++;
				if (i < eventKeyToName.size()) {
					sb.append(",");
				}
				sb.append("\n");
			}
		}
		sb.append("}\n");

		Path soundsJson = getSoundsJsonPath(packDir);
		Files.createDirectories(soundsJson.getParent());
		Files.writeString(soundsJson, sb.toString(), StandardCharsets.UTF_8);
		LOGGER.info("[BGM Fields] Generated user sounds.json: {} entries", eventKeyToName.size());
	}

	private static void collectOggFiles(Path dir, List<Path> out) throws IOException {
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
			for (Path p : ds) {
				if (Files.isDirectory(p)) {
					collectOggFiles(p, out);
				} else {
					String name = p.getFileName().toString();
					// Case-insensitive, so "Song.OGG" is collected too.
					if (name.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
						out.add(p);
					}
				}
			}
		}
	}

	/**
	 * Trace: if song.ogg exists, song_2.ogg, song_3.ogg and so on are tried up to song_999.ogg. A
	 * base of "a_" gives "a_2.ogg".
	 */
	private static Path ensureUnique(Path target) {
		if (Files.notExists(target))
			return target;
		String fileName = target.getFileName().toString();
		int dot = fileName.lastIndexOf('.');
		String base = dot >= 0 ? fileName.substring(0, dot) : fileName;
		// A name without a dot gets an empty extension, and the suffix goes at the end.
		String ext = dot >= 0 ? fileName.substring(dot) : "";
		for (int n = 2; n < 1000; n++) {
			// A base that already ends in '_' takes no second one, so the name stays clean.
			Path cand = target.getParent().resolve(base + (base.endsWith("_") ? "" : "_") + n + ext);
			if (Files.notExists(cand))
				return cand;
		}
		// 最悪はそのまま
		return target;
	}

	/**
	 * Trace: "My Song!!" lowercases to "my song!!", maps to "my_song__", and the loop below turns
	 * it into "my_song_".
	 */
	private static String sanitizeResourcePath(String s) {
		// Minecraft resource path: [a-z0-9/._-]
		String lower = s.toLowerCase(Locale.ROOT);
		StringBuilder sb = new StringBuilder(lower.length());
		for (int i = 0; i < lower.length(); i++) {
			char c = lower.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '/' || c == '.' || c == '_'
					|| c == '-';
			sb.append(ok ? c : '_');
		}
		String out = sb.toString().replace("//", "/");
		// ついでに ".." を抑制
		while (out.contains("..")) {
			out = out.replace("..", ".");
		}
		// アンダースコアの過剰連鎖も圧縮（読みやすさ優先）
		while (out.contains("__")) {
			out = out.replace("__", "_");
		}
		return out;
	}

	private static String escapeJson(String s) {
		// Only backslash and double quote are escaped; sanitized keys and names contain neither,
		// so current inputs pass through unchanged.
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** サウンドIDの例を返す */
	public static ResourceLocation exampleId() {
		// Matches the event key an example.ogg at the top of the bgm folder would get from
		// generateSoundsJson.
		return ResourceLocation.m_135820_("bgmfieldmod:bgm.example");
	}
}
