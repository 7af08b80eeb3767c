package com.welsaro.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules under the skins library, the account store and the native module list. */
public class ServiceRulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void skinImagesAreCheckedAndLegacySkinsConvertedAsTheGameDoes() {
        // Only 64x64 and 64x32 are skins; other sizes and null are not.
        assertTrue(SkinImages.isSkin(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)));
        assertTrue(SkinImages.isSkin(new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB)));
        assertFalse(SkinImages.isSkin(new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB)));
        assertFalse(SkinImages.isSkin(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB)));
        assertFalse(SkinImages.isSkin(null));

        BufferedImage legacy = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        legacy.setRGB(4, 16, 0xFF112233);  // right leg, top face, outer corner
        legacy.setRGB(0, 20, 0xFF445566);  // right leg, outer side
        legacy.setRGB(44, 20, 0xFF778899); // right arm, front
        legacy.setRGB(8, 8, 0x80ABCDEF);   // half-transparent face
        BufferedImage modern = SkinImages.toModern(legacy);
        assertEquals(64, modern.getHeight());
        // The left limbs are the right ones mirrored: x 4 of the leg's top lands on x 23.
        assertEquals(0xFF112233, modern.getRGB(23, 48));
        // The outer sides swap and mirror: x 0-3 of the right leg become x 24-27, so 0 lands on
        // 27, and y moves down 32 (20 to 52).
        assertEquals(0xFF445566, modern.getRGB(27, 52));
        // The arm's front x 44-47 becomes 36-39 mirrored, so 44 lands on 39.
        assertEquals(0xFF778899, modern.getRGB(39, 52));
        // The right leg stays where it was.
        assertEquals(0xFF112233, modern.getRGB(4, 16));
        assertEquals(0, modern.getRGB(0, 40)); // no right-leg overlay comes from nowhere

        // As the game shows it: the base layer opaque, the hat layer keeps its alpha.
        BufferedImage overlay = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        overlay.setRGB(40, 8, 0x40FFFFFF);
        // The half-transparent face pixel of 0x80 reads back as fully opaque.
        assertEquals(0xFF, SkinImages.opaqueBase(modern).getRGB(8, 8) >>> 24);
        assertEquals(0x40, SkinImages.opaqueBase(overlay).getRGB(40, 8) >>> 24);
    }

    @Test
    public void accountsAreKeptInTheFolderByNameAndOfflineUuid() throws Exception {
        File dir = temp.newFolder();
        AccountManager store = new AccountManager(dir);
        // Names must be 3 to 16 characters without spaces; "ab" is 2 and "seventeen_letters" is
        // 17, so all three give null.
        assertNull(store.add("ab"));
        assertNull(store.add("has space"));
        assertNull(store.add("seventeen_letters"));
        AccountManager.Account alice = store.add("Alice_1");
        // Names match regardless of case, and a repeat returns the account already held.
        assertSame(alice, store.add("alice_1"));
        store.add("Bob");
        // The offline UUID the game gives the name (version 3 of "OfflinePlayer:<name>").
        assertEquals(UUID.nameUUIDFromBytes("OfflinePlayer:Alice_1".getBytes(StandardCharsets.UTF_8)), alice.getUuid());
        assertEquals(3, alice.getUuid().version());
        assertTrue(alice.isOffline());

        // A fresh store on the same folder reads the file back, in the order the accounts were
        // added.
        List<AccountManager.Account> read = new AccountManager(dir).list();
        assertEquals(2, read.size());
        assertEquals("Alice_1", read.get(0).getName());
        assertEquals(alice.getUuid(), read.get(0).getUuid());
        store.remove(alice);
        assertEquals("Bob", new AccountManager(dir).list().get(0).getName());
        assertEquals(1, new AccountManager(dir).list().size());

        // A truncated file reads as no accounts rather than throwing.
        Files.write(new File(dir, "accounts.json").toPath(), "{\"accounts\":[".getBytes(StandardCharsets.UTF_8));
        assertTrue(new AccountManager(dir).list().isEmpty());
    }

    @Test
    public void nativeModulesAreListedOnceByPathAsTheProcessMapsThem() throws Exception {
        List<String> before = NativeLibraries.list();
        assertTrue(before.toString(), before.stream().anyMatch(p -> p.startsWith(System.getProperty("java.home"))));
        File zlib = null;
        // Only the subfolders one level below these folders are searched, and the last libz.so.1
        // found wins.
        for (String dir : new String[] {"/lib", "/usr/lib", "/lib64", "/usr/lib64"}) {
            File[] subdirs = new File(dir).listFiles();
            for (File candidate : subdirs == null ? new File[0] : subdirs) {
                if (new File(candidate, "libz.so.1").isFile()) zlib = new File(candidate, "libz.so.1");
            }
        }
        // A library loaded from a folder with a space in its name, then deleted, as injected ones often are.
        File copy = new File(temp.newFolder("dir with space"), "libinjected.so.1");
        Files.copy(zlib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.load(copy.getPath());
        // Deleting the file leaves the library mapped into the process.
        assertTrue(copy.delete());
        List<String> after = NativeLibraries.list();
        // The path with a space is kept whole and listed once, though the library is mapped in
        // several segments.
        assertEquals(1, after.stream().filter(copy.getPath()::equals).count());
        // Linux marks the mapping of a deleted file with " (deleted)"; the list keeps the plain
        // path without that suffix.
        assertTrue(after.stream().allMatch(p -> p.startsWith("/") && !p.endsWith(")")));
        assertEquals(after.size(), after.stream().distinct().count());
    }
}
