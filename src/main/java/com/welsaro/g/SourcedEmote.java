package com.welsaro.g;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An emote read from a Bedrock-like animation:
 * <pre>{"animation_length": 4.0, "loop": false,
 *  "bones": {"right_arm": {"rotation": [0, 0, 90]},
 *            "right_arm_bend": {"rotation": {"0.0": [0, 0, 0], "0.25": [0, 0, "90 - math.sin(query.anim_time * 360) * 10"]}}}}</pre>
 * A rotation is one [x, y, z] or keyframes by time in seconds, interpolated linearly and held
 * before the first and after the last. Values are degrees in the model's own axes (as the
 * vanilla model parts use them), numbers or Molang with {@code query.anim_time} = the time in
 * the animation. A driven bone replaces the vanilla angles; other bones keep them. The bones are
 * head, body, right_arm, left_arm, right_leg, left_leg and the lower-limb bends right_arm_bend,
 * left_arm_bend, right_leg_bend, left_leg_bend.
 */
public final class SourcedEmote extends Emote {
    private static final String[] BONES = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg",
            "right_arm_bend", "left_arm_bend", "right_leg_bend", "left_leg_bend"};

    private final JsonObject source;
    private final double length;
    private final boolean loop;
    /** Rotation keyframes per bone, in BONES order; null for a bone the emote leaves alone. */
    private final Channel[] channels = new Channel[BONES.length];

    /**
     * times is sorted ascending with at least one entry, and values holds one [x, y, z] per time.
     */
    private static final class Channel {
        final double[] times;
        final MolangParser.Expr[][] values;

        Channel(double[] times, MolangParser.Expr[][] values) {
            this.times = times;
            this.values = values;
        }

        /** The rotation in degrees at {@code time}. */
        float[] sample(double time) {
            int last = times.length - 1;
            int next = 0;
            // A key equal to time counts as passed, so exactly on a keyframe a is that keyframe
            // and f is 0.
            while (next <= last && times[next] <= time) {
                next++;
            }
            MolangParser.Expr[] a = values[Math.max(0, next - 1)];
            MolangParser.Expr[] b = values[Math.min(last, next)];
            // For example, with times [0, 0.25] and time 0.1, next is 1 and f is 0.1 / 0.25 = 0.4.
            // Before the first key or after the last one, a and b are the same key and f is 0, so
            // the pose is held.
            double span = next == 0 || next > last ? 0 : times[next] - times[next - 1];
            double f = span <= 0 ? 0 : (time - times[next - 1]) / span;
            float[] out = new float[3];
            for (int i = 0; i < 3; i++) {
                // Both ends are evaluated at the absolute time, so Molang values keep moving
                // between keyframes.
                double from = a[i].eval(time);
                out[i] = (float) (from + (b[i].eval(time) - from) * f);
            }
            return out;
        }
    }

    public SourcedEmote(String id, String name, JsonObject animation) {
        super(id, name);
        this.source = animation;
        JsonObject bones = animation.has("bones") && animation.get("bones").isJsonObject()
                ? animation.getAsJsonObject("bones") : new JsonObject();
        double end = 0;
        for (int i = 0; i < BONES.length; i++) {
            JsonElement bone = bones.get(BONES[i]);
            if (bone != null && bone.isJsonObject() && bone.getAsJsonObject().has("rotation")) {
                channels[i] = channel(bone.getAsJsonObject().get("rotation"));
                // end is the latest keyframe over all driven bones.
                end = Math.max(end, channels[i].times[channels[i].times.length - 1]);
            }
        }
        // Without animation_length the emote lasts until its last keyframe, as in Bedrock.
        this.length = animation.has("animation_length") ? animation.get("animation_length").getAsDouble() : end;
        // Only a JSON primitive is read as the loop flag; a missing flag or any other kind means
        // not looping.
        this.loop = animation.has("loop") && animation.get("loop").isJsonPrimitive()
                && animation.get("loop").getAsBoolean();
    }

    private static Channel channel(JsonElement rotation) {
        if (rotation.isJsonArray()) {
            // A plain array is a single keyframe at time 0, held for the whole emote.
            return new Channel(new double[] {0}, new MolangParser.Expr[][] {vector(rotation.getAsJsonArray())});
        }
        List<Map.Entry<String, JsonElement>> keys = new ArrayList<>(rotation.getAsJsonObject().entrySet());
        // Keys are sorted as numbers rather than strings, so "10.0" comes after "2.0". A key that
        // is not a number throws from the constructor.
        keys.sort((x, y) -> Double.compare(Double.parseDouble(x.getKey()), Double.parseDouble(y.getKey())));
        double[] times = new double[keys.size()];
        MolangParser.Expr[][] values = new MolangParser.Expr[keys.size()][];
        for (int i = 0; i < keys.size(); i++) {
            times[i] = Double.parseDouble(keys.get(i).getKey());
            values[i] = vector(keys.get(i).getValue().getAsJsonArray());
        }
        // Rejected because sample and the constructor both index times[length - 1].
        if (times.length == 0) {
            throw new IllegalArgumentException("rotation without keyframes");
        }
        return new Channel(times, values);
    }

    private static MolangParser.Expr[] vector(JsonArray array) {
        MolangParser.Expr[] out = new MolangParser.Expr[3];
        for (int i = 0; i < 3; i++) {
            // The array must have at least three entries; any extra entries are ignored.
            JsonElement value = array.get(i);
            out[i] = value.getAsJsonPrimitive().isNumber() ? MolangParser.constant(value.getAsDouble())
                    : MolangParser.compile(value.getAsString());
        }
        return out;
    }

    /** True when both were read from the same animation under the same name. */
    public boolean sameSource(SourcedEmote other) {
        // Gson compares JsonObjects by their members, so two equal animations parsed separately
        // still match.
        return getName().equals(other.getName()) && source.equals(other.source);
    }

    @Override
    public void animate(ModelPose pose, double time) {
        // For example, with length 4 and time 5.5, a looping emote samples at 1.5 and a
        // non-looping one holds its pose at 4. A length of 0 or less passes time through
        // unchanged.
        double t = length <= 0 ? time : loop ? time % length : Math.min(time, length);
        // The order must match BONES, because channels are indexed the same way.
        ModelPose.Part[] parts = {pose.head, pose.body, pose.rightArm, pose.leftArm, pose.rightLeg, pose.leftLeg,
                pose.rightArmBend, pose.leftArmBend, pose.rightLegBend, pose.leftLegBend};
        for (int i = 0; i < parts.length; i++) {
            if (channels[i] != null) {
                float[] degrees = channels[i].sample(t);
                parts[i].set((float) Math.toRadians(degrees[0]), (float) Math.toRadians(degrees[1]),
                        (float) Math.toRadians(degrees[2]));
                // Marks the part as driven by the emote; parts without a channel keep their
                // vanilla angles.
                parts[i].used = true;
            }
        }
    }

    @Override
    public double getLength() {
        return length;
    }

    @Override
    public boolean isLooping() {
        return loop;
    }
}
