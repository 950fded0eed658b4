/*
 * Tests GameInfoManager's config store, rooted at a temporary folder. Loading local JSON resolves
 * {0:...} placeholders in the values read back, while saving writes them unresolved. Keys set with
 * plain SetAttibute stay out of client.json. A remote config fills a ClientConfig and saves its
 * remaining keys, and empty or malformed input takes the error results.
 */
package com.bradelin.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class GameInfoManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File saved;

    /**
     * Init takes the folder that {0:persistent_path} resolves to, and client.json there is the
     * file that saving writes.
     */
    @Before
    public void init() {
        GameInfoManager.Init(tmp.getRoot().getPath());
        saved = new File(tmp.getRoot(), "client.json");
    }

    private String savedText() throws Exception {
        return new String(Files.readAllBytes(saved.toPath()), "UTF-8");
    }

    @Test
    public void localConfigResolvesPlaceholdersWhileTheSavedFileKeepsThem() throws Exception {
        assertTrue(GameInfoManager.LoadClientConfigLocal("{\"client_config_local\":\"{0:persistent_path}/client.json\","
                + "\"cdn\":\"http://cdn/{0:os}/{0:channel}?t={0:ticks}\",\"channel\":\"play\",\"code_version\":3,\"debug\":1,\"big\":\"true\"}"));
        assertEquals(saved.getPath(), GameInfoManager.GetAttibute("client_config_local"));
        // {0:os} becomes Android, {0:channel} the channel value play, and {0:ticks} a 13-digit
        // number.
        assertTrue(GameInfoManager.GetAttibute("cdn").matches("http://cdn/Android/play\\?t=\\d{13}"));
        assertEquals(3, GameInfoManager.GetAttibuteInt("code_version"));
        assertEquals(3L, GameInfoManager.GetAttibuteLong("code_version"));
        // A missing key reads as 0.
        assertEquals(0, GameInfoManager.GetAttibuteInt("absent"));
        assertTrue(GameInfoManager.GetAttibuteBool("debug"));
        // debug, set to the number 1, reads true, while the string "true" reads false.
        assertFalse(GameInfoManager.GetAttibuteBool("big"));

        GameInfoManager.SetAttibute("session", "not saved");
        GameInfoManager.SetAttibuteForSave("server", "s1");
        assertEquals("not saved", GameInfoManager.GetAttibute("session"));
        // The saved text keeps the unresolved placeholder and the SetAttibuteForSave key, but not
        // the plain SetAttibute one.
        GameInfoManager.SaveClientConfig();
        String text = savedText();
        assertTrue(text.contains("\"client_config_local\":\"{0:persistent_path}/client.json\""));
        assertTrue(text.contains("\"server\":\"s1\""));
        assertFalse(text.contains("session"));
    }

    @Test
    public void remoteConfigFillsClientConfigAndSavesTheOtherKeys() throws Exception {
        GameInfoManager.SetAttibute("client_config_local", saved.getPath());
        // ClientConfig fields are filled from matching keys and kept out of the saved file.
        // patch_url is resolved for reading but saved raw, and the nested notice object is kept as
        // its JSON text, backslash escapes included.
        ClientConfig config = GameInfoManager.LoadClientConfigRemote(
                "{\"dll_version\":20240101,\"small_client\":1,\"pack_version\":7,\"patch_url\":\"{0:os}/patch\",\"notice\":{\"text\":\"a \\\\ b\"}}");
        assertEquals(20240101L, config.dll_version);
        assertEquals(1, config.small_client);
        assertEquals(7, config.pack_version);
        assertEquals("Android/patch", GameInfoManager.GetAttibute("patch_url"));
        assertTrue(savedText().contains("\"patch_url\":\"{0:os}/patch\""));
        assertFalse(savedText().contains("dll_version"));
        assertTrue(GameInfoManager.LoadClientConfigLocal(savedText()));
        assertEquals("{\"text\":\"a \\\\ b\"}", GameInfoManager.GetAttibute("notice"));
    }

    @Test
    public void emptyOrMalformedConfigTakesItsErrorPath() {
        assertFalse(GameInfoManager.LoadClientConfigLocal(""));
        assertFalse(GameInfoManager.LoadClientConfigLocal("{\"a\":"));
        // Here a placeholder naming another key in the same JSON resolves to empty, which gives
        // "/x".
        assertTrue(GameInfoManager.LoadClientConfigLocal("{\"late\":\"{0:later}/x\",\"later\":\"{0:os}\"}"));
        assertEquals("/x", GameInfoManager.GetAttibute("late"));
        // Null remote input returns null, while a JSON array returns a config left unfilled, with
        // dll_version 0.
        assertNull(GameInfoManager.LoadClientConfigRemote(null));
        ClientConfig unfilled = GameInfoManager.LoadClientConfigRemote("[1,2]");
        assertNotNull(unfilled);
        assertEquals(0L, unfilled.dll_version);
    }
}
