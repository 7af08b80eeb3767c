/*
 * Tests the logic under cosmetics and emotes using inline text, JSON and in-memory images, with no
 * game window. ObjModel reads OBJ faces and MTL materials. CosmeticSet and CosmeticManager keep
 * one cosmetic per slot, track ownership and hold other players' sets. SourcedEmote poses bones
 * from keyframes, and ActiveEmote decides when an emote is finished. SkinImages converts old 64x32
 * skins, Assets.sibling resolves files beside a model, and ImageDecoder cuts a vertical strip into
 * timed frames.
 */
package com.welsaro.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The rules under cosmetics and emotes: models, slots, sets, emote timing, skins and files. */
public class CosmeticRulesTest {

    @Test
    public void objFacesBecomeQuadsAndMaterialsAreRead() {
        // The text holds six vertices (the sixth with three colour numbers), three texture
        // coordinates, two named parts (o and g) and a bare usemtl.
        ObjModel model = ObjModel.parse("# comment\nmtllib wings.mtl\nv 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nv 0 2 0\nv 1 2 0 1 0 0\n"
                + "vt 0 0\nvt 1 0\nvt 1 1\no left wing\nusemtl glow_red\nf 1/1 2/2 3/3\n"
                + "f 1 2 3 4 5\ng right\nusemtl\nf -6 -5 -4 -3 -2 -1\n");
        assertEquals("wings.mtl", model.materialLibrary);
        // Parts keep the order in which they appear in the file.
        assertEquals(Arrays.asList("left wing", "right"), new ArrayList<>(model.parts.keySet()));
        List<ObjModel.Face> left = model.parts.get("left wing");
        // A triangle repeats its last corner; its UVs are flipped to count from the top.
        assertArrayEquals(new float[] {0, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0}, left.get(0).positions, 0);
        // vt (0,0) becomes (0,1): each v is replaced by 1 - v.
        assertArrayEquals(new float[] {0, 1, 1, 1, 1, 0, 1, 0}, left.get(0).uvs, 0);
        assertEquals("glow_red", left.get(0).material);
        // A pentagon is a fan of two quads, (0 1 2 3) and (0 3 4 4); no vt, no UVs.
        assertEquals(3, left.size());
        // The second quad (0 3 4 4) is vertices 1, 4, 5 and 5: (0,0,0), (0,1,0), then (0,2,0)
        // twice.
        assertArrayEquals(new float[] {0, 0, 0, 0, 1, 0, 0, 2, 0, 0, 2, 0}, left.get(2).positions, 0);
        // The face has no vt indices, so uvs is null rather than an empty array.
        assertNull(left.get(2).uvs);
        // Negative indices count back; a hexagon gives (0 1 2 3) and (0 3 4 5); one coloured vertex
        // gives every vertex a colour (white where none is given).
        List<ObjModel.Face> right = model.parts.get("right");
        assertEquals(2, right.size());
        // With six vertices, -6 to -1 are vertices 1 to 6, so the second quad is vertices 1, 4, 5
        // and 6.
        assertArrayEquals(new float[] {0, 0, 0, 0, 1, 0, 0, 2, 0, 1, 2, 0}, right.get(1).positions, 0);
        // -1 is opaque white as an int. Only vertex 6 has a colour, and its 1 0 0 becomes
        // 0xFFFF0000.
        assertArrayEquals(new int[] {-1, -1, -1, 0xFFFF0000}, right.get(1).colors);
        // The bare usemtl leaves the right part's material null.
        assertNull(right.get(0).material);

        // The Kd before any newmtl belongs to no material. For glow_red, d 0.5 gives alpha 0x80
        // and Kd 1 0 0 gives red. The -s option and its three numbers are skipped before the
        // texture path.
        model.parseMaterials("Kd 1 1 1\nnewmtl glow_red\nd 0.5\nKd 1 0 0\nmap_Kd -s 1 1 1 tex/red.png\nnewmtl plain\n");
        assertEquals(0x80FF0000, model.materials.get("glow_red").color);
        assertEquals("tex/red.png", model.materials.get("glow_red").texture);
        // A material with no Kd and no d is opaque white, -1, with no texture.
        assertEquals(-1, model.materials.get("plain").color);
        assertNull(model.materials.get("plain").texture);
    }

    @Test
    public void slotsSetsAndOwnership() {
        CosmeticManager manager = new CosmeticManager();
        // The manager's registry already holds hat_tophat and halo_gold, and the top hat is its
        // only HAT.
        Cosmetic hat = manager.getRegistry().get("hat_tophat");
        Cosmetic halo = manager.getRegistry().get("halo_gold");
        assertEquals(Collections.singletonList(hat), manager.getRegistry().getByType(CosmeticSlot.HAT));

        // One cosmetic per slot: a second hat replaces the first; ids come in slot order.
        CosmeticSet set = new CosmeticSet();
        // A second HAT, built directly and not taken from the registry.
        Cosmetic otherHat = new ModelCosmetic("other", "Other", CosmeticSlot.HAT, "builtin:other/model.obj", new JsonObject());
        set.put(halo);
        set.put(hat);
        set.put(otherHat);
        // Putting otherHat replaced hat in the HAT slot. isEquipped(null) is false and does not
        // throw.
        assertFalse(set.isEquipped(hat));
        assertTrue(set.isEquipped(otherHat) && set.isEquipped(halo));
        assertFalse(set.isEquipped(null));
        // Ids follow slot order, not insertion order: halo went in first yet comes after the hat.
        assertEquals(Arrays.asList("other", "halo_gold"), set.getIds());

        // Only the backend's owned list counts.
        manager.setOwned(Collections.singletonList("hat_tophat"));
        // Only ids in the list given to setOwned count as owned, so the registered halo is not.
        assertTrue(manager.isOwned(hat));
        assertFalse(manager.isOwned(halo));
        // Another player's set keeps the known cosmetics it names.
        UUID other = UUID.randomUUID();
        // A player with nothing set has no set at all until setEquipped creates one.
        assertNull(manager.get(other));
        manager.setEquipped(other, Arrays.asList("halo_gold", "no_such_thing", "hat_tophat"));
        // The unknown id is dropped, and the rest come back in slot order, hat before halo.
        assertEquals(Arrays.asList("hat_tophat", "halo_gold"), manager.get(other).getIds());
        assertEquals(halo, manager.getEquipped(other, false, CosmeticSlot.HALO));
    }

    private static SourcedEmote emote(String json) {
        // Builds an emote from inline JSON under a fixed id and name.
        return new SourcedEmote("test", "Test", new JsonParser().parse(json).getAsJsonObject());
    }

    @Test
    public void emoteKeyframesInterpolateHoldLoopAndFinish() throws Exception {
        // Keyframes are given out of order (1.0, 0.0, 2.0). The z value at 2.0 is an expression in
        // query.anim_time, and left_leg_bend has one constant rotation.
        SourcedEmote wave = emote("{\"bones\":{\"right_arm\":{\"rotation\":{\"1.0\":[90,0,0],\"0.0\":[0,0,0],"
                + "\"2.0\":[90,0,\"query.anim_time * 10\"]}},\"left_leg_bend\":{\"rotation\":[0,45,0]}}}");
        // Without animation_length it lasts to its last keyframe; keys are sorted by time.
        assertEquals(2.0, wave.getLength(), 0);
        assertFalse(wave.isLooping());
        // Rows are {time, right-arm x degrees, right-arm z degrees}. At 0.5, x is halfway from 0
        // to 90, which is 45. At 1.5, z is halfway from 0 to the expression at 1.5 (1.5 * 10 =
        // 15), which is 7.5. At 3.0, past the end, time holds at 2.0: x 90, z 2.0 * 10 = 20.
        double[][] expected = {{0.5, 45, 0}, {1.5, 90, 7.5}, {3.0, 90, 20}};
        for (double[] at : expected) {
            ModelPose pose = new ModelPose();
            // A head rotation set beforehand shows whether the emote touches bones it does not
            // name.
            pose.head.set(0.25F, 0, 0);
            wave.animate(pose, at[0]);
            // Emote angles are given in degrees, and the pose holds radians.
            assertEquals(Math.toRadians(at[1]), pose.rightArm.x, 1e-4);
            assertEquals(Math.toRadians(at[2]), pose.rightArm.z, 1e-4);
            assertTrue(pose.rightArm.used && pose.leftLegBend.used);
            assertEquals(Math.toRadians(45), pose.leftLegBend.y, 1e-4);
            // Bones the emote leaves alone keep the game's pose.
            assertEquals(0.25F, pose.head.x, 0);
            assertFalse(pose.head.used || pose.rightArmBend.used);
        }
        SourcedEmote loop = emote("{\"animation_length\":2,\"loop\":true,\"bones\":{\"body\":{\"rotation\":"
                + "{\"0\":[0,0,0],\"2\":[0,20,0]}}}}");
        ModelPose pose = new ModelPose();
        // Looping wraps 2.5 to 0.5 of the 2-second length, a quarter of the way to 20, which is 5
        // degrees.
        loop.animate(pose, 2.5);
        assertEquals(Math.toRadians(5), pose.body.y, 1e-4);

        // Timing runs on wall-clock time from construction. After 80 ms the 0.05 s emote is done,
        // the looping one restarts, and the one with no length is not finished either.
        ActiveEmote once = new ActiveEmote(emote("{\"animation_length\":0.05}"));
        ActiveEmote looping = new ActiveEmote(emote("{\"animation_length\":0.05,\"loop\":true}"));
        ActiveEmote endless = new ActiveEmote(emote("{}"));
        assertFalse(once.isFinished());
        Thread.sleep(80);
        assertTrue(once.isFinished());
        assertFalse(looping.isFinished() || endless.isFinished());
    }

    @Test
    public void legacySkinsGetMirroredLeftLimbs() {
        BufferedImage legacy = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
        legacy.setRGB(4, 16, 0xFFFF0000); // right leg, top face, first column
        legacy.setRGB(44, 20, 0xFF0000FF); // right arm, front, first column
        legacy.setRGB(9, 9, 0xFF00FF00); // face
        // A 64x32 image counts as a skin, while 64x48 and null do not.
        assertTrue(SkinImages.isSkin(legacy));
        assertFalse(SkinImages.isSkin(new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB)) || SkinImages.isSkin(null));
        // The legacy skin is grown to 64 tall, and the face keeps its place.
        BufferedImage modern = SkinImages.toModern(legacy);
        assertEquals(64, modern.getHeight());
        assertEquals(0xFF00FF00, modern.getRGB(9, 9));
        // The right leg top spans x 4..7. Mirrored into the left leg top at 20..23, x 4 lands on
        // 23, with rows moved down 32 (16 to 48). The right arm front (44..47) goes to 36..39 the
        // same way, so 44 lands on 39.
        assertEquals(0xFFFF0000, modern.getRGB(23, 48)); // left leg top, mirrored
        assertEquals(0xFF0000FF, modern.getRGB(39, 52)); // left arm front, mirrored
        // (4, 48) stays transparent, 0: only the mirrored copies are added there.
        assertEquals(0, modern.getRGB(4, 48));
        BufferedImage current = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        current.setRGB(20, 50, 0xFF123456);
        // A 64x64 skin passes through unchanged, and nothing is mirrored over its own left limbs.
        assertEquals(0xFF123456, SkinImages.toModern(current).getRGB(20, 50));
        assertEquals(0, SkinImages.toModern(current).getRGB(23, 48));
    }

    @Test
    public void siblingFilesStayBesideTheModel() {
        String base = "builtin:cosmetics/hat/model.obj";
        // The sibling replaces the last path segment of the model's location, for both builtin:
        // and http locations.
        assertEquals("builtin:cosmetics/hat/model.mtl", Assets.sibling(base, "model.mtl"));
        assertEquals("http://host/c/tex/a.png", Assets.sibling("http://host/c/m.obj", "tex/a.png"));
        // Each of these is empty or would leave the model's folder (absolute, parent-relative, a
        // full URL or a backslash path), and each gives null.
        for (String escape : new String[] {null, "", "/etc/passwd", "../other/model.mtl", "http://evil/x.png",
            "tex\\a.png"}) {
            assertNull(escape, Assets.sibling(base, escape));
        }
        // A base with no folder part gives null too.
        assertNull(Assets.sibling("model.obj", "model.mtl"));
    }

    @Test
    public void stripCapesFollowTheirFrameList() throws Exception {
        BufferedImage strip = new BufferedImage(64, 96, BufferedImage.TYPE_INT_ARGB);
        for (int frame = 0; frame < 3; frame++) {
            // Each 32-tall frame of the 64x96 strip marks its own index in its top-left pixel, so
            // a decoded frame shows where it came from.
            strip.setRGB(0, frame * 32, 0xFF000000 | frame);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(strip, "png", png);
        // With frametime 2, frame 2 lasts 2 ticks (100 ms) and frame 0 lasts 5 ticks (250 ms).
        // Index 7, past the three frames, is dropped.
        JsonObject animation = new JsonParser().parse("{\"frametime\":2,\"frames\":[2,{\"index\":0,\"time\":5},7]}")
                .getAsJsonObject();
        Frames frames = ImageDecoder.decode(png.toByteArray(), animation);
        assertEquals(Arrays.asList(100, 250), frames.getDurations());
        // The first decoded frame is strip frame 2, by its marker pixel, and each frame is 32
        // tall.
        assertEquals(0xFF000002, frames.getImages().get(0).getRGB(0, 0));
        assertEquals(32, frames.getImages().get(1).getHeight());
        // Without a frame list every frame plays in order; without an animation the image is one frame.
        assertEquals(3, ImageDecoder.decode(png.toByteArray(), new JsonObject()).size());
        assertEquals(1, ImageDecoder.decode(png.toByteArray(), null).size());
    }
}
